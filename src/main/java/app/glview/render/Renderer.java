/*
 * Callbacks the render thread invokes for drawing, surface and lifecycle events.
 */
package app.glview.render;

public interface Renderer {

  void onDrawFrame();

  void onSurfaceCreated();

  void onSurfaceChanged(int width, int height);

  void onPause();

  void onResume();

  void onDestroy();
}
