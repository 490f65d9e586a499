/*
 * Buffers danmaku items until the bridge polls them, preferring pendingItems over liveItems. Each
 * successful poll lays the item out against this queue's slots before returning it. An item is
 * taken only when 6000ms have passed since the last take. The slot array must be built the same
 * way as DanmakuCache's so that channel indexes match.
 */
package danmaku.model.scheduler;

import android.content.Context;
import android.util.Log;

import app.support.device.DensityUtil;
import danmaku.draw.text.Layouter;
import danmaku.model.DanmakuItem;
import danmaku.model.layout.LayoutSlot;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 提供弹幕初始化排版结果，决定了显示的弹幕，数量和位置。
 */

public class DanmakuQueue {
    public final String tag = DanmakuQueue.class.getName();
    public volatile ArrayList<DanmakuItem> liveItems = new ArrayList<>();//实时弹幕保持赶时间
    public volatile ArrayList<DanmakuItem> pendingItems = new ArrayList<>();//缓存队列
    public  ReentrantLock queueLock  = new ReentrantLock();
    public Context context;
    public Layouter layouter;
    public final int maxWait =6000;
    /**
     * Time of the last take; 0 means nothing has been taken yet, so the first item goes out at
     * once.
     */
    public long lastPoll=0;
    public LayoutSlot[] slots;

    public DanmakuQueue(Context ctx) {

        context = ctx.getApplicationContext();
    }

    public void setLayouter(Layouter layouter) {
        this.layouter = layouter;
    }


    /***
     * 添加实时弹幕到队列。
     * @param slot 插入位置，小于0时追加到末尾
     * @param item 弹幕
     */
    public void addItem(int slot, DanmakuItem item) {
        queueLock.lock();
        try {
            if (slot > -1) {

                // The index must be between 0 and the list size, or ArrayList throws
                // IndexOutOfBoundsException.
                liveItems.add(slot, item);
            } else {
                liveItems.add(item);
            }
        } finally {
            queueLock.unlock();
        }
    }

    /***
     * 清理资源
     */
    public void clear() {
        pendingItems.clear();
        liveItems.clear();
        context = null;

    }

    /***
     *取出队列中可以绘制的弹幕，两次取出至少间隔6秒
     * @return 取出的弹幕，没有时返回null
     */
    public synchronized ArrayList<DanmakuItem> pollItems() {
        // An empty queue returns before lastPoll is touched, so the wait is measured from the last
        // real take.
        if (isEmpty()) return null;

        long now = System.currentTimeMillis();
        ArrayList<DanmakuItem> list;

        ArrayList<DanmakuItem> source = null;
        if (pendingItems.size() > 0) {
            source = pendingItems;
        } else {
            source = liveItems;
        }
        list = new ArrayList<>();
        int index = 0;
        // At most one item leaves per call: after a take, lastPoll equals now, so the next pass
        // sees 0 elapsed and breaks. With the bridge polling every 100ms, items leave about once
        // every 6 seconds.
        while (Math.min(source.size(), 100) > 0) {
            DanmakuItem item = source.get(index);
            if (lastPoll == 0 || (now - lastPoll) >= maxWait) {
                lastPoll = now;
                // Laying the item out before removing it assigns the channel that DanmakuCache
                // later uses to pick a slot.
                layouter.layout(item, slots);
                list.add(item);
                source.remove(index);
            } else {
                break;
            }
        }

        if (list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    public void initSlots(int width, int height) {
        int slotHeight = DensityUtil.dipToPx(context, 36.0F);
        int count = height / (slotHeight);
        slots = new LayoutSlot[count];
        for (int i = 0; i < slots.length; i++) {
            Log.d(tag, " i = " + i);
            LayoutSlot slot = new LayoutSlot();
            slot.slotIndex = width;
            slot.slotHeight = slotHeight;
            slot.slotTop = i * slotHeight + (i == 0 ? 0 : DensityUtil.dipToPx(context, 2.0F));
            slots[i] = slot;
        }
    }

    /***
     * 弹幕队列判空
     */
    public boolean isEmpty() {
        return (pendingItems.size() == 0 && liveItems.size() == 0);
    }

}
