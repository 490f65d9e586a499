/*
 * Single-method callback that receives one int position value.
 */
package app.bubble.callback;

public interface IntCallback {
    void onPosition(int position);
}
