/*
 * Steps an item's animation and then draws it into its layout slot as an optional background
 * drawable, a bitmap icon and up to two single-line text rows, with subText above text. render
 * marks items whose alpha truncates to zero as dead and runs the animate hook, which subclasses
 * override, only on live items. It then draws unless the renderer is stopped or reversed with a
 * max age of 50. Every renderer shares one static TextPaint, so each draw step sets size, color
 * and typeface before measuring with it.
 */
package app.ui.tag.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import danmaku.model.DanmakuItem;
import danmaku.model.layout.LayoutSlot;
import app.ui.tag.paint.SharedPaint;

public class TagRenderer extends TagRendererBase {
    public boolean stopped;
    /**
     * Character cap that buildLayout applies when measuring a row's width.
     */
    public final int maxLength = 44;
    public boolean reversed;
    /**
     * Same instance SharedPaint hands out, so size, color and typeface left by one draw carry into
     * the next.
     */
    public static TextPaint textPaint = SharedPaint.getPaint();
    /**
     * Reused by every drawIcon call, so its values hold only during that call.
     */
    public static RectF drawBounds = new RectF();

    public TagRenderer() {}

    public void drawContent(Canvas canvas, DanmakuItem item, LayoutSlot slot) {

        // Background is drawn first so the icon and text rows paint over it.
        if (item.icon != null) {
            drawBackground(item, canvas, slot);
        }

        if (item.bitmap != null) {
            drawIcon(item, canvas, slot);
        }
        
        if(!TextUtils.isEmpty(item.subText)) {
        	drawTitle(item, canvas, slot);
        }

        if (!TextUtils.isEmpty(item.text)) {
            drawDescription(item, canvas, slot);
        }
    }

    public void drawIcon(DanmakuItem item, Canvas canvas, LayoutSlot slot) {

        // Centers the icon in the slot: top 100, slotHeight 60 and iconHeight 20 give 120.
        float top = (int) item.getTop() +
                slot.slotHeight / 2 - item.iconHeight / 2;

        float left = item.getLeft() + item.paddingLeft;
        drawBounds.set((int) left, top, (int) (left + item.iconWidth), top + item.iconHeight);

        canvas.drawBitmap(item.bitmap, null, drawBounds, textPaint);
    }

    public void drawDescription(DanmakuItem item, Canvas canvas, LayoutSlot slot) {

        if (TextUtils.isEmpty(item.text)) {
            return;
        }

        textPaint.setTextSize(item.textSize);
        textPaint.setColor(item.textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(item.typeface);

        StaticLayout textLayout = buildLayout(item.text, true);

        // Text rows start right of the left padding, the icon and the icon gap.
        float left = item.getLeft() + item.paddingLeft + item.iconWidth + item.iconPadding;
        
        // Places this row below the title: item top plus textSize plus twice verticalPadding.
        float top = (int)item.getTop() + item.textSize + item.verticalPadding + item.verticalPadding;

        canvas.save();
        canvas.translate((int) left, top);
        textLayout.draw(canvas);
        canvas.restore();
    }

    public void drawBackground(DanmakuItem item, Canvas canvas, LayoutSlot slot) {
    	
    	final CharSequence title = item.subText;
    	final CharSequence description = item.text;
    	
    	final CharSequence text1 = TextUtils.isEmpty(title) ? "" : title;
    	final CharSequence text2 = TextUtils.isEmpty(description) ? "" : description;
    	
    	// Each line is measured with the size and typeface it is drawn with.
    	textPaint.setTextSize(item.textSize);
    	textPaint.setTypeface(item.subTypeface);
    	StaticLayout layout1 = buildLayout(text1, true);
    	textPaint.setTypeface(item.typeface);
    	StaticLayout layout2 = buildLayout(text2, true);
    	
        int height = slot.slotHeight;
        final float top = item.getTop();
        final float left = item.getLeft();

        // The background spans the wider of the two rows, so a long description widens it even
        // when the title is short.
        float right = left +
        		item.paddingLeft +
        		item.iconWidth +
        		item.iconPadding +
        		Math.max(layout1.getWidth(), layout2.getWidth()) +
                item.paddingRight;
        // Height is the full slot height, not the text height.
        Rect bounds = new Rect((int) left, (int) top, (int) right, (int) (top + height));
        item.icon.setBounds(bounds);
        item.icon.draw(canvas);
    }
    
    public final void drawTitle(DanmakuItem item, Canvas canvas, LayoutSlot slot) {

        if (TextUtils.isEmpty(item.subText)) {
            return;
        }

        textPaint.setTextSize(item.textSize);
        textPaint.setColor(item.subTextColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(item.subTypeface);

        StaticLayout textLayout = buildLayout(item.subText, true);

        float left = item.getLeft() + item.paddingLeft + item.iconWidth + item.iconPadding;
        
        float top = (int) (item.getTop() + item.verticalPadding);

        canvas.save();
        canvas.translate((int) left, top);
        textLayout.draw(canvas);
        canvas.restore();
    }

    public void render(Canvas canvas, DanmakuItem item, LayoutSlot slot) {

        // The cast truncates, so any alpha below 1 kills the item, but it is still drawn below on
        // this call.
        if ((int) item.getAlpha() == 0) {
            item.setAlive(false);
        }

        updateAnimation(item, slot);

        if (stopped) {
            return;
        }

        // A reversed renderer skips drawing items whose max age is 50, although their animation
        // has already stepped.
        if (item.getMaxAge() == 50 && reversed) {
            return;
        }

        drawContent(canvas, item, slot);
    }

    public StaticLayout buildLayout(CharSequence text, boolean limitLength) {
    	
    	// the width is measured on at most maxLength characters, the rest is ellipsized
    	CharSequence snapshot = limitLength ? text.subSequence(0, Math.min(text.length(), maxLength)) : text;
    	
        // Width is the ceiling of the capped snapshot's desired width; with one line and END
        // ellipsizing, 60 characters fit roughly the width of the first 44, and the rest is cut
        // with an ellipsis.
        return StaticLayout.Builder
                .obtain(text, 0, text.length(), textPaint, (int) Math.ceil(StaticLayout.getDesiredWidth(snapshot, textPaint)))
                .setEllipsize(TextUtils.TruncateAt.END)
                .setMaxLines(1)
                .build();
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Base renderers leave the item in place; subclasses override this to move it.
     */
    public void animate(DanmakuItem item, LayoutSlot slot) {
        // do nothing by default
    }
    
    public final void updateAnimation(DanmakuItem item, LayoutSlot slot) {
    	
        // Dead items are never passed to animate from here.
        if (item.isAlive()) {
            animate(item, slot);
        }
    }
}
