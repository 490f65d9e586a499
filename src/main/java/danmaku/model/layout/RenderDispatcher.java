/*
 * Builds and connects the text cache, the queue, the cache thread and the message bridge for one
 * view. Added items go through the bridge onto the queue, and the bridge moves polled items into
 * the cache. draw lets the cache paint the current items on the given canvas.
 */
package danmaku.model.layout;

import android.content.Context;
import android.graphics.Canvas;

import danmaku.draw.size.SizeListener;
import danmaku.draw.text.Layouter;
import app.ui.tag.listener.TagCallback;
import danmaku.model.DanmakuItem;
import danmaku.model.scheduler.CacheThread;
import danmaku.model.scheduler.DanmakuCache;
import danmaku.model.scheduler.DanmakuQueue;
import danmaku.model.scheduler.HandlerBridge;

/**
 * 连接弹幕队列、绘制缓存、后台线程与消息处理器。
 */

public class RenderDispatcher {
    public boolean running;
    public HandlerBridge drawHandler;//前台绘制缓存消息处理器
    public CacheThread cacheThread;//后台绘制缓存线程
    public DanmakuCache textCache;//弹幕文字Tag缓存
    public DanmakuQueue scheduler;//弹幕逻辑调度器

    public RenderDispatcher(Context ctx, TagCallback callback) {

        textCache = new DanmakuCache(ctx);
        scheduler = new DanmakuQueue(ctx);
        cacheThread = new CacheThread(textCache, callback);
        drawHandler = new HandlerBridge(scheduler, textCache);
    }

    /**
     * 添加弹幕到队列
     */
    public void addItem(int slot, DanmakuItem item) {
        drawHandler.sendItem(slot, item);
    }

    public void resize(int width, int height) {
        // Both arrays are built from the same size, so a channel chosen against the queue's slots
        // also indexes the cache's slots; rebuilding also discards each slot's last placed items.
        scheduler.initSlots(width, height);
        textCache.initSlots(width, height);
    }

    /***
     * 后台线程缓存通知绘制画布
     */
    public void draw(Canvas cvs) {
        cacheThread.draw(cvs);
    }

    /**
     * 结束渲染线程资源
     */
    public void release() {
        running = false;
        cacheThread.stopThread();
        drawHandler.release();
        textCache = null;
    }


    /**
     * 设置弹幕排版器
     */
    public void setLayouter(Layouter layouter) {
        scheduler.setLayouter(layouter);
    }

    /***
     * 设置尺寸监听
     */
    public void setSizeListener(SizeListener listener) {
        textCache.setSizeListener(listener);
    }

    public void start() {
        // The flag keeps cacheThread.start from running twice, which Thread rejects with
        // IllegalThreadStateException.
        if (!running) {
            running = true;
            cacheThread.start();
            drawHandler.start();
        }
    }
}
