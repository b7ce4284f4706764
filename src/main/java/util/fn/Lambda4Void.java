/*
 * Four-argument callback with no result, the widest form the IntSet and LongSet map overloads
 * accept.
 */
package util.fn;

public interface Lambda4Void<A0, A1, A2, A3> {
    void call(A0 arg0, A1 arg1, A2 arg2, A3 arg3);
}
