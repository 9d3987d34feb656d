/*
 * Adapts the IBQPlugin callbacks to GismSDK. init reports the app launch and turns on debug mode
 * only when Constant.isDebug is set. Register and pay tracking send success events, exit tracking
 * reports the app exit, and login, order, custom events, resume and pause do nothing.
 * transformConfig returns a bare Object, so the config that init receives carries no settings.
 */
package com.galvafen.bq.p;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.galvafen.bq.common.IBQPlugin;
import com.galvafen.bq.entity.TrackingOrder;
import com.galvafen.bq.entity.TrackingPay;
import com.galvafen.bq.entity.TrackingUser;
import com.galvafen.sdk.common.Constant;

import java.util.Map;

public class AliData implements IBQPlugin<Object> {
    @Override
    public Object transformConfig(Activity activity, Map<String, String> local, JSONObject remote) {
        return new Object();
    }

    @Override
    public void init(Activity activity, Object config) {
        GismSDK.onLaunchApp();
        if (Constant.isDebug) {
            GismSDK.debug();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Registration is always reported as successful, and the user's login method becomes the
     * register type.
     */
    @Override
    public void setTrackingRegister(TrackingUser entity) {
        GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                .isRegisterSuccess(true)
                .registerType(entity.getLoginMethod())
                .build());
    }

    @Override
    public void setTrackingLogin(TrackingUser entity) {
    }

    @Override
    public void setTrackingOrder(TrackingOrder entity) {
    }

    /**
     * Pay events are always marked successful, and the product name is sent as the content name.
     */
    @Override
    public void setTrackingPay(TrackingPay entity) {
        // Cents to yuan; a float division, so 199 cents report 1.99.
        GismSDK.onEvent(GismEventBuilder.onPayEvent()
                .isPaySuccess(true)
                .payAmount(entity.getCurrencyAmount() / 100f)
                .contentName(entity.getProductName())
                .build());
    }

    @Override
    public void setTrackingEvent(String eventName, String params) {
    }

    @Override
    public void setTrackingExit() {
        GismSDK.onExitApp();
    }
}
