/*
 * Runs as the body of a dedicated thread that moves tasks from the shared TaskQueue onto a
 * one-thread executor, so tasks run one at a time in queue order. While stopped is false it blocks
 * for each next task. Once stopped, it hands over whatever is still queued without blocking and
 * then shuts the executor down.
 */
package app.analytics.dispatch;

import app.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件工作线程
 */
public class TaskWorker implements Runnable {

    public TaskQueue queue;

    public volatile boolean stopped = false;
    public ExecutorService executor;

    public TaskWorker() {
        try {
            queue = TaskQueue.getInstance();
            executor = Executors.newFixedThreadPool(1);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 工作函数
     */
    @Override
    public void run() {
        try {
            while (!stopped) {
                Runnable task = queue.dequeue();
                executor.execute(task);
            }
            while (true) {
                Runnable task = queue.tryDequeue();
                if (task != null) {
                    executor.execute(task);
                } else {
                    executor.shutdown();
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
