/*
 * Hosts an OverlayView in its own system overlay window, added as soon as the object is built, and
 * tells callers whether a given screen rect is covered by it. The visible flag gates
 * isOverlapping, so a rect counts as covered only after show and before hide. show also refreshes
 * the localized message each time it makes the overlay visible.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.floatball.NotificationIds;
import app.support.LocaleResources;

public class OverlayWindow {

    public final String className = OverlayWindow.class.getName();

    public final double overlapRatio = 0.5;
    public Context context;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public OverlayView overlayView;
    public boolean attached = false;
    public boolean visible = false;

    public OverlayWindow(Builder builder) {
        this.context = builder.context;
        initWindowManager();
        createLayoutParams();

        overlayView = new OverlayView(context);
        // The window manager and layout parameters must exist before this call. Adding an overlay
        // window needs the overlay permission, and addView throws without it.
        windowManager.addView(overlayView, layoutParams);
        attached = true;
    }

    public final void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The window may extend past the screen bounds and never takes input focus, so key events
        // stay with the window behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.x = 0;
        layoutParams.y = 0;
        // Anchored to the bottom-end corner, full width and as tall as its content.
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        layoutParams.format = PixelFormat.RGBA_8888;
    }


    public final void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    // Overlapping when the rect lies inside the overlay or at least overlapRatio of its area does
    public boolean isOverlapping(Rect buttonRect) {
        if (!visible) return false;
        Rect windowRect = overlayView.getRect();
        if (windowRect.contains(buttonRect)) return true;

        if (!Rect.intersects(windowRect, buttonRect)) return false;

        // windowRect is a fresh Rect from getRect, so intersecting it in place changes nothing
        // shared. Example: a 100x100 button with a 100x60 overlap gives 0.6, which counts as
        // covered; a 100x40 overlap gives 0.4, which does not.
        windowRect.intersect(buttonRect);

        double visibleRatio = (double) (windowRect.width() * windowRect.height()) / (buttonRect.width() * buttonRect.height());
        return visibleRatio >= overlapRatio;
    }

    public void show() {
        if (visible) return;
        this.overlayView.show();
        visible = true;
        this.overlayView.messageText.setText(LocaleResources.getLocalizedString(context, NotificationIds.overlayMessage));
    }

    public void hide() {
        if (!attached) return;
        overlayView.hide();
        visible = false;
    }

    public static class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public OverlayWindow build() {
            return new OverlayWindow(this);
        }

    }
}
