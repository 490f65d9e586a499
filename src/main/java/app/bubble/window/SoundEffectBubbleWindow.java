/*
 * Manages an overlay window holding a SoundEffectBubbleView beside the ball of a
 * FloatingBallWindow. The constructor prepares the window manager, the layout params and the view.
 * show attaches the view, and updateBubble places it, picks a side and binds the effect. Each
 * updateBubble call saves the visible flag and config, and saves the text once it is placed. That
 * state is re-applied on menu position changes, ball animation end and resetBubble, while position
 * 0 and ball scrolling hide the bubble. setBallWindow must come before show; while an optional
 * menu window is showing, it holds the bubble back.
 */
package app.bubble.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.avatar.model.AvatarConfig;
import app.capture.permission.CaptureResult;
import app.floating.window.FloatingWindow;
import app.floating.window2.FloatingBallWindow;
import app.support.device.DensityUtil;
import app.support.device.DeviceUtil;
import app.log.Logger;

/**
 * Owns a non-focusable overlay window holding one bubble view positioned beside the ball
 * window's ball. The view is added to the window manager lazily in show().
 */
public class SoundEffectBubbleWindow {

    /**
     * Carries only a context; build calls the private constructor.
     */
    public static class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SoundEffectBubbleWindow build() {
            return new SoundEffectBubbleWindow(this);
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }
    }

    /**
     * None of the three setup steps reads the ball or menu window, so those can be set after
     * construction.
     */
    private SoundEffectBubbleWindow(Builder builder) {
        this.context = Builder.getContext(builder);

        initWindowManager();
        createLayoutParams();
        createBubbleView();
    }

    /**
     * Position zero hides the bubble. Any other position re-applies the last pending state, but
     * only while CaptureResult.capturing is false.
     */
    private void onPositionChanged(int position) {
        if (position == 0) {
            hide();
        } else if (!CaptureResult.capturing) {
            // A forced update, which returns early if the view has not been attached yet.
            updateBubble(visible, pendingText, true, pendingData);
        }
    }

    private void updatePending() {
        updateBubble(visible, pendingText, true, pendingData);
    }

    private void onHideRequested() {
        this.hide();
    }

    // Places the bubble next to the ball, on the side facing the screen centre
    public final void placeBubble(String text) {
        // parentRight holds the ball's width, so x + parentRight is the ball's right edge.
        // Portrait example with a 1080px screen, a 150px ball and an 870px cap: a ball at x=100
        // puts the bubble at 250, and a ball at x=700 puts it at 1080-870-150=60. At exactly x=540
        // neither test passes and the previous x and y stay.
        int x = ballWindow.getBallX();
        int y = ballWindow.getBallY();
        int parentRight = ballWindow.getBallWidth();
        int maxWidth;

        if (DeviceUtil.isPortrait()) {
            maxWidth = DensityUtil.dpToPx(context, 290);
            bubbleView.setMaxWidth(maxWidth);
            // setMaxWidth runs first so the text wraps within the cap; measureWidth then returns
            // that same cap.
            maxWidth = bubbleView.measureWidth(text);

            if (isLeftHalf(x)) {
                layoutParams.x = (x + parentRight);
                layoutParams.y = (y);
            } else if (isRightHalfX(x)) {
                layoutParams.x = (DeviceUtil.getScreenWidth(context) - maxWidth - parentRight);
                layoutParams.y = (y);
            }

        } else if (DeviceUtil.isLandscape()) {
            maxWidth = DensityUtil.dpToPx(context, 275);
            bubbleView.setMaxWidth(maxWidth);
            maxWidth = bubbleView.measureWidth(text);
            if (isLeftHalf(x)) {
                layoutParams.x = (x + parentRight);
                layoutParams.y = (y);
            } else if (isRightHalf(x, y)) {
                // In landscape the bubble ends at the ball's left edge instead of at the screen's
                // right edge.
                layoutParams.x = (x - maxWidth);
                layoutParams.y = (y);
            }
        }
    }

    public FloatingBallWindow getBallWindow() {
        return ballWindow;
    }

    public void hide() {
        if (bubbleView != null) {
            bubbleView.hide();
        }
    }

    public final void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // Both dimensions wrap the content, so the window takes the bubble's measured size.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Not focusable, so the overlay never takes key input focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Apps must use TYPE_APPLICATION_OVERLAY from API 26; older versions use
        // TYPE_SYSTEM_ALERT.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // With START|TOP gravity, x and y are offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
    }

    public final void createBubbleView() {
        bubbleView = new SoundEffectBubbleView(context);
    }

    public final void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
    }

    public final boolean isTopLeft(int x, int y) {
        return (y < DeviceUtil.getScreenHeight(context) / 2) && (x < DeviceUtil.getScreenWidth(context) / 2);
    }

    public final boolean isRightHalf(int x, int y) {
        // For any on-screen y the first test holds, so in practice this reduces to x >= width/2.
        // With a 2000px width, x=1000 counts as the right half.
        return (y < DeviceUtil.getScreenHeight(context)) && (x >= DeviceUtil.getScreenWidth(context) / 2);
    }

    public final boolean isLeftHalf(int x) {
        return x < DeviceUtil.getScreenWidth(context) / 2;
    }

    public final boolean isRightHalfX(int x) {
        // Strictly greater than half, so with a 1080px width a ball at x=540 fails both this test
        // and isLeftHalf.
        return x > DeviceUtil.getScreenWidth(context) / 2;
    }

    public boolean isShowing() {
        // Reports the view's own visibility, not whether it is attached.
        return bubbleView != null && bubbleView.getVisibility() == View.VISIBLE;
    }

    public void resetBubble() {
        hide();
        // The bubble reappears only if the view is attached and the last saved state was active.
        updateBubble(visible, pendingText, true, pendingData);
    }

    public void removeBubble() {
        // The guard keeps removeView from running on a view that was never added. Resetting the
        // flag makes the next show add the view again.
        if (attached) {
            hide();

            windowManager.removeView(bubbleView);
            attached = false;
        }
    }

    /**
     * A null menu window is ignored and any previous one is kept.
     */
    public void setMenuWindow(FloatingWindow menuWindow) {
        if (menuWindow == null) {
            return;
        }

        this.menuWindow = menuWindow;
        this.menuWindow.addListener(position -> onPositionChanged(position));
    }

    /**
     * A null ball window is ignored; show() does nothing until a ball window is set. Animation end
     * re-applies pending state, and scrolling hides the bubble.
     */
    public void setBallWindow(FloatingBallWindow ballWindow) {
        if (ballWindow == null) {
            return;
        }

        this.ballWindow = ballWindow;

        this.ballWindow.setOnAnimEndListener(() -> updatePending());
        this.ballWindow.addScrollListener(() -> onHideRequested());
    }

    public void show(AvatarConfig config) {
        if (ballWindow == null) {
            return;
        }

        // WindowManager.addView throws IllegalStateException for a view that is already added. The
        // catch also covers that exception type thrown from updateBubble.
        try {
            // Attach the view once and keep it hidden until it has been positioned
            if (!attached) {
                // A view that has a window token while unflagged is still in a window, so it is
                // removed first.
                if (bubbleView.getWindowToken() != null) {
                    windowManager.removeView(bubbleView);
                }
                windowManager.addView(bubbleView, layoutParams);
                // Binds a default config to the RIGHT side and hides the view at once, so the view
                // is attached but not visible.
                bubbleView.showEffect(new AvatarConfig(), BubbleSide.RIGHT);
                bubbleView.hide();
                attached = true;
            }

            // force is false here, so the attached check in updateBubble never returns early.
            updateBubble(config.isSoundEffectShow(), config.getSoundEffectContent(), false, config);
        } catch (IllegalStateException e) {
            Logger.instance.warn("SoundEffectBubbleWindow", "SoundEffectBubbleWindow has already been added to the window manager");
        }
    }

    /**
     * Requires the view to be attached before updateViewLayout; show ensures this, and forced
     * calls on an unattached view return early.
     */
    public final void updateBubble(boolean isActive, String text, boolean force, AvatarConfig config) {
        // The flag and config are saved before any early return, so later forced re-applies use
        // the latest values.
        visible = isActive;

        pendingData = config;

        if (force && !attached) {
            return;
        }

        // While the menu window is showing, the bubble is never placed, and an active bubble
        // is hidden.
        if (menuWindow != null && menuWindow.isShowing()) {
            if (isActive) {
                hide();
            }

            return;
        }

        if (!isActive) {
            hide();
            return;
        }

        // The text is saved only past the menu and inactive checks, so a hidden request keeps the
        // previous text.
        pendingText = text;
        placeBubble(text);

        windowManager.updateViewLayout(bubbleView, layoutParams);

        int parentLeft = ballWindow.getBallX();

        // Defaults to LEFT, which also covers the lower-left ball and the midline case, where
        // placeBubble sets no position.
        BubbleSide side = BubbleSide.LEFT;

        // In portrait, RIGHT requires x > width/2. In landscape it requires x >= width/2, because
        // isTopLeft is then false and isRightHalf is true.
        if (DeviceUtil.isPortrait()) {
            if (!isLeftHalf(parentLeft) && isRightHalfX(parentLeft)) {
                side = BubbleSide.RIGHT;
            }
        } else {
            int y = ballWindow.getBallY();
            if (!isTopLeft(parentLeft, y) && isRightHalf(parentLeft, y)) {
                side = BubbleSide.RIGHT;
            }
        }

        // A zero position means no placement was computed for the ball
        if (layoutParams.x == 0 && layoutParams.y == 0) {
            // This also covers the first update before any placement, since the new layout params
            // start at 0,0.
            bubbleView.hide();
        } else {
            bubbleView.showEffect(config, side);
        }
    }

    public final Context context;
    public SoundEffectBubbleView bubbleView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public FloatingWindow menuWindow;
    public FloatingBallWindow ballWindow;

    /**
     * attached tracks whether bubbleView is in the window manager; visible is the last requested
     * active flag.
     */
    public boolean attached = false;
    public boolean visible = false;

    public String pendingText;

    public AvatarConfig pendingData;
}
