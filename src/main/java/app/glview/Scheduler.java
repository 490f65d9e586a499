/*
 * Posts a Runnable to run after a given delay.
 */
package app.glview;

public interface Scheduler {

  void postDelayed(Runnable runnable, long delay);
}
