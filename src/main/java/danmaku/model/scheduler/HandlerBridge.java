/*
 * Moves danmaku between the queue and the text cache on a Handler thread. Message 2 carries an
 * item and slot to queue.addItem. Message 1 polls the queue, passes any items to the cache and
 * reposts itself 100ms later, so adding and polling happen on the same thread. The poll loop
 * begins when start creates the handler and ends once release clears the cache.
 */
package danmaku.model.scheduler;

import android.os.Handler;
import android.os.Message;

import danmaku.model.DanmakuItem;

import java.util.ArrayList;

public class HandlerBridge {
    public BridgeHandler handler;
    public DanmakuCache cache;
    public DanmakuQueue queue;

    public HandlerBridge(DanmakuQueue queue, DanmakuCache cache) {
        this.cache = cache;
        this.queue = queue;
    }

    public void sendItem(int slot, DanmakuItem item) {
        // Before start the handler is null, so the item is dropped.
        if (handler != null) {
            DrawMessage msg = new DrawMessage();
            msg.slot = slot;
            msg.item = item;
            Message msgType = handler.obtainMessage();
            msgType.obj = msg;
            // 2：添加弹幕到队列
            msgType.what = 2;
            handler.sendMessage(msgType);
        }
    }

    public void release() {
        cache = null;
        if (handler != null) {
            // Cancels the pending poll; handler.release then clears the queue and detaches the
            // bridge, so any add messages still queued are ignored.
            handler.removeMessages(1);
            handler.release();
        }
    }

    public static class DrawMessage {
        public int slot;
        public DanmakuItem item;
    }

    public static class BridgeHandler extends Handler {
        public final int interval = 100;
        public HandlerBridge bridge;

        public BridgeHandler(HandlerBridge bridge) {
            this.bridge = bridge;
            // The first poll is posted from the constructor, so polling begins as soon as start
            // runs.
            Message msg = obtainMessage(1);
            msg.sendToTarget();
        }

        public void release() {
            if (bridge != null) {
                if (bridge.getQueue() != null) {
                    bridge.getQueue().clear();
                }
                bridge = null;
            }

        }

        /**
         * 弹幕解析、布局、缓存部分完成异步处理。
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://调用缓存队列的接口处理弹幕排版事务
                    if (bridge != null && bridge.getCache() != null) {
                        if (bridge.getQueue() != null) {
                            ArrayList<DanmakuItem> items = bridge.getQueue().pollItems();
                            if (items != null)
                                bridge.getCache().addAll(items);
                        }

                        // The poll is reposted only while the bridge and cache are set, so release
                        // ends the loop.
                        Message nMsg = obtainMessage();
                        nMsg.what = 1;
                        sendMessageDelayed(nMsg, interval);
                    }


                    break;
                case 2://添加弹幕到队列
                    if (bridge != null && msg.obj instanceof DrawMessage) {
                        DrawMessage drawMessage = (DrawMessage) msg.obj;
                        bridge.getQueue().addItem(drawMessage.slot, drawMessage.item);
                    }

                    break;
                default:

                    break;
            }
        }
    }


    public void start() {
        // The no-argument Handler constructor binds to the calling thread's Looper, so start must
        // run on a thread that has one.
        handler = new BridgeHandler(this);
    }

    private DanmakuCache getCache() {
        return cache;
    }

    private DanmakuQueue getQueue() {
        return queue;
    }
}
