package com.galvafen.gamedata.utils;

import com.galvafen.sdk.common.utils.DataFormatUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory values shared by the SDK's tasks and report jobs (the data_key_* keys); safe to use
 * from any thread. Values are converted to the type of the default when read.
 */
public class ConfigStore {

    private static ConfigStore instance;

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /** Set once the OAID lookup has ended, whatever its result. */
    private volatile boolean blocked = false;

    /**
     * The stored value converted to def's type (so one key can be read as String and as int);
     * def when unset or not convertible.
     */
    public <T> T get(String key, T def) {
        return DataFormatUtils.obj2Basis(values.get(key), def);
    }

    public long getLong(String key, long def) {
        return DataFormatUtils.obj2Basis(values.get(key), Long.valueOf(def));
    }

    /**
     * Stores the value; a null value removes the key, since the map holds no nulls.
     */
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
            return;
        }
        values.put(key, value);
    }

    /**
     * True once the OAID lookup has ended; AndroidQReportJob holds the install report until then.
     */
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
