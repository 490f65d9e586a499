/*
 * Lays out polled danmaku: each item gets the next channel in turn and is then measured with
 * single-line StaticLayouts ellipsized at the end. That measurement sets its width, height, start
 * position and top. The paint's size and typeface are changed per item and left set, and layout is
 * synchronized.
 */
package danmaku.draw.text;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import danmaku.model.DanmakuItem;
import danmaku.model.layout.LayoutSlot;
import app.ui.tag.paint.SharedPaint;

/**
 * 本类负责弹幕的排版：分配通道并测量弹幕尺寸。
 */
public class TextRenderer implements Layouter {

    public final String tag = TextRenderer.class.getName();

    public final int textSize = 44;
    public TextPaint paint;
    public Context context;

    /**
     * Last channel handed out; because it starts at 0, the first item lands in channel 1 when
     * there are at least two slots.
     */
    public int preChannel = 0;

    public TextRenderer(Context ctx) {
        context = ctx;
        paint = SharedPaint.getPaint();
    }

    @Override
    public synchronized void layout(final DanmakuItem danmaku, LayoutSlot[] slots) {

        if (danmaku.isLaidOut()) return;
        // A missing or empty slot array stops here, so nextChannel never sees zero slots.
        if (slots == null || slots.length <= 0) return;
        int channel = nextChannel(slots);
        danmaku.setChannel(channel);
        LayoutSlot slot = slots[channel];
        if (slot == null) return;
        measureItem(danmaku, slot);
    }

    public StaticLayout buildLayout(CharSequence content, boolean trim) {
        int maxWidth;
        // 宽度按截断后的文字计算，完整文字超出部分以省略号结尾
        CharSequence measured = content;
        // Example: a 60-character text is sized to its first 44 characters, and the rest is cut
        // with an ellipsis; shorter text keeps its full width.
        if (trim) {
            measured = content.subSequence(0, Math.min(content.length(), 44));
        }
        maxWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(measured, paint));
        StaticLayout staticLayout;
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(content, 0, content.length(), paint, maxWidth).setEllipsize(TextUtils.TruncateAt.END).setMaxLines(1);
        staticLayout = builder.build();
        return staticLayout;
    }

    public final void measureItem(DanmakuItem danmaku, LayoutSlot slot) {
        if (danmaku.isDrawn()) {
            return;
        }
        if (!TextUtils.isEmpty(danmaku.text)) {
            paint.setTextSize(danmaku.textSize);
            paint.setTypeface(danmaku.subTypeface);
            // The sub text is measured with the sub typeface before the main text switches the
            // paint to its own typeface, so this order decides which font each width uses.
            StaticLayout subTextLayout = buildLayout(danmaku.subText == null ? "" : danmaku.subText, true);
            paint.setTypeface(danmaku.typeface);
            StaticLayout textLayout = buildLayout(danmaku.text, true);
            // Width includes the item's current left, the paddings, the icon, and the wider of the
            // two lines; empty text skips sizing here but still gets a start position below.
            int width = (int) (danmaku.getLeft() + danmaku.paddingLeft + danmaku.iconWidth + danmaku.iconPadding + Math.max(subTextLayout.getWidth(), textLayout.getWidth()) + danmaku.paddingRight);
            danmaku.setWidth(width);
            float textHeight = textLayout.getHeight();
            if (danmaku.bitmap != null && danmaku.bitmapHeight > textHeight) {
                danmaku.setHeight((int) (danmaku.getTop() + danmaku.bitmapHeight));
            } else {
                danmaku.setHeight((int) (danmaku.getTop() + textHeight));
            }
        }

        // 类型1从通道右侧进入，类型2从左侧外进入
        if (danmaku.getType() == 1) {
            danmaku.setLeft(slot.slotIndex);
        } else if (danmaku.getType() == 2) {
            danmaku.setLeft(-danmaku.getWidth());
        }
        danmaku.setDrawn(true);
        danmaku.setTop(slot.slotTop);
        danmaku.setAlive(true);
    }

    public void release() {
        context = null;
    }

    /**
     * Example with 3 slots: successive calls return 1, 2, 0, 1, because reaching the last index
     * wraps back to 0.
     */
    public final int nextChannel(LayoutSlot[] slots) {
        Log.d(tag, "preChannel = " + preChannel);
        if (preChannel >= slots.length - 1) {
            preChannel = 0;
        } else {
            preChannel += 1;
        }
        return preChannel;
    }
}
