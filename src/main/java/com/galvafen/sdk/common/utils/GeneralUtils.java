package com.galvafen.sdk.common.utils;

import java.util.UUID;

/**
 * 通用工具：UUID 与会话 id
 */
public class GeneralUtils {

    /**
     * Made once when the class loads, so it stays the same for the life of the process.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getSessionId() {
        return SESSION_ID;
    }
}
