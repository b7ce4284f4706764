/*
 * No-argument callback that produces a value of type T when called.
 */
package util.fn;

public interface Lambda0<T> {
    T call();
}
