/*
 * Keeps the most recent canvas width reported to it, as a float.
 */
package danmaku.draw.size;

/**
 *缓存画布宽度
 */
public final class SizeCache implements SizeListener {

    public float size;
    @Override
    public void onSizeChanged(int width) {
        this.size=width;
    }
}
