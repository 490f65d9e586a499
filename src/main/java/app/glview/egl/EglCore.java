/*
 * Sets up EGL on the default display with an 8-bit-per-channel RGBA config that has 16-bit depth
 * and 8-bit stencil. It then creates a context that can share objects with a given one. create
 * sets config and context only on full success, so after a failed attempt context is still null
 * and the constructor tries the next version. release tears everything down and resets the fields.
 */
package app.glview.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

/**
 * EGL display, config and context for one render thread. With FLAG_TRY_GLES3 it asks for a GLES 3
 * context and falls back to GLES 2.
 */
public final class EglCore {
    public static final int FLAG_TRY_GLES3 = 2;
    public EGLDisplay display;
    public EGLConfig config;
    public EGLContext context;

    public EglCore(EGLContext sharedContext, int flags) {
        // A null shared context means the new context shares nothing.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version is written to index 0 and the minor to index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        if ((flags & FLAG_TRY_GLES3) != 0) {
            create(sharedContext, EGLExt.EGL_OPENGL_ES3_BIT_KHR, 3);
        }
        if (context == null) {
            create(sharedContext, EGL14.EGL_OPENGL_ES2_BIT, 2);
        }
        if (context == null) {
            throw new RuntimeException("unable to create an EGL context");
        }
    }

    private void create(EGLContext sharedContext, int renderableType, int version) {
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_STENCIL_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderableType, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // When no config matches, this returns with the fields unchanged, which the caller reads
        // as failure.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return;
        }
        EGLContext created = EGL14.eglCreateContext(display, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE}, 0);
        // A context is kept only when EGL reports no pending error.
        if (created != null && created != EGL14.EGL_NO_CONTEXT && EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
            config = configs[0];
            context = created;
        }
    }

    public void release() {
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from this thread before it is destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // The fields are reset even when EGL was never set up, so a second release makes no EGL
        // calls.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
