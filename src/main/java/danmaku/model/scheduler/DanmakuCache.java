/*
 * Keeps the items the bridge hands over and paints them on each draw call. Each frame only the
 * first two items are handled. An alive item posts a show event the first time it is seen, is
 * offered to its channel's LayoutSlot for spacing, and is drawn by the renderer for its type once
 * laid out; a dead item is removed. isIdle tells CacheThread whether there is anything to show.
 */
package danmaku.model.scheduler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import app.report.voiceball.BulletScreenShowEvent;
import app.support.device.DensityUtil;
import danmaku.draw.size.SizeListener;
import danmaku.model.DanmakuItem;
import danmaku.model.layout.LayoutSlot;
import app.ui.tag.render.FallingTagRenderer;
import app.ui.tag.render.RisingTagRenderer;
import app.ui.tag.render.TagRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class DanmakuCache {


    public final String tag = DanmakuCache.class.getName();
    public Context context;
    public SizeListener sizeListener;
    public LayoutSlot[] slots;
    public volatile ArrayList<DanmakuItem> items;
    public HashMap<Integer, TagRenderer> styleMap = new HashMap<>();

    public boolean drawing;

    /**
     * Items whose show event has already been posted; DanmakuItem keeps Object equality, so
     * membership is by identity.
     */
    public Set<DanmakuItem> queued;

    public DanmakuCache(Context ctx) {
        items = new ArrayList<>();
        queued = new HashSet<>();
        context = ctx.getApplicationContext();
        initStyles();
        // This runs after initStyles because it walks styleMap, which is empty before that.
        setAllCaches(false);
    }


    public void initSlots(int width, int height) {
        int slotHeight = DensityUtil.dipToPx(context, 36.0F);
        // Example: height 300px with 36dp at density 3 (108px) gives 2 slots with tops 0 and 114,
        // because only slots after the first add the 2dp (6px) gap, and only once.
        int count = height / (slotHeight);
        slots = new LayoutSlot[count];
        for (int i = 0; i < slots.length; i++) {
            Log.d(tag, " i = " + i);
            LayoutSlot slot = new LayoutSlot();
            // Holds the canvas width, which type 1 items use as their start position and as the
            // reference for measuring the gap.
            slot.slotIndex = width;
            slot.slotHeight = slotHeight;
            slot.slotTop = i * slotHeight + (i == 0 ? 0 : DensityUtil.dipToPx(context, 2.0F));
            slots[i] = slot;
        }
    }

    /***
     * 绘制当前弹幕列表
     */
    public void drawItems(Canvas canvas) {


        drawList(items, canvas);
    }

    public final synchronized void drawList(ArrayList<DanmakuItem> list, Canvas canvas) {
        drawing = true;
        if (list == null || list.size() == 0) {
            // An empty list also forgets which items were announced.
            queued.clear();
            return;
        }

        // 每次最多处理列表前两条弹幕，失效的弹幕移出列表
        for (int i = 0; i < Math.min(list.size(), 2); i++) {
            DanmakuItem item = list.get(i);


            if (item.isAlive()) {
                TagRenderer style = styleFor(item);
                LayoutSlot slot = slots[item.getChannel()];
                // The show event is posted before place, so it fires even while the slot still
                // holds the item back.
                markLaidOut(item, slot);
                slot.place(item);
                if (item.isLaidOut()) {
                    drawItem(item, style, canvas, slot);
                }
            } else {
                queued.remove(item);
                list.remove(i);
                // Stepping back keeps the next item, now shifted into this index, inside the
                // two-item window: for [dead A, B, C], B is checked at 0 and C at 1.
                i -= 1;
            }
        }
        drawing = false;

    }

    public final TagRenderer styleFor(DanmakuItem item) {
        int type = item.getType();
        // Types other than 1 and 2 get null here.
        return styleMap.get(type);
    }

    public void setAllCaches(boolean draw) {
        for (Integer key : styleMap.keySet()) {
            styleMap.get(key).setReversed(draw);
        }
    }

    public final void initStyles() {
        FallingTagRenderer rlRener = new FallingTagRenderer();
        RisingTagRenderer lrRender = new RisingTagRenderer();
        styleMap.put(2, lrRender);
        styleMap.put(1, rlRener);
    }


    /***
     * 判断渲染线程的状态，是否有arraylist中可以渲染的元素在线程运行
     * @return true 没有待渲染的弹幕
     */
    public boolean isIdle() {
        if (items != null && items.size() > 0) {

        } else {
            // A null or empty list counts as idle and also resets drawing.
            drawing = false;
            return true;
        }

        return false;
    }

    public final void drawItem(DanmakuItem item, TagRenderer style, Canvas canvas, LayoutSlot slot) {
        style.render(canvas, item, slot);
    }

    public void addAll(ArrayList<DanmakuItem> list) {
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    /**
     * 每条弹幕首次出现时发送一次展示事件
     */
    public final void markLaidOut(DanmakuItem danmaku, LayoutSlot slot) {
        if (queued.contains(danmaku)) {
            return;
        }
        queued.add(danmaku);
        BulletScreenShowEvent event = new BulletScreenShowEvent();
        event.setType(danmaku.label);
        EventBus.getDefault().post(event);
    }

}
