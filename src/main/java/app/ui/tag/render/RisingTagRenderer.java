/*
 * Moves an item right by 1.5 times getAlpha() on each animate call until it passes slot.slotIndex
 * plus its width.
 */
package app.ui.tag.render;

import danmaku.model.DanmakuItem;
import danmaku.model.layout.LayoutSlot;

public class RisingTagRenderer extends TagRenderer {

    public RisingTagRenderer() {}

    @Override
    public void animate(DanmakuItem item, LayoutSlot slot) {

        if (item.getLeft() >= slot.slotIndex + item.getWidth()) {
            item.setAlive(false);
            return;
        }

        // Alpha 4 gives a step of 6, so left 0 becomes 6 and then 12.
        item.setLeft(item.getLeft() + item.getAlpha() * 1.5f);
    }
}
