/*
 * Gathers app, device and configuration values into one static map and serves them through getters
 * that fall back to defaults. init(Application) fills package metadata, version data, the two
 * asset property files, Build fields and the test-device flag. init(Activity) fills the device
 * identifiers, reusing values saved in shared preferences so that they survive restarts. Getters
 * read CACHE through DataFormatUtils.obj2Basis, so a getter called before its matching init
 * returns its default. Property entries land in the same map as top-level keys, and the config
 * getters further down read them from there.
 */
package com.galvafen.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.permission.PermissionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

public class DeviceUtils2 {

    /**
     * Keys into CACHE. The map also holds raw property names from the config files, so these names
     * must not clash with any property key.
     */
    private static final String CACHE_KEY_UNIQUE_ID = "cache_key_unique_id";
    private static final String CACHE_KEY_ANDROID_ID = "cache_key_android_id";
    private static final String CACHE_KEY_MAC = "cache_key_mac";
    private static final String CACHE_KEY_IMEI = "cache_key_imei";
    private static final String CACHE_KEY_OAID = "cache_key_oaid";
    private static final String CACHE_KEY_VERSION_NAME = "cache_key_version_name";
    private static final String CACHE_KEY_VERSION_CODE = "cache_key_version_code";
    private static final String CACHE_KEY_APP_NAME = "cache_key_app_name";
    private static final String CACHE_KEY_APP_PACKAGE_NAME = "cache_key_app_package_name";
    private static final String CACHE_KEY_MANUFACTURER = "cache_key_manufacturer";
    private static final String CACHE_KEY_MODEL = "cache_key_model";
    private static final String CACHE_KEY_OS_VERSION_CODE = "cache_key_os_version_code";
    private static final String CACHE_KEY_SDK_PARAMS = "cache_key_sdk_params";//解析sdk_config配置的数据
    private static final String CACHE_KEY_IS_TEST_DEVICE = "cache_key_is_test_device";
    private static final String CACHE_KEY_TARGET_SDK_VERSION = "cache_key_target_sdk_version";
    private static final String CACHE_KEY_METADATA_APPLICATION_PROXY = "cache_key_matedata_application_proxy";
    private static final String CACHE_KEY_METADATA_MAIN_ACTIVITY = "cache_key_matedata_main_activity";

    /**
     * Shared-preference keys that persist identifiers between launches. DEVICE_IMEI feeds the
     * unique id and DEVICE_REAL_IMEI feeds getImei; DEVICE_UNIQUE_ID is only read in this class.
     */
    private static final String DEVICE_IMEI = "xy:core:constant:make:device:imei";
    private static final String DEVICE_REAL_IMEI = "xy:core:constant:make:device:real:imei";
    private static final String DEVICE_UNIQUE_ID = "xy:core:constant:make:device:unique:id";
    private static final String DEVICE_MAC = "xy:core:constant:make:device:mac";

    /**
     * A plain, unsynchronized HashMap that lives for the whole process. A later init or put
     * overwrites earlier entries under the same key.
     */
    static Map<Object, Object> CACHE = new HashMap<>();

    /**
     * Only the identifier setters run here; app and config values need init(Application) as well.
     */
    public static void init(Activity activity) {
        initActivity(activity);
    }

    public static void init(Application application) {
        initApplication(application);
    }

    /**
     * Order matters only in that setUniqueId may write DEVICE_IMEI through getImeiForUniqueId;
     * setImei uses the separate DEVICE_REAL_IMEI key, so the two stored values can differ.
     */
    private static void initActivity(Activity activity) {
        setUniqueId(activity);
        setAndroidId(activity);
        setImei(activity);
        setMAC(activity);
    }

    private static void initApplication(Application application) {
        PackageManager pm = application.getPackageManager();

        try {
            // GET_META_DATA is required, otherwise metaData is null. If the lookup throws, the
            // target SDK, metadata and app name stay unset and their getters return defaults.
            ApplicationInfo info = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            CACHE.put(CACHE_KEY_TARGET_SDK_VERSION, info.targetSdkVersion);
            if (info.metaData != null) {
                // The proxy name is cached only when the key is present.
                if (info.metaData.containsKey("GALVAFEN_APPLICATION_PROXY_NAME")){
                    CACHE.put(CACHE_KEY_METADATA_APPLICATION_PROXY, info.metaData.getString("GALVAFEN_APPLICATION_PROXY_NAME"));
                }
                // Stored even when the key is absent, in which case the cached value is null and
                // getMetaDataMainActivity returns "".
                CACHE.put(CACHE_KEY_METADATA_MAIN_ACTIVITY, info.metaData.getString("XY_GAME_MAIN_ACTIVITY_NAME"));
            }
            CACHE.put(CACHE_KEY_APP_NAME, info.loadLabel(pm).toString());
        } catch (Exception e) {
            LogUtils.e(e);
        }

        try {
            // Flags of 0 are enough for the name and versions. On failure getAppVersionCode
            // returns 0 and the name getters return empty strings.
            PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(), 0);
            CACHE.put(CACHE_KEY_APP_PACKAGE_NAME, packageInfo.packageName);
            CACHE.put(CACHE_KEY_VERSION_CODE, packageInfo.versionCode);
            CACHE.put(CACHE_KEY_VERSION_NAME, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }

        // The developer file loads first, then the sdk file loads into the same Properties, so a
        // key found in both ends up with the sdk file's value.
        Properties properties = new Properties();
        AssetManager assetManager = application.getAssets();
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(assetManager.open("xy_developer_config.properties"), "utf-8");
            properties.load(isr);
        } catch (Exception e) {
            LogUtils.e("未拷贝配置文件'xy_developer_config.properties'到assets目录下，请拷贝接入物料内的配置，或者联系SDK人员获取配置文件！");
            LogUtils.e(e);
        } finally {
            IOUtils.close(isr);
        }
        // A missing sdk config file is skipped without logging.
        try {
            isr = new InputStreamReader(assetManager.open("xy_sdk_config.properties"), "utf-8");
            properties.load(isr);
        } catch (Exception e) {
        } finally {
            IOUtils.close(isr);
        }
        // Each property becomes a top-level cache key (for example XY_APP_ID or galvafen_channel),
        // and the whole set is also kept under CACHE_KEY_SDK_PARAMS.
        CACHE.putAll(properties);
        CACHE.put(CACHE_KEY_SDK_PARAMS, properties);
        // Empty Build fields are stored as "" rather than as the raw value.
        CACHE.put(CACHE_KEY_MANUFACTURER, StringUtils.isEmpty(Build.MANUFACTURER) ? "" : Build.MANUFACTURER);
        CACHE.put(CACHE_KEY_MODEL, StringUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
        String xyOsVersionCode = Build.VERSION.RELEASE;
        // Strips an "Android " or "android " prefix, so "Android 10" becomes "10"; a plain "10" is
        // unchanged.
        xyOsVersionCode = !StringUtils.isEmpty(xyOsVersionCode) ? xyOsVersionCode.replace("Android ", "").replace("android ", "") : "";
        CACHE.put(CACHE_KEY_OS_VERSION_CODE, xyOsVersionCode);

        // Each earlier step catches its own failures, so a failure there does not stop this check.
        setIsTestDevice(application);
    }

    /**
     * A stored DEVICE_UNIQUE_ID wins; otherwise the id is the MD5 of getImeiForUniqueId, which is
     * itself stored, so the result stays the same across launches. This method never writes
     * DEVICE_UNIQUE_ID itself.
     */
    private static void setUniqueId(Activity activity) {
        String uniqueId = GalvaFenSharedPUtils.getString(activity, DEVICE_UNIQUE_ID, "");
        if (StringUtils.isEmpty(uniqueId)) {
            // The MD5 input is the IMEI stored for the unique id, or a newly read or synthetic one
            // that gets persisted here.
            uniqueId = MD5.md5(getImeiForUniqueId(activity));
        }

        CACHE.put(CACHE_KEY_UNIQUE_ID, uniqueId);
    }


    public static String getAndroidId() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_ANDROID_ID), "");
    }

    private static void setAndroidId(Activity activity) {
        // ANDROID_ID is read again on each init and, unlike the other identifiers, is not saved to
        // preferences.
        String androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        CACHE.put(CACHE_KEY_ANDROID_ID, androidId);
    }

    public static String getMac() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_MAC), "");
    }

    private static void setMAC(Activity activity) {
        // A stored MAC skips the scan. Otherwise the scan result is persisted, and an empty result
        // means the next launch scans again.
        String macAddress = GalvaFenSharedPUtils.getString(activity, DEVICE_MAC, "");
        try {
            if (StringUtils.isEmpty(macAddress)) {
                // Formats every interface that has a hardware address but keeps only wlan0. If no
                // interface has that name, the value stays empty.
                for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                    NetworkInterface netI = enNetI.nextElement();
                    byte[] bytes = netI.getHardwareAddress();
                    if (bytes != null && bytes.length != 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (byte b : bytes) {
                            // Each byte becomes two uppercase hex digits and a colon, so bytes
                            // 0x02 and 0xAB give "02:AB:" before the trailing colon is removed.
                            stringBuilder.append(String.format("%02X:", b));
                        }
                        if (stringBuilder.length() > 0) {
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        }
                        String mac = stringBuilder.toString();
                        if (netI.getName().equals("wlan0")) {
                            LogUtils.i(" interfaceName =" + netI.getName() + ", mac=" + mac);
                            macAddress = mac;
                        }
                    }
                }
                macAddress.trim();
                GalvaFenSharedPUtils.putString(activity, DEVICE_MAC, macAddress);
            }
        } catch (SocketException e) {
            LogUtils.e(e);
        }

        CACHE.put(CACHE_KEY_MAC, macAddress);
    }

    public static String getImei() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_IMEI), "");
    }

    private static void setImei(Activity activity) {
        // A stored real IMEI wins. The device is queried only when nothing is stored, phone
        // permission is granted, and either the OS or the app's target SDK is below Q.
        String imei = GalvaFenSharedPUtils.getString(activity, DEVICE_REAL_IMEI, "");
        if (StringUtils.isEmpty(imei) && PermissionManager.hasPhonePermission()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q)) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // On O and later this uses getImei; on M through N it uses getDeviceId for slot 0;
                // on older versions it uses the no-argument getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei = tm.getDeviceId(0);
                } else {
                    imei = tm.getDeviceId();
                }
            }
        }
        // The synthetic fallback changes on every call, so stability rests on the write that
        // follows.
        if (StringUtils.isEmpty(imei)) {
            imei = generateIMEI();
        }
        // Written back every time, so the first value obtained is kept for later launches.
        GalvaFenSharedPUtils.putString(activity, DEVICE_REAL_IMEI, imei);
        CACHE.put(CACHE_KEY_IMEI, imei);
    }

    private static String getImeiForUniqueId(Activity activity) {
        String imei = GalvaFenSharedPUtils.getString(activity, DEVICE_IMEI, "");
        if (!StringUtils.isEmpty(imei)) {
            return imei;
        }

        // Same condition as setImei, but it always uses the no-argument getDeviceId whatever the
        // API level.
        if (!PermissionManager.hasPhonePermission()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q)) {
            imei = null;
        } else {
            imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        if (StringUtils.isEmpty(imei)) {
            imei = generateIMEI();
        }

        // Persisted so that setUniqueId hashes the same input on later launches when no unique id
        // is stored.
        GalvaFenSharedPUtils.putString(activity, DEVICE_IMEI, imei);
        return imei;
    }

    private static String generateIMEI() {
        // The synthetic value is "22" followed by epoch milliseconds, so a clock reading of
        // 1234567890123 gives "221234567890123", which is 15 characters.
        return "22" + System.currentTimeMillis();
    }

    public static String getOaid() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_OAID), "");
    }

    /**
     * The only writer of the OAID in this class; until it is called, getOaid returns its default.
     */
    public static void setOaid(String oaid) {
        CACHE.put(CACHE_KEY_OAID, oaid);
    }

    public static String getAppName() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_APP_NAME), "");
    }

    public static String getAppPackageName() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_APP_PACKAGE_NAME), "");
    }

    public static int getAppVersionCode() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_VERSION_CODE), 0);
    }

    public static String getAppVersionName() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_VERSION_NAME), "");
    }

    public static String getManufacturer() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_MANUFACTURER), "");
    }

    public static String getModel() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_MODEL), "");
    }

    public static String getOsVersionCode() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_OS_VERSION_CODE), "");
    }

    public static String getUniqueId() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_UNIQUE_ID), "");
    }

    @Deprecated
    public static Map getSdkParams() {
        // Returns the merged Properties from init(Application), or null if that has not run.
        return ((Map) CACHE.get(CACHE_KEY_SDK_PARAMS));
    }

    @Deprecated
    public static void put(String key, String value) {
        // Writes into the same map the config getters read, so it can replace a property value.
        CACHE.put(key, value);
    }

    public static <T> T getT(Object key, T defValue) {
        // Reads any cache key; conversion is left to obj2Basis, with defValue as the fallback.
        return DataFormatUtils.obj2Basis(CACHE.get(key), defValue);
    }

    public static boolean isShowFloat() {
        // Neither this key nor the silence-login key is set in this class. They come from the
        // property files or put, and default to true and false.
        return DataFormatUtils.obj2Basis(CACHE.get("CACHE_KEY_SHOW_FLOAT"), true);
    }

    public static boolean isSilenceLogin() {
        return DataFormatUtils.obj2Basis(CACHE.get("CACHE_KEY_SILENCE_LOGIN"), false);
    }

    public static boolean isTestDevices() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_IS_TEST_DEVICE), false);
    }

    /**
     * 判断当前设备是否为测试设备：
     * 外部存储中存在 galvafen/config/config.cr 文件，或安装包注释中包含 key_isDebugState
     *
     * @param application application
     */
    private static void setIsTestDevice(Application application) {
        try {
            // The marker file on external storage is checked first and, if present, decides the
            // result on its own.
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String accessPath = externalStoragePath + "/galvafen/config/config.cr";
            if (FileUtils.isExits(accessPath)) {
                CACHE.put(CACHE_KEY_IS_TEST_DEVICE, true);
                return;
            }

            String packageResourcePath = application.getPackageResourcePath();
            // Otherwise the APK's zip comment is read, and an empty comment means false.
            ZipFile zipFile = new ZipFile(packageResourcePath);
            String comment = zipFile.getComment();
            zipFile.close();
            if (StringUtils.isEmpty(comment)) {
                CACHE.put(CACHE_KEY_IS_TEST_DEVICE, false);
                return;
            }

            // The comment must parse as JSON. A parse error, or JSON without the key, falls
            // through to false.
            JSONObject json = JSON.parseObject(comment);
            if (json.containsKey("key_isDebugState")) {
                CACHE.put(CACHE_KEY_IS_TEST_DEVICE, true);
                return;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        CACHE.put(CACHE_KEY_IS_TEST_DEVICE, false);

    }

    public static String GAME_LOG_TEMPLATE() {
        // The config getters read raw property keys, and a missing key gives the default shown in
        // each one.
        return DataFormatUtils.obj2Basis(CACHE.get("XY_GAME_LOG_TEMPLATE"), "{}");
    }

    public static String T_ID() {
        return DataFormatUtils.obj2Basis(CACHE.get("T_ID"), "0");
    }

    public static String xyAppId() {
        return DataFormatUtils.obj2Basis(CACHE.get("XY_APP_ID"), "0");
    }

    public static String M_ID() {
        return DataFormatUtils.obj2Basis(CACHE.get("M_ID"), "0");
    }

    public static String MN() {
        return DataFormatUtils.obj2Basis(CACHE.get("MN"), "0");
    }

    /**
     * galvafen_channel is read as "<channel>_<package>", for example "1005_3" gives 1005 here and 3
     * from PACKAGE_ID.
     */
    public static int CHANNEL_ID() {
        if (CACHE.containsKey("galvafen_channel")) {
            return DataFormatUtils.obj2Basis(CACHE.get("galvafen_channel").toString().split("_")[0], 1000);
        }
        return 1000;
    }

    public static int PACKAGE_ID() {
        if (CACHE.containsKey("galvafen_channel")) {
            // A value with no underscore has no package part and gives the default 1.
            String[] channel = CACHE.get("galvafen_channel").toString().split("_");
            return channel.length > 1 ? DataFormatUtils.obj2Basis(channel[1], 1) : 1;
        }
        return 1;
    }

    public static String xyAppKey() {
        return DataFormatUtils.obj2Basis(CACHE.get("XY_APP_KEY"), "0");
    }

    public static int MASTER_ID() {
        return DataFormatUtils.obj2Basis(CACHE.get("MASTER_ID"), 25);
    }

    public static String A_ID() {
        return DataFormatUtils.obj2Basis(CACHE.get("A_ID"), "0");
    }

    /**
     * 获取影子渠道包版本号，不存在默认-1
     */
    public static int SHAM_VERSION_CODE(){
        return DataFormatUtils.obj2Basis(CACHE.get("SHAM_VERSION_CODE"), -1);
    }

    public static int getTargetSdkVersion() {
        // The M default applies when init(Application) has not run or the package lookup failed.
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_TARGET_SDK_VERSION), Build.VERSION_CODES.M);
    }

    public static String getMetaDataApplicationProxy() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_METADATA_APPLICATION_PROXY), "");
    }

    public static String getMetaDataMainActivity() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_METADATA_MAIN_ACTIVITY), "");
    }

    public static boolean assetsContains(Context context, String assets) {
        try {
            // Lists only the top level of assets, so a name inside a subfolder is not found.
            List<String> fileList = Arrays.asList(context.getAssets().list(""));
            return fileList.contains(assets);
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return false;
    }

    public static String getAssetConfigs(Context context, String assets) {
        try {
            // Lines are joined with no separator, so line breaks are lost. An IO error returns "".
            InputStreamReader isr = new InputStreamReader(context.getAssets().open(assets), "utf-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            IOUtils.close(isr, br);
            return sb.toString();
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        // Without the permission checked by hasWifiPermission the result is false even when
        // online. Otherwise it is true only if the active network is CONNECTED.
        if (PermissionManager.hasWifiPermission()) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static long now() {
        // Epoch time in whole seconds, truncated.
        return System.currentTimeMillis() / 1000;
    }
}
