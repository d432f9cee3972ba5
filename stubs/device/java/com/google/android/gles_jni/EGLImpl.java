/*
 * Answers every call with fixed values whatever the display or arguments. Android's EGL instead
 * returns real displays, contexts and surfaces and reports failures through eglGetError, which
 * here always gives EGL_SUCCESS.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL under Robolectric (android-all's is all native code). It reports
 * one OpenGL ES 2 configuration with 8 bits a colour channel, so that libGDX's check for GL ES 2
 * passes; it has no display, so the GLSurfaceView's own GL thread can never draw. The tests call
 * the renderer themselves with a GL20 stand-in.
 */
public class EGLImpl implements EGL10 {

    public boolean eglInitialize(EGLDisplay display, int[] version) { return true; }

    /**
     * The attribute list is ignored and the count is always 1, whereas Android's EGL matches
     * configs against the attributes.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) configs[0] = new EGLConfig() { };
        count[0] = 1;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        boolean colour = attribute == EGL_RED_SIZE || attribute == EGL_GREEN_SIZE
                || attribute == EGL_BLUE_SIZE || attribute == EGL_ALPHA_SIZE;
        value[0] = colour ? 8 : attribute == EGL_RENDERABLE_TYPE ? 4 : 0;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return eglChooseConfig(display, null, configs, size, count);
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return EGL_NO_DISPLAY; }

    public int eglGetError() { return EGL_SUCCESS; }

    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return false; }

    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return false; }

    public boolean eglReleaseThread() { return true; }

    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }

    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }

    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }

    public String eglQueryString(EGLDisplay d, int name) { return ""; }

    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }

    public boolean eglTerminate(EGLDisplay d) { return true; }

    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object target) { return false; }

    public boolean eglWaitGL() { return true; }

    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }

    public static int getInitCount(EGLDisplay display) { return 0; }

    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attributes) { return EGL_NO_CONTEXT; }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attributes) { return EGL_NO_SURFACE; }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object pixmap, int[] attributes) { return EGL_NO_SURFACE; }

    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object window, int[] attributes) { return EGL_NO_SURFACE; }

    public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }

    public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }

    public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
}
