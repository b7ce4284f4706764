/*
 * One-argument callback with no result; the simplest IntSet and LongSet map overload takes it.
 */
package util.fn;

public interface LambdaVoid<A0> {
    void call(A0 arg0);
}
