/*
 * Single-method callback with no arguments and no result value.
 */
package app.bubble.callback;

public interface VoidCallback {
    void call();
}
