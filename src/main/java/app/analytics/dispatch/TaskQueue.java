/*
 * Process-wide holder of two FIFO queues of Runnables; the primary flag chooses which one enqueue
 * and both dequeue methods use. getInstance creates the single shared instance lazily under the
 * class lock, so the reporter and the worker share the same queues. The queues are created without
 * a capacity limit, so put in enqueue does not wait for space.
 */
package app.analytics.dispatch;

import app.log.Logger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 事件队列
 */
public class TaskQueue {

    public final LinkedBlockingQueue<Runnable> primaryQueue;
    public final LinkedBlockingQueue<Runnable> secondaryQueue;
    public static TaskQueue instance;
    public boolean primary = true;

    public TaskQueue() {
        primaryQueue = new LinkedBlockingQueue<>();
        secondaryQueue = new LinkedBlockingQueue<>();
    }

    /**
     * 获取事件队列事例
     *
     * @return 示例
     */
    public synchronized static TaskQueue getInstance() {
        try {
            if (instance==null)
                instance = new TaskQueue();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return instance;
    }

    public void enqueue(Runnable serialTask) {
        try {
            if (primary) {
                primaryQueue.put(serialTask);
            } else {
                secondaryQueue.put(serialTask);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public Runnable tryDequeue() {
        try{
            if (primary) {
                // poll returns null at once when the selected queue is empty.
                return primaryQueue.poll();
            } else {
                return secondaryQueue.poll();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public Runnable dequeue() {
        try{
            if (primary) {
                // take blocks until a task arrives; if the thread is interrupted, the exception is
                // logged and null is returned.
                return primaryQueue.take();
            } else {
                return secondaryQueue.take();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

}
