/*
 * Robolectric shadows that let the app obtain screen capture: Manager turns an accepted consent
 * result into a MediaProjection built by reflection, and Projection makes that projection's
 * virtual display repaint the visible windows into the caller's surface from a task that reposts
 * itself on the main looper. Frames are drawn only while the main looper runs, and stop() or an
 * invalid surface ends the loop for good. windows() supplies the window list for these frames and
 * for Device and Start.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's screen capture (Robolectric has no MediaProjection service): a consent the user gave (RESULT_OK with
 * the dialog's result intent) yields a projection, and its virtual display gets a frame of the windows on screen every
 * 16 ms, drawn at their screen positions into the display's surface (e.g. an ImageReader's), until it is stopped.
 * Host part, listed in robolectric.properties; no app logic.
 */
public final class ScreenCapture {
    private ScreenCapture() {
    }

    @Implements(MediaProjectionManager.class)
    public static class Manager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // Any other result code, or no result intent, gives null, as when the user declines.
            if (resultCode != Activity.RESULT_OK || resultData == null) return null;
            // Built reflectively with a null IMediaProjection; Projection replaces the
            // three-argument constructor and registerCallback with empty bodies.
            return ReflectionHelpers.callConstructor(MediaProjection.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(IMediaProjection.class, null));
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * Set by stop() and read by every frame task of this projection; nothing sets it back to
         * false.
         */
        private boolean stopped;

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                      VirtualDisplay.Callback callback, Handler handler) {
            // Name, size, dpi, flags and callback are ignored: the virtual display wraps the
            // default display, and each window is drawn at its own size.
            Display display = ((DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE))
                    .getDisplay(Display.DEFAULT_DISPLAY);
            VirtualDisplay virtual = ReflectionHelpers.callConstructor(VirtualDisplay.class,
                    ClassParameter.from(DisplayManagerGlobal.class, null), ClassParameter.from(Display.class, display),
                    ClassParameter.from(IVirtualDisplayCallback.class, null), ClassParameter.from(Surface.class, surface));
            Handler frames = new Handler(Looper.getMainLooper());
            frames.post(new Runnable() {
                @Override
                public void run() {
                    // Returning here also ends the loop, as no next frame gets posted.
                    if (stopped || surface == null || !surface.isValid()) return;
                    Canvas canvas = surface.lockHardwareCanvas();
                    // Screen areas that no window covers stay black.
                    canvas.drawColor(Color.BLACK);
                    int[] at = new int[2];
                    // Bottom first, so upper windows paint over lower ones.
                    for (View window : windows()) {
                        if (!window.isShown() || window.getWidth() <= 0) continue;
                        window.getLocationOnScreen(at);
                        canvas.save();
                        // Moves the origin to the window's screen position so the window lands
                        // where it is on screen; restore undoes that before the next window.
                        canvas.translate(at[0], at[1]);
                        window.draw(canvas);
                        canvas.restore();
                    }
                    surface.unlockCanvasAndPost(canvas);
                    // About 60 frames a second of main-looper time, counted from the end of this
                    // frame.
                    frames.postDelayed(this, 16);
                }
            });
            return virtual;
        }

        @Implementation
        protected void stop() {
            stopped = true;
        }
    }

    /** The windows on screen, bottom first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            // WindowManagerGlobal and its mViews field are hidden platform API, hence reflection;
            // the field is read from the instance getInstance returns.
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // A copy, so callers can loop over it while windows are added or removed.
            return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
