/*
 * Process-wide crash logger. install() puts this object in front of the previous default
 * uncaught-exception handler; each uncaught throwable is then turned into text by
 * stackTraceToString, logged, and passed on to that previous handler.
 */
package com.galvafen.gamedata.utils;

import com.galvafen.sdk.common.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * crash处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // 将stackTrace输出到指定的PrintWriter中。
        throwable.printStackTrace(printWriter);

        // getCause:Returns the cause of this throwable or null if the cause
        // is nonexistent or unknown.
        Throwable cause = throwable.getCause();
        // 如果不为null。
        while (cause != null) {
            // Each cause is printed again as its own trace after the top-level one, so A caused by
            // B caused by C yields three traces, the first already listing its causes.
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = stringWriter.toString();
        printWriter.close();

        return result;
    }

    public void install() {
        // 得到原来的处理类
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //将默认处理给为自己
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.e(stackTraceToString(e));

        // Passing the throwable on keeps the previous handler's behavior after logging; install()
        // must have run first so that this field holds that handler.
        defaultHandler.uncaughtException(t, e);
    }
}
