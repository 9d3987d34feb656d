/*
 * Helpers for the image disk cache: one places its directory under the app cache dir, and one
 * sizes it from the file system.
 */
package com.galvafen.sdk.common.picasso;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public final class Utils {

    private static final String PICASSO_CACHE = "picasso-cache";
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    private Utils() {
    }

    public static File createDefaultCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * 2% of the file system holding dir, kept between 5 MB and 50 MB.
     */
    public static long calculateDiskCacheSize(File dir) {
        // If StatFs rejects the path, this 5 MB floor is the result.
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // This is the total size of the file system, not its free space: block count times
            // block size.
            long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // For a 32 GiB volume this gives about 655 MiB, which the clamp below cuts to 50 MB.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
