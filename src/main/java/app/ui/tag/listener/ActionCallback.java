/*
 * Callback pair signalled when an action starts and when it stops.
 */
package app.ui.tag.listener;

public interface ActionCallback {

    void onStart();

    void onStop();
}
