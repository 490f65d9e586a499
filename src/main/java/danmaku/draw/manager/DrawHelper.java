/*
 * Creates the danmaku pipeline for one view: a width cache, a render dispatcher, and a text
 * renderer installed as the dispatcher's layouter. Calls go in order: prepare with the first
 * canvas to size the slots, start to launch the thread and handler, then addItem and draw each
 * frame, and release at the end. The view must implement TagCallback, or the constructor's cast
 * throws ClassCastException.
 */
package danmaku.draw.manager;

import android.graphics.Canvas;
import android.view.View;

import danmaku.draw.size.SizeCache;
import danmaku.draw.size.SizeListener;
import danmaku.draw.text.TextRenderer;
import app.ui.tag.listener.TagCallback;
import danmaku.model.DanmakuItem;
import danmaku.model.layout.RenderDispatcher;

/**
 * 弹幕渲染帮助类，根据view完成弹幕的初始化，具备大小，尺寸和画布。
 */
public final class DrawHelper {

    public RenderDispatcher dispatcher;
    public SizeListener sizeListener;
    public TextRenderer textRenderer;
    public Canvas canvas;
    public boolean prepared = false;

    public DrawHelper(View view) {
        if (sizeListener == null) {
            sizeListener = new SizeCache();
        }
        if (dispatcher == null) {
            dispatcher = new RenderDispatcher(view.getContext(), (TagCallback) view);
        }

        if (textRenderer == null) {
            textRenderer = new TextRenderer(view.getContext());
        }
        dispatcher.setLayouter(textRenderer);
    }

    public void addItem(int slot, DanmakuItem item) {
        dispatcher.addItem(slot, item);
    }

    public void draw(Canvas canvas) {
        dispatcher.draw(canvas);
    }

    /**
     * Only the first call sizes the slots; later calls just keep the canvas, and resize reuses
     * that canvas's height.
     */
    public void prepare(Canvas canvas) {
        this.canvas = canvas;
        if (!prepared) {
            sizeListener.onSizeChanged(canvas.getWidth());
            dispatcher.setSizeListener(sizeListener);
            dispatcher.resize(canvas.getWidth(), canvas.getHeight());
            prepared = true;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        dispatcher.start();
    }

    public void release() {

        if (dispatcher != null) {
            dispatcher.release();
            dispatcher = null;
        }
        if (textRenderer != null) {
            textRenderer.release();
        }
    }

    /**
     * This reaches the dispatcher only if it is set before the first prepare, which hands the
     * listener over once.
     */
    public void setSizeListener(SizeListener listener) {
        if (listener != null)
            this.sizeListener = listener;
    }

    public void resize(int width) {
        if (prepared && canvas != null) {
            sizeListener.onSizeChanged(width);
            dispatcher.resize(width, canvas.getHeight());
        }

    }

}
