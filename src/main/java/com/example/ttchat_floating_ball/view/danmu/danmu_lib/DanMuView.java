package com.example.ttchat_floating_ball.view.danmu.danmu_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.ui.tag.listener.TagCallback;
import danmaku.draw.manager.DrawHelper;
import danmaku.model.DanmakuItem;

/**
 * The view the bullet-screen engine draws into: items handed to it go to the engine's queue, the
 * engine's thread asks for frames through onShow, and each frame draws the engine's items.
 */
public class DanMuView extends View implements TagCallback {
    public DrawHelper drawHelper;

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the engine for this view and starts it; later calls do nothing. */
    public void prepare() {
        if (drawHelper == null) {
            drawHelper = new DrawHelper(this);
            drawHelper.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawHelper == null) return;
        drawHelper.prepare(canvas);
        drawHelper.draw(canvas);
    }

    @Override
    public void onTagAdded(DanmakuItem tag) {
        if (drawHelper != null) drawHelper.addItem(-1, tag);
    }

    @Override
    public void onShow() {
        postInvalidate();
    }

    @Override
    public void clear() {
        postInvalidate();
    }

    @Override
    public void release() {
        if (drawHelper != null) {
            drawHelper.release();
            drawHelper = null;
        }
    }
}
