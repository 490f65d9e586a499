/*
 * Places one danmaku item against an array of layout slots before it is drawn.
 */
package danmaku.draw.text;

import danmaku.model.DanmakuItem;
import danmaku.model.layout.LayoutSlot;

public interface Layouter  {
    void layout(DanmakuItem danmakuItem,LayoutSlot[] slots);
}
