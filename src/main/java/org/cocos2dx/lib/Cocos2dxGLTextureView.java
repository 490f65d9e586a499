/*
 * Hosts the Cocos2d-x renderer in a GLTextureView and forwards Android input and lifecycle events
 * to it. Touch, key, pause, resume and accelerometer events are each wrapped in a Runnable and
 * passed through queueEvent to the GL thread, where Cocos2dxRenderer handles them; size changes
 * alone call the renderer directly on the calling thread. setCocos2dxRenderer must run before
 * events arrive, since the handlers dereference mCocos2dxRenderer. While
 * mStopHandleTouchAndKeyEvents is set, new touches finish the active edit box instead of reaching
 * the game.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.glview.render.GLTextureView;
import app.log.Logger;

public class Cocos2dxGLTextureView extends GLTextureView {
    private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    private static final String TAG = Cocos2dxGLTextureView.class.getSimpleName();
    public Cocos2dxRenderer mCocos2dxRenderer = null;
    /**
     * When true, ACTION_DOWN and ACTION_POINTER_DOWN only call Cocos2dxEditBox.complete(); up,
     * move, cancel and key events are still forwarded.
     */
    private boolean mStopHandleTouchAndKeyEvents = false;

    public Cocos2dxGLTextureView(Context context) {
        super(context);
        initView();
    }

    public Cocos2dxGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Logs a one-line summary of the event: the action name, then each pointer's index, id and
     * integer coordinates, separated by semicolons.
     */
    private static void dumpMotionEvent(MotionEvent event) {
        final String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        // Masking drops the pointer index bits so the result can index names; for example, a
        // pointer-down on the second pointer (0x0105) gives 5, which is "POINTER_DOWN".
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // The shifted value is the pointer index, not the pointer id, even though it is
            // labelled pid.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount()) {
                sb.append(";");
            }
        }
        sb.append("]");
        Logger.INSTANCE.log(TAG, "" + sb);
    }

    private String getContentText() {
        return this.mCocos2dxRenderer.getContentText();
    }

    /**
     * Posts the sensor reading to the GL thread through the view registered in Cocos2dxHelper; if
     * no view is registered, the reading is dropped.
     */
    public static void queueAccelerometer(final float x, final float y, final float z, final long timestamp) {
        Cocos2dxGLTextureView view = Cocos2dxHelper.sCocos2DxGLTextureView;
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxAccelerometer.onSensorChanged(x, y, z, timestamp);
                }
            });
        }
    }

    public void initView() {
        // Lets the view take focus while in touch mode, which it needs in order to receive the key
        // events handled below.
        setFocusableInTouchMode(true);
        setOpaque(false);
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, KeyEvent event) {
        // The D-pad, Enter, Menu and media play/pause keys are sent to the renderer and consumed;
        // any other key falls through to the superclass.
        switch (pKeyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleKeyDown(pKeyCode);
                    }
                });
                return true;
            default:
                return super.onKeyDown(pKeyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleKeyUp(keyCode);
                    }
                });
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleOnPause();
            }
        });
    }

    @Override
    public void onResume() {
        // The renderer's resume handler is queued first, and the superclass resume runs after it
        // has been queued.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleOnResume();
            }
        });
        super.onResume();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        // isInEditMode is true inside layout tool previews, where no renderer is set. Otherwise
        // the new size goes straight to the renderer on the UI thread, not through queueEvent.
        if (!isInEditMode()) {
            this.mCocos2dxRenderer.setScreenWidthAndHeight(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer ids and coordinates are copied into fresh arrays because the Runnables run later
        // on the GL thread, after Android may have recycled the MotionEvent.
        final int[] ids = new int[event.getPointerCount()];
        final float[] xs = new float[event.getPointerCount()];
        final float[] ys = new float[event.getPointerCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (this.mStopHandleTouchAndKeyEvents) {
                    Cocos2dxEditBox.complete();
                    return true;
                }
                // ACTION_DOWN starts a gesture with a single pointer, so index 0 holds its id and
                // position.
                final int idDown = event.getPointerId(0);
                final float xDown = xs[0];
                final float yDown = ys[0];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleActionDown(idDown, xDown, yDown);
                    }
                });
                return true;
            case MotionEvent.ACTION_UP:
                final int idUp = event.getPointerId(0);
                final float xUp = xs[0];
                final float yUp = ys[0];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleActionUp(idUp, xUp, yUp);
                    }
                });
                return true;
            case MotionEvent.ACTION_MOVE:
                // Move and cancel report every pointer at once, so the whole snapshot arrays are
                // passed on.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleActionMove(ids, xs, ys);
                    }
                });
                return true;
            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleActionCancel(ids, xs, ys);
                    }
                });
                return true;
            // Outside touches and any unlisted action are consumed without reaching the renderer.
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (this.mStopHandleTouchAndKeyEvents) {
                    Cocos2dxEditBox.complete();
                    return true;
                }
                // The pointer index sits above ACTION_POINTER_INDEX_SHIFT; for action 0x0105 it is
                // 1, the second pointer, and that pointer's id can differ from its index.
                final int pointerDownIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int idPointerDown = event.getPointerId(pointerDownIndex);
                final float xPointerDown = event.getX(pointerDownIndex);
                final float yPointerDown = event.getY(pointerDownIndex);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleActionDown(idPointerDown, xPointerDown, yPointerDown);
                    }
                });
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Decoded the same way as pointer down; the lifted pointer is reported through
                // handleActionUp, just like a primary release.
                final int pointerUpIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int idPointerUp = event.getPointerId(pointerUpIndex);
                final float xPointerUp = event.getX(pointerUpIndex);
                final float yPointerUp = event.getY(pointerUpIndex);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLTextureView.this.mCocos2dxRenderer.handleActionUp(idPointerUp, xPointerUp, yPointerUp);
                    }
                });
                return true;
        }
    }

    public void queueEvent(Runnable r) {
        // Every event Runnable in this class goes through here to GLTextureView's GL thread.
        GLTextureView.Companion.runOnGlThread(r, false);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        // The same renderer object is both the target of the forwarded events and the
        // GLTextureView renderer.
        this.mCocos2dxRenderer = renderer;
        setRenderer(renderer);
    }

    public void setStopHandleTouchAndKeyEvents(boolean stopHandleTouchAndKeyEvents) {
        this.mStopHandleTouchAndKeyEvents = stopHandleTouchAndKeyEvents;
    }
}
