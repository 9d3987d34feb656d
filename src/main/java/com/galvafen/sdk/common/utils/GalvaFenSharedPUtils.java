/*
 * Wraps a single private SharedPreferences file, opening it by name on every call and writing with
 * commit, so each put blocks until the change is written. Most methods first switch to the
 * application context; remove, contains and the listener methods use the given context directly,
 * which reaches the same file because the name and mode match. DeviceUtils2 keeps its persisted
 * device identifiers here.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取sp的工具类
 */
public class GalvaFenSharedPUtils {

    /**
     * Every caller shares this one file, so keys must be unique across callers, and clear erases
     * every stored value, including the identifiers.
     */
    private static final String SP_NAME = "galvafen_sp_storage";

    public static void putInt(Context c, String key, int value) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit returns a success flag, which is ignored here.
        editor.commit();
    }

    public static int getInt(Context c, String key, int defValue) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Reading a key that was stored with another type throws ClassCastException.
        return sp.getInt(key, defValue);
    }

    public static void putFloat(Context c, String key, float value) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static float getFloat(Context c, String key, float defValue) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(key, defValue);
    }

    public static void putString(Context c, String key, String value) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getString(Context c, String key, String defValue) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns defValue when the key is absent; DeviceUtils2 passes "" and treats an empty
        // result as not stored.
        return sp.getString(key, defValue);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context c, String key, boolean defValue) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void remove(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clear(Context c) {
        Context applicationContext = c.getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static void addChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sp = c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // SharedPreferences holds listeners weakly, so the caller must keep a strong reference or
        // the callbacks stop.
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removeChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sp = c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Must be given the same listener instance that was registered.
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static boolean contains(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }


}
