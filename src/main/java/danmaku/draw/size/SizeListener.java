/*
 * Receives the canvas width when DrawHelper first prepares or resizes it.
 */
package danmaku.draw.size;

/**
 *监听画布宽度变化
 */
public interface SizeListener {
    void onSizeChanged(int width);
}
