/*
 * Closes several resources in one varargs call, e.g. a reader in a finally block.
 */
package com.galvafen.sdk.common.utils;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes each non-null closeable quietly.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            // A failing close is swallowed so the remaining ones still get closed.
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
