/*
 * Runs a background loop that keeps asking the host view to show frames while the text cache holds
 * items. It paints those items when the host's canvas is passed to draw. The host is held through
 * a weak reference, so this thread does not keep it reachable.
 */
package danmaku.model.scheduler;

import android.graphics.Canvas;

import app.ui.tag.listener.TagCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class CacheThread extends Thread {

    public volatile boolean running;
    public volatile DanmakuCache cache;

    public boolean paused = false;
    public ReentrantLock lock = new ReentrantLock();
    public volatile WeakReference<TagCallback> cacheRef;

    public CacheThread(DanmakuCache cache, TagCallback host) {
        this.cache = cache;
        this.cacheRef = new WeakReference<>(host);
        running = true;
    }

    public void draw(Canvas canvas) {

        if (cache != null) {
            cache.drawItems(canvas);
        }
    }

    /**
     * Interrupting wakes the loop from sleep; the caught exception is only printed, after which
     * the loop sees running as false and exits.
     */
    public void stopThread() {
        running = false;
        cacheRef.clear();
        interrupt();
        cache = null;
    }

    @Override
    public void run() {
        super.run();
        // stopThread clears the field, so the loop keeps the cache it started with.
        DanmakuCache cache = this.cache;
        // Polls every 100ms while idle or paused. Otherwise it calls onShow once a frame (16ms).
        while (running) {
            if (cache.isIdle() || paused) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                lock.lock();
                try {
                    // The reference is checked before use because stopThread clears it from
                    // another thread.
                    if (cacheRef != null && cacheRef.get() != null) {
                        cacheRef.get().onShow();
                    }
                } finally {
                    lock.unlock();
                }
                try {
                    sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
