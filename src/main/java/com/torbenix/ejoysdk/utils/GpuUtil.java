/*
 * Reads the GPU's renderer, vendor and version strings by briefly making an OpenGL ES 2 context
 * current on a 1x1 offscreen pbuffer, then caches them in glStrings. getGpuInfo serves the cache
 * and rereads only while the renderer is still unknown. getGpuInfoWithCbid adds the device's GLES
 * version and answers Lua asynchronously.
 */
package com.torbenix.ejoysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONObject;

/**
 * The GPU as OpenGL ES reports it (renderer, vendor, version), read once from an offscreen EGL
 * context.
 */
public class GpuUtil {
    private static final String TAG = "GpuUtil";
    /**
     * Index 0 is the renderer, 1 the vendor, 2 the version; an entry stays null when its value
     * couldn't be read.
     */
    private static String[] glStrings;

    /** {"renderer","vendor","version"} as far as the GPU reports them. */
    public static synchronized JSONObject getGpuInfo() {
        // A failed read is retried on the next call; synchronized keeps two callers from setting
        // up EGL at once.
        if (glStrings == null || glStrings[0] == null) {
            glStrings = readGlStrings();
        }
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "renderer", glStrings[0]);
        JsonUtil.pubObject(json, "vendor", glStrings[1]);
        JsonUtil.pubObject(json, "version", glStrings[2]);
        return json;
    }

    /** Answers getGpuInfo plus "gles_version" from the device configuration and "succ". */
    public static void getGpuInfoWithCbid(int cbid, JSONObject j, byte[] chunk) {
        JSONObject json = getGpuInfo();
        ActivityManager am = (ActivityManager) EjoySDK.getInstance().getAppCtx().getSystemService(Context.ACTIVITY_SERVICE);
        JsonUtil.pubObject(json, "gles_version", am.getDeviceConfigurationInfo().getGlEsVersion());
        // JSONObject.put stores nothing for a null value, so "renderer" is present, and succ true,
        // only when the GL read succeeded.
        JsonUtil.pubObject(json, "succ", json.has("renderer"));
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    private static String[] readGlStrings() {
        String[] result = new String[3];
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the EGL major and minor version into version[0] and version[1].
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return result;
            }
            // Asks for a config usable for ES 2 rendering on a pbuffer, since there is no window
            // to draw into.
            int[] attrs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (EGL14.eglChooseConfig(display, attrs, 0, configs, 0, 1, count, 0) && count[0] > 0) {
                EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                // glGetString needs a current context, and the context needs a surface; a 1x1
                // pbuffer is the smallest one.
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                    result[0] = GLES20.glGetString(GLES20.GL_RENDERER);
                    result[1] = GLES20.glGetString(GLES20.GL_VENDOR);
                    result[2] = GLES20.glGetString(GLES20.GL_VERSION);
                    // The context is released before it and the surface are destroyed.
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                }
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        } catch (Throwable e) {
            LogUtil.e(TAG, "gl info: " + e);
        }
        return result;
    }
}
