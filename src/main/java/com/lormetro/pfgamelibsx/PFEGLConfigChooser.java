/*
 * Asks EGL for an OpenGL ES 2 config in two tries, 8-bit RGBA first and then 5-6-5 RGB with no
 * alpha, and both tries use the same depth and stencil request. A holder passed to
 * setNativeSurfaceHolder before chooseConfig gets the pixel format of whichever try matched.
 */
package com.lormetro.pfgamelibsx;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 config: RGBA 8888 with a 16-bit depth buffer, else RGB 565, with an
 * 8-bit stencil buffer only when the game requires one. The surface holder's pixel format is set
 * to match the config chosen.
 */
public class PFEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * EGL10 has no constant for the ES 2 renderable bit, so its standard value 4 is declared here;
     * in EGL_RENDERABLE_TYPE it keeps out configs that cannot run ES 2.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Set once at construction; every findConfig call turns it into a stencil request of 8 bits or
     * 0.
     */
    private boolean mAppRequiresStencilBuffer;
    /**
     * While this is null, chooseConfig returns a config but sets no format.
     */
    private SurfaceHolder mNativeSurfaceHolder = null;

    public PFEGLConfigChooser(boolean appRequiresStencilBuffer) {
        mAppRequiresStencilBuffer = appRequiresStencilBuffer;
    }

    public void setNativeSurfaceHolder(SurfaceHolder holder) {
        mNativeSurfaceHolder = holder;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = findConfig(egl, display, 8, 8, 8, 8);
        int format = PixelFormat.RGBA_8888;
        if (config == null) {
            config = findConfig(egl, display, 5, 6, 5, 0);
            format = PixelFormat.RGB_565;
        }
        if (config == null) {
            // Neither try matched, or EGL reported failure both times; the exception leaves
            // chooseConfig.
            throw new IllegalArgumentException("No OpenGL ES 2 config found");
        }
        if (mNativeSurfaceHolder != null) {
            // The format follows the try that won, so a 5-6-5 match sets RGB_565 instead of
            // RGBA_8888.
            mNativeSurfaceHolder.setFormat(format);
        }
        return config;
    }

    private EGLConfig findConfig(EGL10 egl, EGLDisplay display, int red, int green, int blue, int alpha) {
        // EGL reads each size as a minimum, so a stencil of 0 does not rule out configs that have
        // one; EGL_NONE ends the name/value pairs.
        int[] attributes = {
            EGL10.EGL_RED_SIZE, red,
            EGL10.EGL_GREEN_SIZE, green,
            EGL10.EGL_BLUE_SIZE, blue,
            EGL10.EGL_ALPHA_SIZE, alpha,
            EGL10.EGL_DEPTH_SIZE, 16,
            EGL10.EGL_STENCIL_SIZE, mAppRequiresStencilBuffer ? 8 : 0,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // A failed call and an empty match both become null, so the caller handles them the same
        // way.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] <= 0) {
            return null;
        }
        return configs[0];
    }
}
