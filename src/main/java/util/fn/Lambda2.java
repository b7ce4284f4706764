/*
 * Two-argument callback combining arg0 and arg1 into a result of type R.
 */
package util.fn;

public interface Lambda2<A0, A1, R> {
    R call(A0 arg0, A1 arg1);
}
