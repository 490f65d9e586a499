/*
 * Pairs a Runnable with a keep flag; RunOnDrawQueue.prune drops entries whose keep is false.
 */
package app.glview.render;

public final class QueuedRunnable {

  public final Runnable runnable;

  public final boolean keep;

  public QueuedRunnable(Runnable runnable, boolean keep) {
    this.runnable = runnable;
    this.keep = keep;
  }

  public final Runnable getRunnable() {
    return runnable;
  }

  public final boolean getKeep() {
    return keep;
  }
}
