package j2$.util.stream;

import j$.util.function.BinaryOperator;

import java.util.Collection;

/**
 * Merges two partial collections by adding every element of the second into the first and
 * returning the mutated first.
 */
public final class _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs implements BinaryOperator
{
    public static final _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs INSTANCE;
    
    @Override
    public final Object apply(Object o, final Object o2) {
        ((Collection)o).addAll((Collection)o2);
        return o;
    }
    
    static {
        INSTANCE = new _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs();
    }

    private _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs() {
    }
}
