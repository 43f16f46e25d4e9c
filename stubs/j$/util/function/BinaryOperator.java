/*
 * Stand-in for the library piece the Collectors lambda implements: an operation on two operands of
 * one type.
 */
package j$.util.function;

public interface BinaryOperator<T> {
    T apply(T t, T u);
}
