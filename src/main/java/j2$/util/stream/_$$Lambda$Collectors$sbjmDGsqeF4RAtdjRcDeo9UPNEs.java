/*
 * Merges two collections by adding every element of the second into the first and returning the
 * first, which is changed in place. A single stateless instance is exposed as INSTANCE, and the
 * constructor is private.
 */
package j2$.util.stream;

import j$.util.function.BinaryOperator;

import java.util.Collection;

public final class _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs implements BinaryOperator
{
    public static final _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs INSTANCE;
    
    @Override
    public final Object apply(Object first, final Object second) {
        ((Collection)first).addAll((Collection)second);
        return first;
    }
    
    static {
        INSTANCE = new _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs();
    }

    private _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs() {
    }
}
