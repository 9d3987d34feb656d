package com.galvafen.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行工具
 */
public class AndroidUiExecutorUtils {

    private static Handler mainHandler;

    /**
     * Runs at once when called on the main thread, otherwise posts to the main Looper.
     */
    public static void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
