/*
 * Runs a bound service that manages the floating overlay windows: a ball, a menu opened from it, a
 * sound effect bubble, a removal area and a notification strip. Clients bind, take the instance
 * from LocalBinder, and must call ensureBallWindow or restoreBall first, because the gesture
 * callbacks and ensureMenu use ballWindow and removeArea without null checks. Taps, outside
 * touches, drags and releases on the ball go through the four VoidCallback fields. These open and
 * close the menu, reveal the removal area, and on a release over it remove the ball and post
 * EventBus events. The remaining setters forward channel and mic state to the menu when it exists.
 */
package com.example.ttchat_floating_ball.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import app.log.Logger;
import app.report.param.HideParam;
import app.report.param.ShowParam;
import app.report.param.StateParam;
import app.report.extra.ImageExtra;
import app.report.voiceball.BallHideConfirmEvent;
import app.avatar.model.AvatarConfig;
import app.avatar.model.AvatarInfo;
import app.capture.permission.CaptureResult;
import app.support.device.DeviceUtil;
import app.floating.window2.FloatingBallWindow;
import app.bubble.window.SoundEffectBubbleWindow;
import app.bubble.callback.VoidCallback;
import app.floating.danmu.DanmakuWindow;
import app.floating.window.FloatingWindow;
import app.overlay.OverlayWindow;

import org.greenrobot.eventbus.EventBus;

/**
 * Owns the ball, menu, bubble, removal area and danmaku window. Each is built lazily and stays
 * null until then, so most setters do nothing before creation.
 */
public class FloatingBallService extends Service {
    /**
     * Created by ensureBallWindow; the gesture callbacks and ensureMenu use it directly.
     */
    public FloatingBallWindow ballWindow;
    /**
     * Returned from every onBind so bound clients can reach this instance.
     */
    public final IBinder binder = new LocalBinder();
    public FloatingWindow floatingMenu;
    public SoundEffectBubbleWindow bubbleWindow;
    /**
     * Taken from the runtime class name, so a subclass logs under its own name.
     */
    public final String logTag = getClass().getName();
    public OverlayWindow removeArea;
    public DanmakuWindow danmakuWindow;
    /**
     * Tap on the ball: opens the menu in the ball's place, or hides the menu if it is already
     * open.
     */
    public final VoidCallback showListener = new VoidCallback() {
        @Override
        public void call() {
            if (floatingMenu == null || !floatingMenu.isShowing()) {
                // Posts ShowParam and marks the ball active, then hides it; showMenuBesideBall
                // reads the ball's position only after the hide.
                EventBus.getDefault().post(new ShowParam());
                ballWindow.setActive(true);
                ballWindow.hide();
                showMenuBesideBall();
            } else {
                floatingMenu.hide();
            }
        }
    };
    /**
     * Touch outside the ball: closes an open menu, and clears the ball's active flag in every
     * case.
     */
    public final VoidCallback hideListener = new VoidCallback() {
        @Override
        public void call() {
            if (floatingMenu != null && floatingMenu.isShowing()) {
                floatingMenu.hide();
            }
            ballWindow.setActive(false);
        }
    };
    public final VoidCallback scrollHideListener = new VoidCallback() {

        @Override
        public void call() {
            if (floatingMenu != null && floatingMenu.isShowing()) {
                Logger.instance.debug(logTag, " floatingBallWindow.setOnScrollListener hide");
                floatingMenu.hide();
            }
            // Dragging reveals the removal area. removeArea is used without a null check, so it
            // must already exist.
            removeArea.show();
        }

    };
    /**
     * Finger lifted: if the ball's rect overlaps the removal area, the ball is removed with false,
     * the menu and bubble are closed, and HideParam plus a screen_buttom confirm event are posted.
     * The removal area is hidden either way.
     */
    public final VoidCallback exitListener = new VoidCallback() {
        @Override
        public void call() {
            // Ball released over the removal area
            if (hitTest(ballWindow.getBallRect())) {
                Logger.instance.info(logTag, "remove floatingBallWindow in isExit");
                ballWindow.remove(false);
                if (floatingMenu != null) {
                    floatingMenu.hide();
                }
                if (bubbleWindow != null) {
                    bubbleWindow.removeBubble();
                }
                EventBus.getDefault().post(new HideParam());
                postEvent("screen_buttom");
            }
            removeArea.hide();
        }
    };


    /**
     * Close callback from the menu: removes the ball and the bubble and posts a voice_ball_menu
     * confirm event; the menu itself is not hidden here.
     */
    private void turnOff() {
        Logger.instance.info(logTag, "remove floatingBallWindow in TurnOff");
        ballWindow.remove(false);
        if (bubbleWindow != null)
            bubbleWindow.removeBubble();
        postEvent("voice_ball_menu");
    }

    /**
     * Move callback from the menu: shows any existing bubble again with a new default
     * AvatarConfig.
     */
    private void clearBubble() {
        if (bubbleWindow != null)
            bubbleWindow.show(new AvatarConfig());
    }


    /**
     * Registered in ensureMenu as the menu's visibility listener.
     */
    private void onVisibilityChanged(int visibility) {
        // The ball returns when the menu goes away, unless CaptureResult.capturing is set.
        if (visibility == View.GONE && ballWindow != null && !CaptureResult.capturing)
            ballWindow.show();
    }

    /**
     * Touch callback from the menu: posts ImageExtra, then hides the menu.
     */
    private void onMoreClick() {
        EventBus.getDefault().post(new ImageExtra());
        floatingMenu.hide();
    }

    private void hideMenu() {
        floatingMenu.hide();
    }


    /**
     * From here on, each setter forwards to its window only if that window exists; values sent
     * before creation are dropped, not kept for later.
     */
    public void setAvatar(AvatarInfo avatarInfo) {
        if (ballWindow != null)
            ballWindow.setIcon(avatarInfo);
    }

    /**
     * Also passes isBubbleShowing(), which is false when no bubble exists.
     */
    public void setChannelSound(boolean hasSound, int color) {
        if (ballWindow != null)
            ballWindow.setChannelSound(hasSound, isBubbleShowing(), color);
    }


    public void setChannelVolume(int volume) {
        if (floatingMenu != null)
            floatingMenu.setChannelVolume(volume);
    }

    public void setVolumeMuted(Boolean isMute) {
        if (floatingMenu != null)
            floatingMenu.setVolumeMuted(isMute);
    }

    public void resetJoinCheck() {
        if (floatingMenu != null)
            floatingMenu.resetJoinCheck();
    }

    public void setSoundEffectConfig(String json) {
        if (floatingMenu != null)
            floatingMenu.setSoundEffectConfig(json);
    }

    public void setSoundEffects(String json) {
        if (floatingMenu != null)
            floatingMenu.setSoundEffects(json);
    }

    public void onSoundEffectPlayFinish() {
        if (floatingMenu != null)
            floatingMenu.onSoundEffectPlayFinish();
    }

    public void setGameVolume(int volume) {
        if (floatingMenu != null)
            floatingMenu.setGameVolume(volume);
    }

    public void setBulletScreenSwitch(Boolean visible, Boolean checked) {
        if (floatingMenu != null)
            floatingMenu.setBulletScreenSwitch(visible, checked);
    }

    /**
     * Hides only when inChannel is false; true leaves the menu unchanged.
     */
    public void setInChannel(Boolean inChannel) {
        if (!inChannel && floatingMenu != null)
            floatingMenu.hide();
    }

    /**
     * Logs before the null check, so the value is logged even when no menu exists to receive it.
     */
    public void setOnMic(boolean isOnMic) {
        Logger.instance.debug(logTag, "setIsOnMic = " + isOnMic);
        if (floatingMenu != null)
            floatingMenu.setOnMic(isOnMic);
    }

    public void setMicEnhance(boolean enabled) {
        if (floatingMenu != null)
            floatingMenu.setMicEnhance(enabled);
    }

    public void setMicMode(String mode) {
        if (floatingMenu != null)
            floatingMenu.setMicMode(mode);
    }

    public void setMicMute(boolean isMute) {
        if (floatingMenu != null)
            floatingMenu.setMicMute(isMute);
    }

    public void setMicVolume(int volume) {
        if (floatingMenu != null)
            floatingMenu.setMicVolume(volume);
    }

    public void addNotification(String title, String content, String icon, String appName) {
        // Dropped in portrait. The danmaku window is only built on the first call that gets past this
        // check.
        if (DeviceUtil.isPortrait()) {
            Logger.instance.info(logTag, "reject notification when is portrait");
            return;
        }
        if (danmakuWindow == null)
            danmakuWindow = (new DanmakuWindow.Builder(FloatingBallService.this)).build();
        Logger.instance.info(logTag, "addNotification");
        danmakuWindow.addDanmu(title, content, icon, appName);
    }

    /**
     * Logs only when a menu exists, unlike setOnMic.
     */
    public void setOnMicCount(int micCount) {
        if (floatingMenu != null) {
            Logger.instance.debug(logTag, "update mic count");
            floatingMenu.setOnMicCount(micCount);
        }
    }

    /**
     * Nothing is shown without a ball. ensureBubbleWindow binds the bubble to the ball window.
     */
    public void showSoundEffectBubble(AvatarConfig avatar) {
        if (ballWindow == null)
            return;
        // Needed before show, because bubbleWindow may still be null on the first call.
        ensureBubbleWindow();
        bubbleWindow.show(avatar);
    }

    // Shows the menu next to the ball unless it is already open
    public final void showMenuBesideBall() {
        // Builds the menu if needed; ensureMenu needs ballWindow to be non-null.
        ensureMenu();
        if (floatingMenu.isShowing())
            return;
        int ballX = ballWindow.getBallX();
        int ballY = ballWindow.getBallY();
        int ballWidth = ballWindow.getBallWidth();
        // Placement uses the ball's current X, Y and width.
        floatingMenu.show(ballX, ballY, ballWidth);
    }

    /**
     * Creates the removal area and the ball on first use, then shows the ball; later calls only
     * show the existing ball.
     */
    public void restoreBall() {
        ensureBallWindow();
        if (ballWindow != null)
            ballWindow.show();
    }

    /**
     * Wraps the given type in a BallHideConfirmEvent; the callers here pass screen_buttom or
     * voice_ball_menu.
     */
    public final void postEvent(String buttomType) {
        BallHideConfirmEvent event = (new BallHideConfirmEvent()).setType(buttomType);
        EventBus.getDefault().post(event);
    }

    public void refreshCopyIdList() {
        if (floatingMenu != null)
            floatingMenu.refreshCopyIdList();
    }

    /**
     * With true, removes the ball with true, removes the bubble and hides the menu; with false, it
     * only hides all three and keeps the objects.
     */
    public void hideFloatingBall(boolean remove) {
        if (remove) {
            if (ballWindow != null) {
                Logger.instance.info(logTag, "remove floatingBallWindow in hideFloatingBall");
                ballWindow.remove(true);
            }
            if (bubbleWindow != null) {
                bubbleWindow.removeBubble();
            }
            if (floatingMenu != null) {
                floatingMenu.hide();
            }
        } else {
            if (ballWindow != null) {
                Logger.instance.info(logTag, "remove floatingBallWindow in hideFloatingBall");
                ballWindow.hide();
            }
            if (bubbleWindow != null) {
                bubbleWindow.hide();
            }
            if (floatingMenu != null) {
                floatingMenu.hide();
            }
        }
    }

    /**
     * Builds the menu once with fixed offsets 220 and 308 and wires its callbacks; later calls do
     * nothing. ballWindow must already exist, because the menu is registered on it.
     */
    public final void ensureMenu() {
        if (floatingMenu == null) {
            floatingMenu = (new FloatingWindow.Builder(this))
                    .setOffsetX(220).setOffsetY(308)
                    .build();
            // Closing the menu goes through turnOff, which removes the ball.
            floatingMenu.setCloseCallback(() -> turnOff());
            ballWindow.setMenuWindow(floatingMenu);
            // Bubble and menu are linked by whichever is created second; ensureBubbleWindow covers the
            // reverse order.
            if (bubbleWindow != null)
                bubbleWindow.setMenuWindow(floatingMenu);
            floatingMenu.setMoveCallback(() -> clearBubble());
            // Visibility changes go to onVisibilityChanged, which brings the ball back when the
            // menu is gone.
            floatingMenu.addListener(value -> onVisibilityChanged(value));
            floatingMenu.setTouchCallback(() -> onMoreClick());
            floatingMenu.setHideCallback(() -> hideMenu());
        }
    }


    /**
     * Creates the removal area, then the ball at a position chosen by orientation; each is created
     * once and kept for later calls.
     */
    public final void ensureBallWindow() {
        if (removeArea == null) {
            removeArea = (new OverlayWindow.Builder(this)).build();
            // Hidden at once, so it appears only during a drag, through scrollHideListener.
            removeArea.hide();
        }
        if (ballWindow == null) {
            int ballX = 0;
            int ballY = 0;
            // Landscape takes the docked position and any other orientation the default one; each
            // comes as an {x, y} array, so {10, 200} gives ballX 10 and ballY 200.
            if (DeviceUtil.isLandscape()) {
                int[] pos = FloatingBallWindow.getDockedPosition(this);
                ballX = pos[0];
                ballY = pos[1];
            } else {
                int[] pos = FloatingBallWindow.getDefaultPosition(this);
                ballX = pos[0];
                ballY = pos[1];
            }
            ballWindow = (new FloatingBallWindow.Builder(FloatingBallService.this))
                    .setFullScreenEnabled(true)
                    .setPassThroughTouch(false)
                    .setKeepAlive(true)
                    .setInitialPosition(ballX, ballY)
                    .build();
            // All four gesture callbacks use ballWindow or removeArea, and both exist by this
            // point.
            ballWindow.addScrollListener(scrollHideListener);
            ballWindow.setOnTapListener(showListener);
            ballWindow.setOnOutsideTouchListener(hideListener);
            ballWindow.setOnUpListener(exitListener);
        }
    }

    /**
     * Creates the bubble once and links it to the menu if one already exists.
     */
    public final void ensureBubbleWindow() {
        if (bubbleWindow == null) {
            bubbleWindow = (new SoundEffectBubbleWindow.Builder(FloatingBallService.this)).build();
            if (floatingMenu != null)
                bubbleWindow.setMenuWindow(floatingMenu);
        }
        // Checked on every call, so an existing bubble that lacks a ball window gets the ball.
        if (bubbleWindow.getBallWindow() == null)
            bubbleWindow.setBallWindow(ballWindow);
    }

    /**
     * With no removal area, nothing counts as over it.
     */
    public final boolean hitTest(Rect bounds) {
        if (removeArea != null)
            return removeArea.isOverlapping(bounds);
        return false;
    }

    public boolean isBubbleShowing() {
        if (bubbleWindow != null)
            return bubbleWindow.isShowing();
        return false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * On rotation, records the new orientation, moves the ball, dismisses the menu rather than
     * hiding it, resets the bubble, clears the danmaku window where supported, and posts
     * StateParam with the orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.instance.info(logTag, "onConfigurationChanged = " + newConfig);
        DeviceUtil.setOrientationMode(newConfig.orientation);
        if (ballWindow != null)
            ballWindow.updatePosition(newConfig.orientation);
        if (floatingMenu != null)
            floatingMenu.dismiss();
        if (bubbleWindow != null)
            bubbleWindow.resetBubble();
        if (danmakuWindow != null)
            danmakuWindow.clearIfSupported();
        EventBus bus = EventBus.getDefault();
        bus.post(new StateParam(newConfig.orientation));
    }


    /**
     * Records the starting orientation, which onConfigurationChanged updates later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DeviceUtil.setOrientationMode(DeviceUtil.getOrientation(this));
    }


    /**
     * Only logs the level; no window is released here.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.instance.info(logTag, "onTrimMemory level = " + level);
    }


    /**
     * Clears the ball's listeners before removing it with false, then removes the bubble and hides
     * the menu; the removal area and the danmaku window are left as they are.
     */
    public void destroyWindows() {
        if (ballWindow != null) {
            ballWindow.clearListeners();
            Logger.instance.info(logTag, "remove floatingBallWindow in remove");
            ballWindow.remove(false);
        }
        if (bubbleWindow != null)
            bubbleWindow.removeBubble();
        if (floatingMenu != null)
            floatingMenu.hide();
    }

    /**
     * Clears the danmaku window's content but keeps the window for later notifications.
     */
    public void dismissNotification() {
        if (danmakuWindow != null)
            danmakuWindow.clear();
    }

    /**
     * Binder for same-process clients; getService returns this service instance directly.
     */
    public class LocalBinder extends Binder {
        public FloatingBallService getService() {
            return FloatingBallService.this;
        }
    }
}
