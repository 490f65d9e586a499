/*
 * Runs onSurfaceCreated and then onSurfaceChanged with the stored size, so the renderer gets a
 * size right after creation. Queued after SetSurfaceTask, it runs once the new surface is current.
 * GLTextureView builds it only with a non-null renderer.
 */
package app.glview.render;

import android.graphics.SurfaceTexture;

public final class SurfaceCreatedTask implements Runnable {

  public final Renderer renderer;
  public final GLTextureView view;
  public final SurfaceTexture surfaceTexture;
  public final int width;
  public final int height;

  @Override
  public final void run() {
    renderer.onSurfaceCreated();
    renderer.onSurfaceChanged(width, height);
  }

  public SurfaceCreatedTask(Renderer renderer, GLTextureView view,
      SurfaceTexture surfaceTexture, int width, int height) {
    this.renderer = renderer;
    this.view = view;
    this.surfaceTexture = surfaceTexture;
    this.width = width;
    this.height = height;
  }
}
