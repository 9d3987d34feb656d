package testutil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Robolectric keeps static state between tests of one sandbox: this drops the singletons and the
 * scheduled work that an earlier test left behind.
 */
public final class Reset {

    private Reset() {
    }

    /** Sets each class's non-final static fields of its own type to null. */
    public static void singletons(Class<?>... classes) {
        try {
            for (Class<?> clazz : classes) {
                for (Field field : clazz.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == clazz) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cancels every task still waiting in the SDK's shared pool (the report schedule, heartbeats). */
    public static void pool() {
        try {
            Field field = Class.forName("com.galvafen.sdk.common.manager.ThreadPoolExecutorOwn")
                    .getDeclaredField("executor");
            field.setAccessible(true);
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field.get(null);
            for (Runnable task : executor.getQueue()) {
                ((Future<?>) task).cancel(false);
            }
            executor.purge();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
