/*
 * Receives added tags plus show, clear and release lifecycle notifications.
 */
package app.ui.tag.listener;

import danmaku.model.DanmakuItem;

public interface TagCallback {

    void onTagAdded(DanmakuItem tag);
    
    void onShow();

    void clear();

    void release();
}
