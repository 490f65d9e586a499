/*
 * Holds one danmaku's content, style, size, position and lifecycle flags. TextRenderer fills in
 * channel, size, left and top and sets drawn; LayoutSlot.place sets laidOut; DanmakuCache draws
 * items and removes those no longer alive. Type 1 items enter from the right edge and type 2 items
 * from beyond the left edge, and the type also picks the renderer.
 */
package danmaku.model;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.ui.tag.listener.TagSelectListener;
import app.ui.tag.listener.TouchHitTester;

/**
 * 缓存弹幕文字和样式信息。
 */
public class DanmakuItem implements TouchHitTester {
    public Typeface subTypeface;//头像，用户名字体
    public int iconWidth;
    public int iconHeight;
    public String label;//标记 id
    public Drawable icon;//头像


    public Typeface typeface;//正文字体
    public float textSize;//正文尺寸
    public int strokeWidth;
    public int shadowRadius;
    public int shadowOffset;
    public Bitmap bitmap;
    public int bitmapHeight;
    public int gapWidth;
    public int iconPadding;
    public int paddingLeft;
    public int paddingRight;
    public int verticalPadding;
    public int textColor;//正文颜色
    public int subTextColor;//副内容颜色
    public CharSequence text;//主内容
    public CharSequence subText;//副内容
    /**
     * Index into both the queue's and the cache's slot arrays, set by TextRenderer.
     */
    public int channel;
    public int type;

    public int width;
    public int height;

    /**
     * Set by LayoutSlot.place once the slot has room; until then the item is not drawn, and
     * TextRenderer.layout skips items already marked.
     */
    public boolean laidOut;
    /**
     * Set once the item is measured, so measureItem does not size the same item twice.
     */
    public boolean drawn;
    public boolean visible;
    /**
     * Both start at -1 until TextRenderer assigns a start position and a slot top.
     */
    public float left = -1.0f;
    public float top = -1.0f;


    public boolean leftAligned = true;
    public boolean alive = true;
    public boolean enabled = true;

    public int maxAge = 50;

    public float alpha;

    public TagSelectListener drawCache;

    public TagSelectListener getDrawCache() {
        return drawCache;
    }

    public void setDrawCache(TagSelectListener drawCache) {
        this.drawCache = drawCache;
    }


    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Edges count as hits: with left 100, width 50, top 20 and height 30, any x from 100 to
        // 150 with y from 20 to 50 is a hit.
        return (x >= this.getLeft() && x <= this.getLeft() + this.getWidth() && y >= this.getTop() && y <= this.getTop() + this.getHeight());
    }

    public void setLeftAligned(boolean leftAligned) {
        this.leftAligned = leftAligned;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getType() {
        return this.type;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    /**
     * 是否为生存状态
     *
     * @return true 生存状态，false 废弃状态
     */
    public boolean isAlive() {
        return this.alive;
    }

    public boolean isLaidOut() {
        return this.laidOut;
    }

    public boolean isDrawn() {
        return this.drawn;
    }

    public boolean isLeftAligned() {
        return this.leftAligned;
    }

    public void reset() {
        this.bitmap = null;
        this.drawCache = null;
        this.icon = null;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setAlive(boolean alive) {
        // Marking an item dead first drops its bitmap, draw cache and icon references, so reviving
        // it later leaves those null.
        if (!alive) {
            this.reset();
        }
        this.alive = alive;
    }

    public void setLaidOut(boolean laidOut) {
        this.laidOut = laidOut;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
