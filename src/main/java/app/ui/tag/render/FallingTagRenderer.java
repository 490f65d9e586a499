/*
 * Moves an item left by getAlpha() on each animate call until it would leave past its own width.
 */
package app.ui.tag.render;

import danmaku.model.DanmakuItem;
import danmaku.model.layout.LayoutSlot;

public class FallingTagRenderer extends TagRenderer {

    public FallingTagRenderer() {}

    @Override
    public void animate(DanmakuItem item, LayoutSlot slot) {

        // Left 5, alpha 10, width 10 moves to -5; the next step would reach -15, which is at or
        // past -10, so the item dies without moving.
        if (item.getLeft() - item.getAlpha() <= -item.getWidth()) {
            item.setAlive(false);
            return;
        }

        item.setLeft(item.getLeft() - item.getAlpha());
    }
}
