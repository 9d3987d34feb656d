/*
 * Shares one ScheduledThreadPoolExecutor with four core threads among SDK callers, for immediate
 * work and for fixed-delay repeating work.
 */
package com.galvafen.sdk.common.manager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 共用线程池：定时任务与 AlphaManager 的后台任务都在这里执行。
 */
public class ThreadPoolExecutorOwn {

    /**
     * A few daemon threads, so the pool never keeps the process alive.
     */
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4,
            new ThreadFactory() {
                // Numbers threads from 1 so each gets a distinct name, e.g. galvafen-pool-1.
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "galvafen-pool-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay,
                                                            long delay, TimeUnit unit) {
        // Each run starts delay after the previous one ends; an exception thrown by command
        // suppresses later runs.
        return executor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    public static void execute(Runnable runnable) {
        // Runs as a zero-delay task on the same pool.
        executor.execute(runnable);
    }
}
