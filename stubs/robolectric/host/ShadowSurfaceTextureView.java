// Stand-in for the device's hardware compositor (absent under Robolectric): a shadow of TextureView, listed in
// src/test/resources/robolectric.properties, that hands each TextureView a SurfaceTexture once it is attached, tells it
// of size changes, and shows the surface's area on screen as a plain dark rectangle (its GL content is not composited).
package robolectric.host;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class ShadowSurfaceTextureView extends ShadowTextureView {
    @RealObject
    private TextureView realView;
    private SurfaceTexture surface;
    private TextureView.SurfaceTextureListener listener;
    private int width;
    private int height;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        try {
            Field field = TextureView.class.getDeclaredField("mListener");
            field.setAccessible(true);
            field.set(realView, listener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        this.listener = listener;
        // Runs after the first traversal that attaches the view, as a device's first hardware draw would.
        realView.post(() -> {
            if (surface == null && listener != null) {
                surface = new SurfaceTexture(false);
                width = realView.getWidth();
                height = realView.getHeight();
                listener.onSurfaceTextureAvailable(surface, width, height);
            }
        });
    }

    @Implementation
    protected void draw(Canvas canvas) {
        if (surface == null) {
            return;
        }
        if ((width != realView.getWidth() || height != realView.getHeight()) && listener != null) {
            width = realView.getWidth();
            height = realView.getHeight();
            listener.onSurfaceTextureSizeChanged(surface, width, height);
        }
        canvas.drawColor(Color.rgb(0x1a, 0x23, 0x7e));
    }
}
