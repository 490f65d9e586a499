/*
 * Holds the last type 1 and type 2 item placed in one channel. A new item is marked laid out only
 * when the previous one of its type is dead or far enough away.
 */
package danmaku.model.layout;

import danmaku.model.DanmakuItem;

/**
 * 弹幕布局管理
 */
public class LayoutSlot {
    public DanmakuItem lastTop;
    public DanmakuItem lastFloat;
    public int slotIndex;
    public int slotTop;
    public int slotHeight;
    public int maxDelay = 60;//相隔距离
    /***
     * 放置弹幕：同类型的上一条弹幕已失效或相隔足够距离时，标记为已排版
     * @param danmaku 待放置的弹幕
     */
    public void place(DanmakuItem danmaku) {
        if(danmaku.isLaidOut())
            return;
        int delay = 0;
        if(danmaku.getType()==1)
        {//数据居右初始化排版
           if(lastTop!=null)
           {
               // Example: slotIndex 1080, left 900 and width 120 give 60, which is not over
               // maxDelay, so the new item waits.
               delay=(int)(slotIndex-lastTop.getLeft()-lastTop.getWidth());
           }
            if(lastTop ==null ||(!lastTop.isAlive())||delay>maxDelay) {
                danmaku.setLaidOut(true);
                lastTop = danmaku;
            }
        }
        else if(danmaku.getType()==2)
        {
           if(lastFloat!=null)
           {
               // For left-entering items, the gap is the previous item's left edge.
               delay=(int) lastFloat.getLeft();
           }
            if(lastFloat==null ||(!lastFloat.isAlive())||delay>maxDelay) {
                danmaku.setLaidOut(true);
                lastFloat = danmaku;
            }
        }
    }
}
