/*
 * Loads each tracking plugin listed in PLUGIN_CLASSES by reflection, builds its configuration from
 * the SDK properties and the caller's settings, and keeps every plugin that started in a list.
 * Each later lifecycle or tracking call walks that list and passes the same arguments to every
 * plugin. init must therefore run before the other calls; a call made earlier reaches no plugin.
 * The one shared instance comes from getInstance, and the plugin list is the only state the
 * forwarding methods read.
 */
package com.galvafen.bq;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.bq.common.IBQPlugin;
import com.galvafen.bq.entity.TrackingOrder;
import com.galvafen.bq.entity.TrackingPay;
import com.galvafen.bq.entity.TrackingUser;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.ReflexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the tracking plugins packed in the app and hands each tracking call on to all of them.
 */
public class GalvaFenBQSDK {

    /** Plugin classes, created when present. */
    private static final String[] PLUGIN_CLASSES = {"com.galvafen.bq.p.AliData"};

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static GalvaFenBQSDK instance;

    /**
     * Holds only plugins whose creation, transformConfig and init all returned without throwing;
     * init is the only method that adds to it.
     */
    private final List<IBQPlugin<?>> plugins = new ArrayList<>();

    /**
     * Synchronized so that two threads calling it first cannot each build an instance.
     */
    public static synchronized GalvaFenBQSDK getInstance() {
        if (instance == null) {
            instance = new GalvaFenBQSDK();
        }
        return instance;
    }

    /** Creates each present plugin, builds its configuration from the SDK properties and settings, and inits it. */
    public void init(Activity activity, JSONObject settings) {
        // Built once per init call and passed to every plugin.
        Map<String, String> local = sdkProperties();
        for (String className : PLUGIN_CLASSES) {
            // A plugin class not packed in the app is skipped, so the remaining plugins still
            // start.
            if (!ReflexUtils.hasClassByName(className)) {
                continue;
            }
            // A plugin that throws while it is created or initialised is logged and left out of
            // the list, and the loop goes on with the next class name.
            try {
                IBQPlugin<?> plugin = ReflexUtils.newInstance(className);
                initPlugin(plugin, activity, local, settings);
                plugins.add(plugin);
                LogUtils.i("tracking plugin started: " + className);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * The type parameter ties the config from transformConfig to the same plugin's init, which the
     * wildcard plugin in init could not express directly.
     */
    private <T> void initPlugin(IBQPlugin<T> plugin, Activity activity, Map<String, String> local, JSONObject settings) {
        T config = plugin.transformConfig(activity, local, settings);
        plugin.init(activity, config);
    }

    /** DeviceUtils2's SDK properties with string keys and values; empty when none were loaded. */
    private static Map<String, String> sdkProperties() {
        // String.valueOf turns a null key or value into the text "null" rather than failing.
        Map<String, String> local = new HashMap<>();
        Map<?, ?> params = DeviceUtils2.getSdkParams();
        // A null result from DeviceUtils2 gives an empty map, never null.
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                local.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return local;
    }

    public void onResume() {
        // Plugins are called in the order they started, and nothing is caught here, so an
        // exception from one plugin stops the call from reaching the plugins after it.
        for (IBQPlugin<?> plugin : plugins) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (IBQPlugin<?> plugin : plugins) {
            plugin.onPause();
        }
    }

    public void setTrackingRegister(TrackingUser entity) {
        for (IBQPlugin<?> plugin : plugins) {
            plugin.setTrackingRegister(entity);
        }
    }

    public void setTrackingLogin(TrackingUser entity) {
        for (IBQPlugin<?> plugin : plugins) {
            plugin.setTrackingLogin(entity);
        }
    }

    public void setTrackingOrder(TrackingOrder entity) {
        for (IBQPlugin<?> plugin : plugins) {
            plugin.setTrackingOrder(entity);
        }
    }

    public void setTrackingPay(TrackingPay entity) {
        for (IBQPlugin<?> plugin : plugins) {
            plugin.setTrackingPay(entity);
        }
    }

    public void setTrackingEvent(String eventName, String params) {
        for (IBQPlugin<?> plugin : plugins) {
            plugin.setTrackingEvent(eventName, params);
        }
    }

    public void setTrackingExit() {
        for (IBQPlugin<?> plugin : plugins) {
            plugin.setTrackingExit();
        }
    }
}
