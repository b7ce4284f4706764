/*
 * Three-argument callback combining its arguments into a result of type R.
 */
package util.fn;

public interface Lambda3<A0, A1, A2, R> {
    R call(A0 arg0, A1 arg1, A2 arg2);
}
