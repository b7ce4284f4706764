/*
 * Three-argument callback with no result; the set map overloads type its first argument as the
 * element.
 */
package util.fn;

public interface Lambda3Void<A0, A1, A2> {
    void call(A0 arg0, A1 arg1, A2 arg2);
}
