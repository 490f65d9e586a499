/*
 * Manages one non-interactive overlay window that shows danmaku messages. addDanmu attaches a
 * DanmakuView on first use, lazily creates a DanmakuManager bound to that view's DanMuView, and
 * passes each message to it. clear and clearIfSupported release the manager and remove the view,
 * and the next addDanmu builds both again. attached records whether danmakuView is currently added
 * to the WindowManager.
 */
package app.floating.danmu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.support.device.DeviceUtil;

import com.example.ttchat_floating_ball.view.danmu.model.DanmakuEntity;

public class DanmakuWindow {
    public final String tag = DanmakuWindow.class.getName();
    public DanmakuManager manager;
    public WindowManager windowManager;
    public Context context;
    public WindowManager.LayoutParams layoutParams;
    public DanmakuView danmakuView;
    public boolean attached;


    public static class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public DanmakuWindow build() {
            return new DanmakuWindow(this);
        }
    }

    public DanmakuWindow(Builder builder) {
        this.context = builder.context;
        initWindowManager();
        createLayoutParams();
    }

    public void addDanmu(String title, String content, String icon, String appName) {
        // attachView must run before ensureManager, because the manager registers the view only
        // when it is created; creating it while danmakuView is null would leave it without a view
        // until releaseManager.
        attachView();

        ensureManager();

        DanmakuEntity data = new DanmakuEntity();
        data.setTitle(title);
        // The icon string is stored, but DanmakuManager.buildItem picks the bitmap from the sender
        // name instead.
        data.setIcon(icon);
        data.setContent(content);
        data.setSender(appName);

        if (manager != null) {
            manager.addDanmaku(data);
            Log.d(tag, "addDanMu");
        }
    }

    public final void attachView() {
        if (!attached) {
            danmakuView = new DanmakuView(context);
            windowManager.addView(danmakuView, layoutParams);
            attached = true;
        }
    }



    public final void releaseManager() {
        if (manager != null) {
            manager.release();
            manager = null;
        }
    }

    public final void hideView() {
        if (danmakuView != null) {
            danmakuView.setVisibility(View.GONE);
        }
    }

    public final void ensureManager() {
        if (manager == null) {
            manager = new DanmakuManager(context);

            if (danmakuView != null) {
                // The DanMuView is prepared before registration, and registerView then clears it.
                danmakuView.danmuView.prepare();
                manager.registerView(danmakuView.danmuView);
            }
        }
    }

    public final void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window is not focusable and not touchable, so it never takes input and touches fall
        // through to whatever lies beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // From Android O, app overlays need TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        // On Android P and later the window may extend into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

    }

    public final void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    public void clearIfSupported() {
        // Acts only in portrait; in any other orientation the view and the manager are kept.
        if (DeviceUtil.isPortrait()) {
            hideView();
            releaseManager();
            removeView();
        }
    }

    public void clear() {
        // The manager releases its views while the view is still attached, before the view is
        // removed.
        releaseManager();
        removeView();
    }

    public final void removeView() {
        if (attached) {
            windowManager.removeView(danmakuView);
            danmakuView = null;
            attached = false;
        }
    }
}
