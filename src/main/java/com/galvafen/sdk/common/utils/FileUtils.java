package com.galvafen.sdk.common.utils;

import java.io.File;

public class FileUtils {

    public static boolean isExits(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * False when the file does not exist or cannot be deleted.
     */
    public static boolean delete(String path) {
        if (!isExits(path)) {
            return false;
        }
        return new File(path).delete();
    }
}
