/*
 * Thin wrappers around android.util.Log, so callers pass only a message or a throwable.
 */
package com.galvafen.sdk.common.utils;

import android.util.Log;

/**
 * 日志工具，统一使用 "galvafen_log" 标签。
 */
public class LogUtils {

    private static final String TAG = "galvafen_log";

    public static void d(String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void e(Throwable throwable) {
        // The throwable's own text serves as the message.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
