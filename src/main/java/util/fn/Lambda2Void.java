/*
 * Two-argument callback with no result; the IntSet and LongSet map overloads type its first
 * argument as the element.
 */
package util.fn;

public interface Lambda2Void<A0, A1> {
    void call(A0 arg0, A1 arg1);
}
