package com.galvafen.bq.common;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.bq.entity.TrackingOrder;
import com.galvafen.bq.entity.TrackingPay;
import com.galvafen.bq.entity.TrackingUser;

import java.util.Map;

/**
 * A tracking plugin: builds its configuration of type T, is initialised with it, then told of the
 * game's tracking events.
 *
 * @param <T> the plugin's configuration
 */
public interface IBQPlugin<T> {

    /** Builds the configuration from the SDK properties (local) and the page's settings (remote). */
    T transformConfig(Activity activity, Map<String, String> local, JSONObject remote);

    void init(Activity activity, T config);

    void onResume();

    void onPause();

    void setTrackingRegister(TrackingUser entity);

    void setTrackingLogin(TrackingUser entity);

    void setTrackingOrder(TrackingOrder entity);

    void setTrackingPay(TrackingPay entity);

    void setTrackingEvent(String eventName, String params);

    void setTrackingExit();
}
