/*
 * A FIFO of QueuedRunnable entries that any thread may add to. drain polls and runs entries in
 * order until the queue is empty, including entries added while it runs. prune removes every entry
 * not marked keep and leaves kept entries in order.
 */
package app.glview.render;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class RunOnDrawQueue {

  public final ConcurrentLinkedQueue<QueuedRunnable> queue =
      new ConcurrentLinkedQueue<>();

  public final void enqueue(Runnable runnable, boolean keep) {
    queue.offer(new QueuedRunnable(runnable, keep));
  }

  public final void prune() {
    // The lock only excludes other prune calls; enqueue and drain do not lock, and the concurrent
    // iterator tolerates them.
    synchronized (queue) {
      Iterator<QueuedRunnable> iterator = queue.iterator();

      while (iterator.hasNext()) {
        QueuedRunnable queuedRunnable = iterator.next();

        if (!queuedRunnable.getKeep()) {
          iterator.remove();
        }
      }
    }
  }

  public final void drain() {
    while (!queue.isEmpty()) {
      QueuedRunnable queuedRunnable = queue.poll();

      if (queuedRunnable != null) {
        // Run runnable.
        Runnable runnable = queuedRunnable.getRunnable();

        if (runnable != null) {
          runnable.run();
        }
      }
    }
  }
}
