/*
 * Shows a VoicePanelView in an overlay window placed at a screen corner chosen from the floating
 * ball's position. It turns the panel's events into user callbacks, EventBus OffsetParam posts and
 * position notifications. The constructor fetches the WindowManager and builds the layout params;
 * show creates and wires the panel on first use and then adds it to the window or moves it, while
 * hide removes it but keeps the panel for reuse. attached tracks whether the panel is in the
 * WindowManager, which keeps add and remove calls paired.
 */
package app.floating.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.floatball.NotificationIds;
import app.report.param.OffsetParam;
import app.support.LocaleResources;
import app.support.device.DensityUtil;
import app.support.device.DeviceUtil;
import app.support.device.FloatPermission;
import app.bubble.callback.IntCallback;
import app.bubble.callback.VoidCallback;
import app.floatball.ui.util.AppLifecycleHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 悬浮窗
 */
public class FloatingWindow {
    public final Context context;

    public final String tag = FloatingWindow.class.getName();
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public VoicePanelView contentView;
    public int ballX;
    public int ballY;
    public boolean attached;
    /**
     * Builder offsets, kept in dp and converted to pixels in updateLayoutPosition.
     */
    public final int paddingHorizontal;
    public final int paddingVertical;
    public VoidCallback closeCallback;
    public VoidCallback touchCallback;
    public VoidCallback hideCallback;
    public VoidCallback moveCallback;
    /**
     * These receive the panel's visibility value through notifyListeners, in the order they were
     * added.
     */
    public List<IntCallback> listeners = new ArrayList<>();

    private void postStartEvent() {
        // Wired to the panel's guide listener. With overlay permission it posts OffsetParam(0) and
        // then hides the panel; without permission it only shows a localized permission toast.
        if (FloatPermission.checkOverlayPermission(context)) {
            EventBus.getDefault().post(new OffsetParam(0));
            stopContent();
        } else {
            AppLifecycleHelper.showToast(LocaleResources.getLocalizedString(context, NotificationIds.overlayPermissionTip));
        }
    }

    private void postStopEvent() {
        // Wired to the sound-tab listener; it works like postStartEvent but hides the panel before
        // posting OffsetParam(1).
        if (FloatPermission.checkOverlayPermission(context)) {
            stopContent();
            EventBus.getDefault().post(new OffsetParam(1));
        } else {
            AppLifecycleHelper.showToast(LocaleResources.getLocalizedString(context, NotificationIds.overlayPermissionTip));
        }
    }

    /**
     * callback defined by user
     */
    private void invokeTouchCallback() {
        // Wired to the more-click listener; the callback runs only when the overlay permission is
        // granted.
        if (FloatPermission.checkOverlayPermission(context)) {
            if (touchCallback != null) {
                touchCallback.call();
            }
        } else {
            AppLifecycleHelper.showToast(LocaleResources.getLocalizedString(context, NotificationIds.overlayPermissionTip));
        }
    }

    /**
     * callback defined by user  hide float ball
     */
    private void invokeCloseCallback() {
        // Wired to the invite listener; after the callback runs, the whole window is removed
        // through hide.
        if (closeCallback != null) {
            closeCallback.call();
        }
        hide();
    }

    public void refreshCopyIdList() {
        if(contentView != null){
            contentView.refreshCopyIdList();
        }
    }

    private void notifyListeners(int position) {
        if (listeners != null) {
            // Each listener is called once per registration, so a callback added twice is called
            // twice.
            for (IntCallback listener : listeners) {
                listener.onPosition(position);
            }
        }
    }

    private void invokeMoveCallback() {
        // Wired to the panel's close listener; unlike invokeCloseCallback, it only hides the panel
        // and leaves the window attached.
        if (moveCallback != null) {
            moveCallback.call();
        }
        stopContent();
    }

    private void invokeHideCallback() {
        // Wired to the outside-touch listener; nothing else is done here.
        if (hideCallback != null) {
            hideCallback.call();
        }
    }

    public static class Builder {
        public final Context context;
        public int offsetX;
        public int offsetY;

        public Builder(Context context) {
            this.context = context;
        }

        public FloatingWindow build() {
            return new FloatingWindow(this);
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }


    }

    public FloatingWindow(Builder builder) {
        this.context = builder.context;
        this.paddingHorizontal = builder.offsetX;
        this.paddingVertical = builder.offsetY;
        initWindowManager();
        initLayoutParams();
    }

    public final void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // FLAG_WATCH_OUTSIDE_TOUCH lets the window learn of touches outside it, and
        // FLAG_NOT_FOCUSABLE leaves key input with the app below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // With START|TOP gravity, layoutParams.x and y are offsets from the top-left corner;
        // updateLayoutPosition sets them.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;

    }

    public final void createContentView() {
        // Binds each panel listener to one private handler; see each handler for what its event
        // triggers.
        contentView = new VoicePanelView(context);
        contentView.setOnGuideListener(this::postStartEvent);
        contentView.setOnSoundTabListener(this::postStopEvent);
        contentView.setOnMoreClickListener(this::invokeTouchCallback);
        contentView.setOnInviteListener(this::invokeCloseCallback);
        contentView.setVisibilityListener(this::notifyListeners);
        contentView.setOnCloseListener(this::invokeMoveCallback);
        contentView.setOnOutsideTouchListener(this::invokeHideCallback);
    }

    public final void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    public final boolean isTopLeft(int xPosition, int yPosition) {
        // Uses half the full screen height, unlike the quadrant checks below, which use
        // getCenterY.
        boolean isLeftUpper = yPosition < (DeviceUtil.getScreenHeight(context) / 2) &&
                xPosition < (DeviceUtil.getScreenWidth(context) / 2);
        return isLeftUpper;
    }

    public final boolean isRightHalf(int xPosition, int yPosition) {
        // True for any x at or past the middle of the width, as long as y is above the full screen
        // height.
        boolean isRightUpper = yPosition < (DeviceUtil.getScreenHeight(context)) &&
                xPosition >= (DeviceUtil.getScreenWidth(context) / 2);
        return isRightUpper;
    }

    public final boolean isLeftUpper(int xPosition, int yPosition) {
        // The four quadrant checks split at half the screen width and at getCenterY; an x exactly
        // at half the width fails both the left (<) and the right (>) tests.
        return xPosition < (DeviceUtil.getScreenWidth(context) / 2) && yPosition < getCenterY();
    }

    public final boolean isRightUpper(int xPosition, int yPosition) {

        return (xPosition > (DeviceUtil.getScreenWidth(context) / 2)) && yPosition < getCenterY();
    }

    public final boolean isLeftLower(int xPosition, int yPosition) {
        return xPosition < (DeviceUtil.getScreenWidth(context) / 2) && yPosition >= getCenterY();
    }

    public final boolean isRightLower(int xPosition, int yPosition) {
        return (xPosition > (DeviceUtil.getScreenWidth(context)) / 2) && yPosition >= getCenterY();
    }


    /**
     * Vertical middle of the usable screen area, without status bar and default size.
     */
    public final int getCenterY() {
        // For example, a 2340 px tall screen with an 80 px status bar and a 160 px default size
        // gives (2340 - 80 - 160) / 2 = 1050.
        return (DeviceUtil.getScreenHeight(context) - DeviceUtil.getStatusBarHeight() - DeviceUtil.getDefaultSizePx(context)) / 2;
    }

    public boolean isShowing() {
        return contentView == null ? false : contentView.isShowing();
    }

    public void resetJoinCheck() {
        if (contentView != null) {
            contentView.resetJoinCheck();
        }
    }

    /**
     * Returns early while already showing. ballX and ballY are passed on as the x and y
     * position.
     */
    public void show(int ballX, int ballY, int ballWidth) {

        // A panel hidden by stopContent is not showing but stays attached, so it takes the
        // updateViewLayout branch below.
        if (isShowing()) {
            return;
        }

        // The panel is created once and kept across hide, so its listeners are wired only once.
        if (contentView == null) {
            createContentView();
        }
        this.ballX = ballX;
        this.ballY = ballY;
        if (!attached) {
            updateLayoutPosition(ballX, ballY, ballWidth);
            windowManager.addView(contentView, layoutParams);
            attached = true;
        } else {
            updateLayoutPosition(ballX, ballY, ballWidth);
            windowManager.updateViewLayout(contentView, layoutParams);
        }
        contentView.show();
    }

    public final void updateLayoutPosition(int xPosition, int yPosition, int ballWidth) {

        int paddingHorizontal = DensityUtil.dpToPx(context, this.paddingHorizontal);
        int paddingVertical = DensityUtil.dpToPx(context, this.paddingVertical);

        // If no quadrant matches, x and y keep their previous values, which start at 0; for
        // example, x = 540 on a 1080 px wide screen is neither < 540 nor > 540.
        if (DeviceUtil.isPortrait()) {
            // snap to the screen quadrant the position falls into
            if (isLeftUpper(xPosition, yPosition)) {
                layoutParams.x = 0;
                layoutParams.y = 0;
            } else if (isLeftLower(xPosition, yPosition)) {

                layoutParams.x = 0;
                // Lower and right positions use the full screen height or width, which pushes the
                // window toward that edge.
                layoutParams.y = DeviceUtil.getScreenHeight(context);
            } else if (isRightUpper(xPosition, yPosition)) {
                layoutParams.x = DeviceUtil.getScreenWidth(context);
                layoutParams.y = 0;
            } else if (isRightLower(xPosition, yPosition)) {
                layoutParams.x = DeviceUtil.getScreenWidth(context);
                layoutParams.y = DeviceUtil.getScreenHeight(context);
            }
        } else if (DeviceUtil.isLandscape()) {
            // In landscape only the horizontal side is chosen, and the window always sits at the
            // top.
            layoutParams.y = 0;
            if (xPosition < (DeviceUtil.getScreenWidth(context) / 2)) {
                layoutParams.x = 0;
            } else if (isRightHalf(xPosition, yPosition)) {
                // Reached only when x is at or past half the width and y is below the screen
                // height; otherwise x keeps its previous value.
                layoutParams.x = DeviceUtil.getScreenWidth(context);
            }
        }
    }

    public void addListener(IntCallback callback) {
        // Null callbacks are ignored, but duplicates are not.
        if (callback == null) {
            return;
        }
        listeners.add(callback);
    }

    public void stopContent() {
        // Hides the panel but leaves the window attached.
        if (contentView != null) {
            contentView.hide();
        }
    }

    public void dismiss() {
        hide();
    }

    public void hide() {
        // The panel is kept, so a later show re-adds the same instance; attached is reset even
        // when no panel exists.
        if (contentView != null) {
            contentView.hide();
            if (attached) {
                windowManager.removeView(contentView);
            }
        }
        attached = false;
    }

    /**
     * All these setters do nothing until show has created the content view.
     */
    public void setChannelVolume(int volume) {
        if (contentView != null) {
            contentView.setChannelVolume(volume);
        }
    }

    public void setVolumeMuted(Boolean isMute) {
        if (contentView != null) {
            contentView.setVolumeMuted(isMute);
        }
    }

    public void setSoundEffectConfig(String json) {
        if (contentView != null) {
            contentView.setSoundEffectConfig(json);
        }
    }

    public void setSoundEffects(String json) {
        if (contentView != null) {
            contentView.setSoundEffects(json);
        }
    }

    public void onSoundEffectPlayFinish() {
        if (contentView != null) {
            contentView.onSoundEffectPlayFinish();
        }
    }

    public void setGameVolume(int volume) {
        if (contentView != null) {
            contentView.setGameVolume(volume);
        }
    }

    public void setBulletScreenSwitch(Boolean visible, Boolean checked) {
        if (contentView != null) {
            contentView.setBulletScreenSwitch(visible, checked);
        }
    }

    public void setOnMic(boolean isOnMic) {
        if (contentView != null) {
            contentView.setIsOnMic(isOnMic);
        }
    }

    public void setMicEnhance(boolean enabled) {
        if (contentView != null) {
            contentView.setMicEnhance(enabled);
        }
    }

    public void setMicMode(String mode) {
        if (contentView != null) {
            contentView.setMicMode(mode);
        }
    }

    public void setMicMute(boolean isMute) {
        if (contentView != null) {
            contentView.setMicMute(isMute);
        }
    }

    public void setMicVolume(int volume) {
        if (contentView != null) {
            contentView.setMicVolume(volume);
        }
    }

    public void setOnMicCount(int count) {
        if (contentView != null) {
            contentView.setOnMicCount(count);
        }
    }

    public void setHideCallback(VoidCallback callback) {
        // Called by invokeHideCallback when the panel reports a touch outside it.
        this.hideCallback = callback;
    }

    public void setMoveCallback(VoidCallback moveCallback) {
        // Called by invokeMoveCallback, after which the panel is hidden.
        this.moveCallback = moveCallback;
    }

    public void setTouchCallback(VoidCallback moreCallback) {
        // Called by invokeTouchCallback, and only when the overlay permission is granted.
        this.touchCallback = moreCallback;
    }

    public void setCloseCallback(VoidCallback closeCallback) {
        // Called by invokeCloseCallback, before the window is removed.
        this.closeCallback = closeCallback;
    }

}
