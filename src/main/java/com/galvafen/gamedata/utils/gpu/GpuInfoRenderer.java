/*
 * Reads the GPU renderer and vendor strings once the GL surface is created and saves them in
 * ConfigStore; the other callbacks do nothing.
 */
package com.galvafen.gamedata.utils.gpu;

import android.opengl.GLSurfaceView;

import com.galvafen.gamedata.utils.ConfigStore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfoRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // glGetString needs a current GL context, which exists on the render thread during this
        // callback.
        String gpuRenderer = gl.glGetString(GL10.GL_RENDERER);
        String gpuVendor = gl.glGetString(GL10.GL_VENDOR);

        ConfigStore.getInstance().put("data_key_gpu_render", gpuRenderer);
        ConfigStore.getInstance().put("data_key_gpu_vendor", gpuVendor);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }
}
