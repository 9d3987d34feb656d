/*
 * Reads the app's own manifest meta-data as text, giving an empty string for a missing key or any
 * failure.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DeviceUtils {

    public static class App {

        /**
         * The application's meta-data string for key, "" when absent.
         */
        public static String getMetaData(Context context, String key) {
            try {
                // Without the GET_META_DATA flag the returned info carries no metaData bundle.
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(key) != null) {
                    // String.valueOf turns numeric or boolean meta-data into text, e.g. an integer
                    // 5 gives "5".
                    return String.valueOf(info.metaData.get(key));
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return "";
        }
    }
}
