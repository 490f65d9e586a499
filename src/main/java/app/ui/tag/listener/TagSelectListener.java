/*
 * Notified with the DanmakuItem chosen when a tag is selected.
 */
package app.ui.tag.listener;

import danmaku.model.DanmakuItem;

public interface TagSelectListener {

    void onTagSelected(DanmakuItem item);

}
