/*
 * Builds a GismConfig from three values that DeviceUtils2.getT reads by key, each empty when
 * missing, and initializes GismSDK when the Android application is created.
 */
package com.galvafen.bq.p;

import android.app.Application;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismSDK;
import com.galvafen.sdk.common.utils.DeviceUtils2;

public class AliBQApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        GismConfig gismConfig = GismConfig.newBuilder(this)
                .appID(DeviceUtils2.getT("ALI_BQ_APP_ID", ""))
                .appName(DeviceUtils2.getT("ALI_BQ_APP_NAME", ""))
                .appChannel(DeviceUtils2.getT("ALI_BQ_CHANNEL", ""))
                .build();
        GismSDK.init(gismConfig);
    }
}
