/*
 * No-argument callback run only for its side effects, returning nothing.
 */
package util.fn;

public interface Lambda0Void {
    void call();
}
