package app.glview.egl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * A window surface on a SurfaceTexture, drawn with an EglCore's context.
 */
public final class EglSurface {
    private final EglCore eglCore;
    private EGLSurface surface;

    public EglSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        this.eglCore = eglCore;
        surface = EGL14.eglCreateWindowSurface(eglCore.display, eglCore.config, surfaceTexture, new int[]{EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create a window surface");
        }
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglCore.display, surface, surface, eglCore.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(eglCore.display, surface);
    }

    public void release() {
        EGL14.eglDestroySurface(eglCore.display, surface);
        surface = EGL14.EGL_NO_SURFACE;
    }
}
