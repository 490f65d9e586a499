/*
 * A queued runnable that, on the GL thread, rebinds the shared RenderThread to a new
 * SurfaceTexture and renderer via setSurface. It looks the thread up when it runs rather than when
 * it is built, and does nothing if no thread exists. The existing EGL core is kept and only the
 * window surface is replaced.
 */
package app.glview.render;

import android.graphics.SurfaceTexture;

public final class SetSurfaceTask implements Runnable {

  public final Renderer renderer;
  public final GLTextureView view;
  public final SurfaceTexture surfaceTexture;
  public final int width;
  public final int height;

  @Override
  public final void run() {
    RenderThread thread = GLTextureView.Companion.getShareGLThread();

    if (thread != null) {
      thread.setSurface(surfaceTexture, renderer);
    }
  }

  public SetSurfaceTask(Renderer renderer, GLTextureView view,
      SurfaceTexture surfaceTexture, int width, int height) {
    this.renderer = renderer;
    this.view = view;
    this.surfaceTexture = surfaceTexture;
    this.width = width;
    this.height = height;
  }
}
