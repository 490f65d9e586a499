/*
 * Runs a render loop on its own thread, with an EGL surface built over a SurfaceTexture. Each pass
 * clears signaled, drains queued runnables, draws through the Renderer and swaps buffers. It then
 * waits on lock while paused or in when-dirty mode, and finally sleeps so a pass lasts at least 16
 * ms. Other threads act on it by queueing runnables, which run here with the EGL context current,
 * or by calling signalLock. EGL setup happens in run(); if it fails, the thread ends before its
 * first pass.
 */
package app.glview.render;

import android.graphics.SurfaceTexture;
import android.util.Log;

import app.glview.egl.EglCore;
import app.glview.egl.EglSurface;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class RenderThread extends Thread {

    public static final Companion Companion = new Companion();

    /**
     * Any thread adds to this queue; only the loop drains it, at the start of each pass.
     */
    public final RunOnDrawQueue runOnDrawQueue;

    /**
     * Monitor shared by waitForSignal and signalLock.
     */
    public final Object lock;
    public int renderMode;
    public Renderer renderer;
    public EglCore eglCore;
    public EglSurface eglSurface;
    public boolean paused;
    public boolean running;
    /** Set by signalLock; a loop pass clears it when it begins, so a signal sent before its wait is kept. */
    public volatile boolean signaled;

    /**
     * Start time of the current pass, used to size the sleep at its end.
     */
    public long lastFrameTime;

    public SurfaceTexture surfaceTexture;

    public RenderThread(SurfaceTexture surfaceTexture, Renderer renderer) {
        this.surfaceTexture = surfaceTexture;
        this.renderer = renderer;
        this.runOnDrawQueue = new RunOnDrawQueue();
        this.running = true;
        this.lock = new Object();
        renderMode = GLTextureView.RENDERMODE_CONTINUOUSLY;
    }

    public final void queueRunnable(Runnable runnable, boolean keep) {
        runOnDrawQueue.enqueue(runnable, keep);
    }

    public final void requestDestroy(int activityVersion, final boolean pause) {
        // Queued with keep true so pruneRunOnDraw cannot drop it.
        queueRunnable(new Runnable() {
            @Override
            public final void run() {
                Log.i("GLESTVThreadV2", "release + activityVersion:" + activityVersion + " ,sActivityVersio:" + Cocos2dxHelper.sActivityVersion);
                if (activityVersion < Cocos2dxHelper.sActivityVersion) {
                    // 忽略之前的onDestroy
                    return;
                }
                Log.i("GLESTVThreadV2", "onDestroy");
                // Sets signaled during this pass's drain, so the wait at the end of the same pass
                // returns at once; with pause set, the loop blocks on the following pass.
                signalLock();
                Renderer renderer = RenderThread.this.renderer;
                if (renderer != null) {
                    renderer.onDestroy();
                }
                // This also nulls renderer, so later passes neither draw nor swap until setSurface
                // supplies new ones.
                releaseEgl();
                if (pause) {
                    pauseRenderer();
                }
            }
        }, true);
        // A paused loop waits for a signal before it drains the queue again, so it is woken to run
        // the destroy now.
        wakeRenderer();
    }

    /**
     * Meant to run on this thread through SetSurfaceTask, because initEgl makes the new surface
     * current on the calling thread. An existing EglCore is reused.
     */
    public final void setSurface(SurfaceTexture surfaceTexture, Renderer renderer) {
        releaseSurface();
        eglSurface = null;
        this.surfaceTexture = surfaceTexture;
        this.renderer = renderer;
        initEgl();
    }

    public final void pruneRunOnDraw() {
        runOnDrawQueue.prune();
    }

    /**
     * Releases the surface before the core. Because eglCore ends up null, the next initEgl creates
     * a fresh core.
     */
    public final void releaseEgl() {
        EglSurface eglSurface = this.eglSurface;
        if (eglSurface != null) {
            eglSurface.release();
        }
        EglCore eglCore = this.eglCore;
        if (eglCore != null) {
            eglCore.release();
        }
        this.eglSurface = null;
        this.eglCore = null;
        surfaceTexture = null;
        renderer = null;
    }

    public final boolean initEgl() {
        try {
            if (eglCore == null) {
                // FLAG_TRY_GLES3 asks EglCore to try a GLES3 context first.
                eglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
            }

            EglSurface eglSurface = new EglSurface(eglCore, surfaceTexture);
            eglSurface.makeCurrent();
            this.eglSurface = eglSurface;
            return true;
        } catch (Exception e) {
            Log.e("GLESTVThreadV2", "init error " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Calls renderer.onPause on whichever thread calls this; the loop blocks at the end of its
     * current pass.
     */
    public final void pauseRenderer() {
        if (renderer != null) {
            renderer.onPause();
        }
        paused = true;
        Log.i("GLESTVThreadV2", "onPause");
    }

    public final void resumeRenderer() {
        Renderer renderer = this.renderer;
        if (renderer != null) {
            renderer.onResume();
        }
        paused = false;
        // paused is cleared before the signal, so the woken loop does not wait again on its next
        // pass.
        wakeRenderer();
    }

    public final void queueSurfaceChanged(int width, int height) {
        // Queued with keep false, so pruning may drop a pending resize.
        runOnDrawQueue.enqueue(new Runnable() {
            @Override
            public final void run() {
                Renderer renderer = RenderThread.this.renderer;
                if (renderer != null) {
                    renderer.onSurfaceChanged(width, height);
                }
            }
        }, false);
    }

    public final void waitForSignal() {
        synchronized (lock) {
            try {
                // Checking signaled under the lock keeps a signal sent after the pass started from
                // being lost. A single wait suffices, because any early return simply runs one
                // more pass.
                if (!signaled) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void signalLock() {
        synchronized (lock) {
            // signaled is set before notifyAll and under the same lock that waitForSignal checks
            // it with.
            signaled = true;
            lock.notifyAll();
        }
        Log.i("GLESTVThreadV2", "releaseLock");
    }

    public final void releaseSurface() {
        EglSurface eglSurface = this.eglSurface;
        if (eglSurface != null) {
            eglSurface.release();
        }
        this.eglSurface = null;
    }

    public final void wakeRenderer() {
        signalLock();
    }

    public final void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public void run() {
        Log.i("GLESTVThreadV2", "start run.");
        // Binds EGL to the constructor's surface. On failure, any core already made is released
        // and the thread exits without draining its queue.
        if (!initEgl()) {
            releaseEgl();
            Log.e("GLESTVThreadV2", "init error return");
            return;
        }
        while (running) {
            lastFrameTime = System.currentTimeMillis();
            // Cleared before the drain, so signals arriving during the drain or draw still cut the
            // coming wait short.
            signaled = false;
            runOnDrawQueue.drain();
            if (renderer != null) {
                renderer.onDrawFrame();
            }
            EglSurface eglSurface = this.eglSurface;
            if (eglSurface != null) {
                eglSurface.swapBuffers();
            }
            if (paused) {
                waitForSignal();
            } else if (renderMode == GLTextureView.RENDERMODE_WHEN_DIRTY) {
                waitForSignal();
            }
            // For example, a 5 ms pass sleeps 11 ms and a 20 ms pass sleeps 0. Time spent waiting
            // counts toward costTime, so a pass that waited long does not sleep.
            long targetCost = 16;
            long costTime = System.currentTimeMillis() - lastFrameTime;
            try {
                Thread.sleep(Math.max(0, targetCost - costTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("GLESTVThreadV2", "end run.");
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
