/*
 * One-argument callback whose call method computes and returns a result of type R.
 */
package util.fn;

public interface Lambda<A0, R> {
    R call(A0 arg0);
}
