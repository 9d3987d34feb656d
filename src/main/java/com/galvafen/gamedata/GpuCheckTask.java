package com.galvafen.gamedata;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.galvafen.gamedata.utils.gpu.GpuInfoRenderer;
import com.galvafen.sdk.common.task.ExceptionTask;
import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GPU renderer and vendor: adds a 1x1 GLSurfaceView to the activity's content view,
 * whose GpuInfoRenderer stores the strings in ConfigStore once its surface exists, and then
 * removes the view again. The task does not wait for that.
 */
public class GpuCheckTask extends ExceptionTask {

    private final GalvaFenGameData gameData;

    public GpuCheckTask(GalvaFenGameData gameData, String name, boolean requestUI) {
        super(name, requestUI);
        this.gameData = gameData;
    }

    @Override
    public void IgnoreExceptionRun() {
        final Activity activity = gameData.getContext();
        // Views are touched only on the main thread; this runs at once when already there.
        AndroidUiExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                final GLSurfaceView surfaceView = new GLSurfaceView(activity);
                surfaceView.setRenderer(new GpuInfoRenderer() {
                    @Override
                    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                        super.onSurfaceCreated(gl, config);
                        // Called on the GL thread; the view is removed on the main thread.
                        surfaceView.post(new Runnable() {
                            @Override
                            public void run() {
                                content.removeView(surfaceView);
                            }
                        });
                    }
                });
                content.addView(surfaceView, new ViewGroup.LayoutParams(1, 1));
            }
        });
    }
}
