/*
 * Shows a draggable ball in its own overlay window through WindowManager. The ball fades to half
 * opacity two seconds after it goes idle and returns to full opacity on touch, drag or active
 * sound. A Builder fixes the start position and window flags, and construction creates the view,
 * window manager and layout params, but nothing appears until show(); most position, alpha, icon
 * and sound calls return early until then. Touches go from FloatingBallView.onTouchEvent into a
 * GestureDetector, which notifies listeners and moves the window, and on release the ball snaps to
 * an edge with a short animation. The shared layoutParams object is written by every move, fade
 * and show and then pushed with updateViewLayout, while WindowHandler delivers the delayed fade.
 */
package app.floating.window2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.example.ttchat_floating_ball.view.floating_ball.RippleView;

import app.avatar.model.AvatarInfo;
import app.bubble.callback.VoidCallback;
import app.floating.window.FloatingWindow;
import app.floatball.ImageDefaults;
import app.floatball.R;
import app.log.Logger;
import app.report.param.CloseParam;
import app.report.voiceball.BallShowEvent;
import app.support.AvatarLoader;
import app.support.device.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

public class FloatingBallWindow
{

    /**
     * Receives the delayed fade message and holds the window only through a WeakReference, so
     * queued messages do not keep a discarded window reachable.
     */
    static class WindowHandler extends Handler {
        private final WeakReference<FloatingBallWindow> windowRef;
        public WindowHandler(FloatingBallWindow window)
        {
            super();
            windowRef = new WeakReference<>(window);
        }

        /**
         * A null menu counts as not showing, so a null menu never blocks the fade.
         */
        private boolean isMenuShowing(FloatingWindow menuWindow)
        {
            if (null != menuWindow && menuWindow.isShowing())
            {
                return true;
            }
            return false;

        }

        @Override
        public void handleMessage(Message msg) {
            FloatingBallWindow window = windowRef.get();
            if (window == null) return;
            // Only the hideMessageId value triggers the fade; any other what is ignored.
            if (msg.what != window.hideMessageId) return;
            // The fade is skipped only when both hold. Channel sound on, with no menu or a
            // menu that is not showing, still lets the ball fade.
            if (isMenuShowing(window.menuWindow) && window.channelSoundOn)
                return;
            // A fade can be queued when the view leaves the window, and updateViewLayout throws
            // for a view that is not added, so the attached check must stay.
            if (window.ballView == null || !window.attached)
                return;
            // Half opacity is the idle look; updateActiveAlpha sets 1.0 again.
            window.layoutParams.alpha = 0.5f;
            window.windowManager.updateViewLayout(window.ballView, window.layoutParams);
        }
    }

    /**
     * One message id is used both to post the fade and to cancel it, by scheduleHide,
     * updateActiveAlpha, setChannelSound and remove.
     */
    private final int hideMessageId = 1;
    /**
     * Idle time in milliseconds before the fade message is delivered.
     */
    private final long hideDelayMillis = 2000;
    public static class Builder
    {
        private final Context context;
        private boolean fullScreenEnabled;
        private boolean passThroughTouch;
        private boolean keepAlive;
        private int initialX;
        private int initialY;
        private float alpha = 1.0f;
        private int widthSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int heightSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setFullScreenEnabled(boolean fullScreenEnabled)
        {
            this.fullScreenEnabled = fullScreenEnabled;
            return this;
        }

        public Builder setPassThroughTouch(boolean passThroughTouch)
        {
            this.passThroughTouch = passThroughTouch;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive)
        {
            this.keepAlive = keepAlive;
            return this;
        }

        /**
         * These values become both startX/startY and the mutable initialX/initialY. Both default
         * to 0, so a builder without this call starts the ball at the top-left corner, because
         * only -1/-1 selects the orientation default in show().
         */
        public Builder setInitialPosition(int initialX,int initialY)
        {
            this.initialX = initialX;
            this.initialY = initialY;
            return this;
        }

        public FloatingBallWindow build()
        {
            return new FloatingBallWindow(this);
        }

    }

    /**
     * 获取横屏时悬浮球的默认坐标
     *
     * @param context 上下文
     * @return 坐标（0：横坐标，1：纵坐标）
     */
    public static int[] getDockedPosition(Context context) {
        // The cast truncates, so a screen width of 2340 gives x = 1638 with y = 0 at the top edge.
        return new int[]{(int)(DeviceUtil.getScreenWidth(context) * 0.7), 0};
    }

    /**
     * x is the full screen width, which puts the ball at the right edge; a 1080 by 2340 screen
     * gives (1080, 819).
     */
    public static int[] getDefaultPosition(Context context) {
        return new int[]{ DeviceUtil.getScreenWidth(context), (int)(DeviceUtil.getScreenHeight(context) * 0.35)};
    }

    /**
     * While true, scheduleHide posts nothing. The handler also skips a queued fade if a menu is
     * showing. Only setChannelSound changes this flag.
     */
    private boolean channelSoundOn = false;

    /**
     * Both getters return window offsets from layoutParams, and 0 when not attached, so an
     * unattached ball reads the same as one at the origin.
     */
    public int getBallY() {
        if (!attached) return 0;

        return ballView.getBallY();
    }

    public int getBallX() {
        if (!attached) return 0;


        return ballView.getBallX();
    }

    /**
     * Built from getLocationOnScreen and the measured size, so it reflects the view only after it
     * has been laid out in its window.
     */
    public Rect getBallRect()
    {
        return ballView.getBallRect();
    }

    /**
     * clampToScreen uses this width as the horizontal margin and, in landscape, also as the
     * vertical one.
     */
    public int getBallWidth() {
        if (!attached) return 0;
        return ballView.getWidth();
    }

    private WindowHandler createHandler()
    {
        return new WindowHandler(this);
    }

    /**
     * GONE hides the view but leaves it added, so attached stays true and a later show() only
     * makes it visible again without adding it.
     */
    public void hide()
    {
        Logger.instance.info(tag,"hide");
        if (!attached)
        {
            return;
        }

        ballView.setVisibility(View.GONE);
    }


    private final Context context;
    private final boolean fullScreenEnabled;
    private final boolean passThroughTouch;
    private final boolean keepAlive;
    /**
     * startX/startY keep the builder position, while initialX/initialY hold where the next show()
     * places the ball and are rewritten by remove(), updatePosition and resetPosition.
     */
    private final int startX;
    private final int startY;
    private int initialY;
    private int initialX;
    private int heightSpec;
    private int widthSpec;
    private float alpha;
    /**
     * Handler() binds to the Looper of the constructing thread, so the window must be built on a
     * thread that has a Looper.
     */
    private WindowHandler handler = createHandler();
    /**
     * Each registered entry is called on every scroll step in insertion order; a listener added
     * twice runs twice.
     */
    public List<VoidCallback> scrollListeners = new ArrayList<>();
    private FloatingBallView ballView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private VoidCallback tapListener;
    /**
     * Kept so setIcon can cancel an unfinished load before starting another.
     */
    private Future<Drawable> iconFuture;

    String tag = "FloatingBallWindow";
    private VoidCallback upListener;
    private VoidCallback outsideTouchListener;
    private VoidCallback animEndListener;

    /**
     * context is assigned before createBallView because the view's gestureDetector field
     * initializer reads it. layoutParams is created last and is not used until show().
     */
    private FloatingBallWindow(Builder builder)
    {
        context = builder.context;
        fullScreenEnabled = builder.fullScreenEnabled;
        passThroughTouch = builder.passThroughTouch;
        keepAlive = builder.keepAlive;
        startX = builder.initialX;
        startY = builder.initialY;
        alpha = builder.alpha;
        heightSpec = builder.heightSpec;
        widthSpec = builder.widthSpec;
        initialX = startX;
        initialY = startY;
        createBallView();
        initWindowManager();
        createLayoutParams();
    }

    public void clearListeners()
    {
        scrollListeners.clear();
    }

    /**
     * rawX/rawY are the last screen coordinates from onTouchEvent; touchDownX/Y is the press
     * offset inside the view from onDown. clampToScreen subtracts one from the other so the ball
     * keeps the same spot under the finger.
     */
    private float rawX, rawY;
    private float touchDownX, touchDownY;

    public void setOnAnimEndListener(VoidCallback listener)
    {
        this.animEndListener = listener;
    }
    public void setOnTapListener(VoidCallback listener)
    {
        this.tapListener = listener;
    }
    public void setOnUpListener(VoidCallback listener)
    {
        this.upListener = listener;
    }
    public void setOnOutsideTouchListener(VoidCallback listener)
    {
        this.outsideTouchListener = listener;
    }

    // -1/-1 は表示時に既定位置を使う印
    private void resetPosition()
    {
        initialX = -1;
        initialY = -1;
    }
    /**
     * True only when both values are -1 together.
     */
    private boolean fixedToDefault()
    {
        return initialX == -1 && initialY == -1;
    }
    /**
     * Inner class, so it reads and writes the outer window's layoutParams, windowManager,
     * listeners and touch fields directly.
     */
    public class FloatingBallView extends FrameLayout
    {

        private final RippleView ripple;
        private final AppCompatImageView icon;
        private final RelativeLayout container;

        public FloatingBallView(Context context)
        {
            super(context);
            View ballView = LayoutInflater.from(context).inflate(R.layout.floating_ball_view,null);
            if (ballView.getParent() != null && ballView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup)ballView.getParent()).removeView(ballView);
            }

            // The findViewById lookups run on this FrameLayout after the inflated layout is added,
            // so they search inside that layout.
            this.addView(ballView);
            ripple = findViewById(R.id.ripple_view);
            icon = findViewById(R.id.ball_icon);
            container = findViewById(R.id.ball_container);
        }

        /**
         * These are window offsets from layoutParams, not the view's position within its parent.
         */
        public int getBallX()
        {
            return layoutParams.x;
        }

        public int getBallY()
        {
            return layoutParams.y;
        }

        public Rect getBallRect()
        {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int[] position = new int[2];
            getLocationOnScreen(position);
            return new Rect(position[0],position[1],position[0] + width,position[1] + height);
        }

        public void hideRipple()
        {
            // Only a VISIBLE ripple is changed to INVISIBLE.
            if (ripple.getVisibility() == VISIBLE)
            {
                ripple.setVisibility(INVISIBLE);
            }
        }

        /**
         * Only an INVISIBLE ripple is revealed; a GONE ripple stays GONE, though its color still
         * changes.
         */
        public void setRippleColor(int color)
        {
            ripple.setColor(color);
            if (ripple.getVisibility() == INVISIBLE)
            {
                ripple.setVisibility(VISIBLE);
            }
        }


        /**
         * Field initializer that runs during construction after super(), using the outer window's
         * context.
         */
        private GestureDetector gestureDetector = new GestureDetector(FloatingBallWindow.this.context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                // Stores the press offset that clampToScreen needs for every later scroll of the
                // same gesture.
                recordTouchDown(e);
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (VoidCallback scrollListener : scrollListeners)
                {
                    scrollListener.call();
                }

                Logger.instance.debug("FloatingBallWindow", "activeState from onScroll");
                // updateActiveAlpha also cancels any pending fade, so the ball stays opaque while
                // dragged.
                updateActiveAlpha();
                // Relies on rawX/rawY, which onTouchEvent sets before the detector delivers this
                // callback.
                clampToScreen();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                if (tapListener != null)
                {
                    tapListener.call();
                }

                Logger.instance.debug("FloatingBallWindow", "inactiveState from onSingleTapUp");
                // A tap restarts the two-second fade.
                scheduleHide();
                return super.onSingleTapUp(e);
            }
        });

        private void recordTouchDown(MotionEvent event) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }

        /**
         * Example: finger at raw (500, 900), pressed 40 by 30 into the view, gives (460, 870).
         * Negative results become 0. x is capped at screen width minus ball width. y is capped at
         * the full screen height in portrait and at the height minus ball width otherwise.
         */
        private void clampToScreen()
        {
            float x = Math.max(rawX - touchDownX, 0);
            float y = Math.max(rawY - touchDownY, 0);
            float maxX = DeviceUtil.getScreenWidth(context) - getBallWidth();
            float maxY = DeviceUtil.isPortrait()? DeviceUtil.getScreenHeight(context) : DeviceUtil.getScreenHeight(context) - getBallWidth();
            moveTo(Math.min(x,maxX) , Math.min(y,maxY));
        }
        /**
         * Float values are truncated to int; nothing happens unless attached.
         */
        private void moveTo(float offsetX,float offsetY) {
            if (!attached) return;
            layoutParams.x = (int)offsetX;
            layoutParams.y = (int)offsetY;
            windowManager.updateViewLayout(ballView, layoutParams);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Recorded before the detector runs because onScroll's clamp reads them.
            rawX = event.getRawX();
            rawY = event.getRawY();
            gestureDetector.onTouchEvent(event);
            // On release the ball snaps, the fade restarts, and then upListener runs. A tap
            // reaches this branch after onSingleTapUp, so it schedules the fade twice.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                snapToNearestEdge();
                Logger.instance.debug("FloatingBallWindow", "inactiveState from ACTION_UP");
                scheduleHide();
                if (upListener != null)
                {
                    upListener.call();
                }
            }
            else if (MotionEvent.ACTION_OUTSIDE == event.getAction())
            {
                if (outsideTouchListener!= null)
                {
                    outsideTouchListener.call();
                }
            }

            return super.onTouchEvent(event);
        }

        /**
         * The local destinationX holds the value before the snap, and animateTo uses it as the
         * start. In portrait, x becomes 0 or the screen width, depending on which half the finger
         * left; a 1080 width with rawX 600 gives 1080. In landscape, y becomes 0 and x is kept.
         */
        private void snapToNearestEdge()
        {
            float destinationX = layoutParams.x;
            if (DeviceUtil.isPortrait())
            {
                destinationX = layoutParams.x;
                if (rawX <= DeviceUtil.getScreenWidth(context) / 2f)
                {
                    layoutParams.x = 0;
                }
                else
                {
                    layoutParams.x = DeviceUtil.getScreenWidth(context);
                }
            }
            else if (DeviceUtil.isLandscape())
            {
                destinationX = layoutParams.y;
                layoutParams.y = 0;
            }
            animateTo(destinationX);
        }

        /**
         * Runs for 200 ms from the pre-snap value to the value already written into layoutParams.
         * Each frame calls onAnimationUpdate, which writes the value back through moveTo.
         */
        private void animateTo(float destinationX)
        {
            ValueAnimator animator = new ValueAnimator();
            if (DeviceUtil.isPortrait())
            {
                animator.setFloatValues(destinationX,layoutParams.x);
            }
            else
            {
                animator.setFloatValues(destinationX, layoutParams.y);
            }
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (animEndListener != null)
                    {
                        animEndListener.call();
                    }
                }
            });
            animator.addUpdateListener(animation -> onAnimationUpdate(animation));
            animator.start();
        }

        private void onAnimationUpdate(ValueAnimator animation) {
            // Portrait animates x and keeps y; landscape animates y and keeps x. In any other
            // orientation, frames change nothing.
            if (DeviceUtil.isPortrait())
            {
                moveTo((Float)animation.getAnimatedValue(), layoutParams.y);
            }
            else if (DeviceUtil.isLandscape())
            {
                float destinationY = (Float)animation.getAnimatedValue();
                moveTo(layoutParams.x, destinationY);
            }
        }

        @Override
        public void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            Logger.instance.info(tag,"onVisibilityChanged changedView =" + changedView + " visibility = " + visibility);
        }

        @Override
        public void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            Logger.instance.info(tag,"onWindowVisibilityChanged visibility = " + visibility);
        }
    }

    /**
     * The attach listener only logs; show() and remove() keep the attached field themselves.
     */
    private void createBallView()
    {
        ballView = new FloatingBallView(context);
        ballView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                Logger.instance.info(tag,"Attached");
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                Logger.instance.info(tag,"Detached");
            }
        });
    }


    private void createLayoutParams()
    {
        layoutParams = new WindowManager.LayoutParams();
        // By default the window takes no focus, lets touches outside it reach windows behind, and
        // reports outside taps. passThroughTouch clears the first two and keeps only the
        // outside-touch reporting.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        if (passThroughTouch)
        {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Any spec other than WRAP_CONTENT becomes MATCH_PARENT, so no fixed pixel size is kept.
        if (heightSpec != WindowManager.LayoutParams.WRAP_CONTENT)
        {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (widthSpec != WindowManager.LayoutParams.WRAP_CONTENT)
        {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        }

        // TOP|START makes x and y offsets from the top-left corner, which the clamp, snap and
        // default positions assume.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.format = PixelFormat.RGBA_8888;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_SYSTEM_ALERT. Both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.dimAmount = 0.0f;
        layoutParams.alpha = alpha;

    }

    private void initWindowManager()
    {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    private FloatingWindow menuWindow;

    /**
     * The stored position always changes, so the next show() uses it. If attached, the ball also
     * moves at once. Only ORIENTATION_LANDSCAPE selects the docked spot; every other value,
     * including undefined, selects the default.
     */
    public void updatePosition(int orientation)
    {
        if (Configuration.ORIENTATION_LANDSCAPE == orientation)
        {
            int[] dockedPosition = getDockedPosition(context);
            initialX = dockedPosition[0];
            initialY = dockedPosition[1];
        } else {
            int[] defaultPosition = getDefaultPosition(context);
            initialX = defaultPosition[0];
            initialY = defaultPosition[1];
        }

        if (!attached) return;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation)
        {
            int[] dockedPosition = getDockedPosition(context);
            layoutParams.x = dockedPosition[0];
            layoutParams.y = dockedPosition[1];
        } else {
            int[] defaultPosition = getDefaultPosition(context);
            layoutParams.x = defaultPosition[0];
            layoutParams.y = defaultPosition[1];
        }
        windowManager.updateViewLayout(ballView,layoutParams);
    }

    private boolean attached;
    /**
     * The pending fade is cancelled even when not attached. When attached, keepLocation true makes
     * the next show() reappear at the current spot; false stores -1/-1 so show() picks the
     * orientation default.
     */
    public void remove(boolean keepLocation)
    {
        Logger.instance.info(tag,"remove");
        handler.removeMessages(hideMessageId);
        if (attached)
        {
            windowManager.removeView(ballView);
            attached = false;
            if (keepLocation)
            {
                initialX = layoutParams.x;
                initialY = layoutParams.y;
            }
            else
            {
                resetPosition();
            }
        }

    }

    /**
     * Visibility is restored first to undo hide(). The view is added only when not attached, so
     * repeated calls do not add it twice, yet every call sets full opacity, restarts the fade and
     * posts both events.
     */
    public void show()
    {
        Logger.instance.info(tag,"show");
        ballView.setVisibility(View.VISIBLE);

        if (!attached)
        {
            // -1/-1 picks the docked spot in landscape and the default spot otherwise; any other
            // stored values, including the builder's, are used as given.
            if (fixedToDefault())
            {
                if (DeviceUtil.isLandscape())
                {
                    int[] dockedPosition = getDockedPosition(context);
                    layoutParams.x = dockedPosition[0];
                    layoutParams.y = dockedPosition[1];
                }
                else
                {
                    int[] defaultPosition = getDefaultPosition(context);
                    layoutParams.x = defaultPosition[0];
                    layoutParams.y = defaultPosition[1];
                }
            }
            else
            {
                layoutParams.x = initialX;
                layoutParams.y = initialY;
            }
            windowManager.addView(ballView,layoutParams);
            attached = true;
        }

        updateActiveAlpha();
        scheduleHide();

        EventBus.getDefault().post(new BallShowEvent());
        EventBus.getDefault().post(new CloseParam());
    }

    /**
     * Cancelling the queued fade before setting 1.0 stops an older message from dimming the ball
     * right after.
     */
    private void updateActiveAlpha()
    {
        if (!attached) return;
        if (ballView == null) return;
        handler.removeMessages(hideMessageId);
        layoutParams.alpha = 1.0f;
        windowManager.updateViewLayout(ballView,layoutParams);
    }

    public void addScrollListener(VoidCallback listener)
    {
        if (null == listener)
        {
            return;
        }
        scrollListeners.add(listener);
    }

    /**
     * Does nothing when not attached; true makes the ball opaque and false starts the fade
     * countdown.
     */
    public void setActive(boolean isActive)
    {
        if (!attached) return;
        if (isActive)
        {
            Logger.instance.debug("FloatingBallWindow", "activeState from setActive");
            updateActiveAlpha();
        }
        else
        {
            Logger.instance.debug("FloatingBallWindow", "inactiveState from setActive");
            scheduleHide();
        }
    }

    /**
     * Earlier pending fades are not removed, so when several are queued the first one sets the
     * timing.
     */
    private void scheduleHide() {
        if (!attached) return;
        if (channelSoundOn) return;
        Message message = new Message();
        message.what = hideMessageId;
        handler.sendMessageDelayed(message,hideDelayMillis);
    }

    /**
     * Ignored while not attached, so no icon is kept for a later show(). cancel(false) does not
     * interrupt a load already running. A null or empty URL shows the default icon; otherwise the
     * loader applies the cache keys, circle crop and placeholder color and its future is stored.
     */
    public void setIcon(app.avatar.model.AvatarInfo info)
    {
        if (!attached) return;
        if (iconFuture != null && !iconFuture.isDone())
        {
            iconFuture.cancel(false);
        }

        String avatarUrl = info.getUrl();
        if (avatarUrl == null || avatarUrl.isEmpty())
        {
            if (iconFuture != null && !iconFuture.isDone())
            {
                iconFuture.cancel(false);
            }
            ballView.icon.setImageResource(ImageDefaults.defaultIcon);
        }
        else
        {

            Integer placeholderColor = info.getColor();

            iconFuture = AvatarLoader.request(avatarUrl).setCacheKeys(info.getKey(), info.getPrevKey()).enableCircleCrop().setTransform(1.0f,placeholderColor).into(ballView.icon);

        }


    }

    /**
     * Only WindowHandler reads this, to decide whether a queued fade is skipped.
     */
    public void setMenuWindow(FloatingWindow menuWindow)
    {
        this.menuWindow = menuWindow;
    }

    /**
     * channelSoundOn is set before updateActiveAlpha and cleared before scheduleHide, because
     * scheduleHide returns early while it is true. A ripple shows only for channel sound; a showing
     * bubble alone keeps the ball opaque without a ripple.
     */
    public void setChannelSound(boolean hasSound, boolean bubbleShowing, int color)
    {
        if (!attached)
        {
            return;
        }

        // Example: (false, true, c) keeps the ball opaque with the ripple hidden and no fade;
        // (false, false, c) hides the ripple and fades after two seconds.
        if (hasSound || bubbleShowing)
        {
            channelSoundOn = true;
            Logger.instance.debug("FloatingBallWindow", "activeState from setChannelSound");
            updateActiveAlpha();
            handler.removeMessages(hideMessageId);
            if (hasSound)
            {
                ballView.setRippleColor(color);
            }
            else
            {
                ballView.hideRipple();
            }
        }
        else
        {
            channelSoundOn = false;
            Logger.instance.debug("FloatingBallWindow", "inactiveState from setChannelSound");
            scheduleHide();
            ballView.hideRipple();

        }
    }
}
