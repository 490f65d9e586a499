/*
 * A TextureView that drives one static RenderThread, shared by every instance. When a surface
 * becomes available and a renderer has been set, the view either creates and starts the shared
 * thread on that surface or queues a task that rebinds the existing thread to it. In both cases it
 * then queues a surface-created callback. Pause, resume, destroy, resize, release and render
 * requests are forwarded to the shared thread and do nothing while no thread exists. setRenderer
 * must be called before the surface becomes available; otherwise no thread is started.
 */
package app.glview.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
  private static final String TAG = "BaseGLTextureView";
  public static final int RENDERMODE_WHEN_DIRTY = 0;
  public static final int RENDERMODE_CONTINUOUSLY = 1;
  /**
   * Static, so all views share this one thread; it is assigned only when the first renderer-backed
   * surface appears.
   */
  private static RenderThread shareGLThread;
  public static final Companion Companion = new Companion();
  /**
   * Passed to the thread only when the thread is created, so later setRenderMode calls change
   * requestRender's check but not how the running loop waits.
   */
  private int mRendererMode = RENDERMODE_CONTINUOUSLY;

  public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public GLTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public GLTextureView(Context context) {
    super(context);
    init();
  }

  private Renderer mRenderer;

  private void init() {
    setSurfaceTextureListener(this);
  }

  /**
   * The GL thread compares activityVersion with Cocos2dxHelper.sActivityVersion and ignores a
   * destroy from an older version.
   */
  public void onDestroy(int activityVersion, boolean pause) {
    if (shareGLThread != null) {
      shareGLThread.requestDestroy(activityVersion, pause);
    }
  }

  public void onPause() {
    if (shareGLThread != null) {
      shareGLThread.pauseRenderer();
    }
  }

  public void onResume() {
    if (shareGLThread != null) {
      shareGLThread.resumeRenderer();
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    Log.i(TAG, "onSurfaceTextureAvailable");
    if (mRenderer == null) {
      Log.i(TAG, "onSurfaceTextureAvailable mRender is null");
    }

    Renderer renderer = mRenderer;
    if (renderer != null) {
      // For the first surface, run() calls initEgl with this surface on the new thread.
      if (shareGLThread == null) {
        RenderThread glThread = new RenderThread(surface,
            renderer);
        glThread.setRenderMode(mRendererMode);
        glThread.start();

        shareGLThread = glThread;
      } else {
        // Rebind the shared GL thread to the new surface.
        Companion.runOnGlThread(new SetSurfaceTask(renderer, this,
            surface, width, height), false);
      }

      // Surface Created.
      Companion.runOnGlThread(new SurfaceCreatedTask(renderer, this,
          surface, width, height), false);
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    Log.i(TAG, "onSurfaceTextureDestroyed");
    surface.release();
    // Returning true tells the TextureView that no more rendering into this surface follows.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    if (shareGLThread != null) {
      // Queued, so the renderer sees the new size on the GL thread at the start of the next loop
      // pass.
      shareGLThread.queueSurfaceChanged(width, height);
    }
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  public void releaseSurface() {
    if (shareGLThread != null) {
      shareGLThread.releaseSurface();
    }
  }

  public final void requestRender() {
    // In continuous mode the loop does not wait between frames, so waking it would have no effect.
    if (mRendererMode != RENDERMODE_WHEN_DIRTY) {
      return;
    }
    if (shareGLThread != null) {
      shareGLThread.wakeRenderer();
    }
  }

  public final void setRenderMode(int renderMode) {
    this.mRendererMode = renderMode;
  }

  public final void setRenderer(Renderer renderer) {
    mRenderer = renderer;
  }

  public static final class Companion {
    /**
     * shouldKeep decides whether pruneQueue may later discard the runnable before it runs.
     */
    public final void runOnGlThread(Runnable runnable, boolean shouldKeep) {
      if (GLTextureView.Companion.getShareGLThread() == null) {
        Log.i(GLTextureView.TAG, "shareGLThread is null");
        return;
      }

      RenderThread thread = getShareGLThread();
      if (thread != null) {
        thread.queueRunnable(runnable, shouldKeep);
      }
    }

    public Companion() {
    }

    public final void pruneQueue() {
      if (GLTextureView.Companion.getShareGLThread() == null) {
        Log.i(GLTextureView.TAG, "shareGLThread is null");
      } else {
        RenderThread thread = getShareGLThread();
        if (thread != null) {
          thread.pruneRunOnDraw();
        }
      }
    }

    public final RenderThread getShareGLThread() {
      return GLTextureView.shareGLThread;
    }
  }
}
