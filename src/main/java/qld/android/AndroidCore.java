/*
 * Process-wide singleton that connects the game data SDK and the BQ SDK to an activity. initial
 * sets up game data with the app id and key read from DeviceUtils2. initialBySetting parses a JSON
 * control setting once, falling back to defaults, then fetches the OAID, starts socket stats and
 * initializes the BQ SDK. The host activity must forward its lifecycle to the methods at the end,
 * which pass each event on to the game data SDK.
 */
package qld.android;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.bq.GalvaFenBQSDK;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.sdk.common.utils.DeviceUtils2;

import qld.android.access.SocketHolder;
import qld.android.access.VariableSetting;
import qld.android.utils.OaidHelper;

public class AndroidCore {

    /**
     * Created lazily by get() and never reset, so the bSetting flag lasts for the whole process.
     */
    private static AndroidCore instance;

    // socket 性能上报默认开关
    private static final int SOCKET_ENABLE = 1;
    private int mSocketStatus = SOCKET_ENABLE;
    // backend base url for socket
    private static final String KEY_SUPPORT_WSURL = "linkStatsUrl";
    // key of socket performance for js
    private static final String KEY_SUPPORT_SOCKET = "enableLinkStats";

    /**
     * The method is synchronized as well as the inner block, so every call takes the class lock.
     */
    public static synchronized AndroidCore get() {
        if (instance == null) {
            synchronized (AndroidCore.class) {
                if (instance == null) {
                    instance = new AndroidCore();
                }
            }
        }
        return instance;
    }

    /**
     * Set before the socket and BQ SDK steps run, so any later call returns at once, even with a
     * different setting or if those steps threw.
     */
    private boolean bSetting = false;

    /** 初始化 GalvaFenSdk*/
    public void initial(final Activity activity) {
        ConfigParams configParams = new ConfigParams();
        configParams.setAppId(DeviceUtils2.xyAppId());
        configParams.setAppKey(DeviceUtils2.xyAppKey());
        GalvaFenGameData.getInstance().init(activity, configParams);
    }

    /** 更新 管控 参数 */
    public void initialBySetting(final Activity activity, String setting) {
        try {
            if(bSetting) return;
            VariableSetting variableSetting;
            try {
                variableSetting = JSON.parseObject(setting, VariableSetting.class);
            } catch (Exception es) {
                es.printStackTrace();
                variableSetting = null;
            }
            // The default object is serialized back into setting so that the generic JSONObject
            // and the typed VariableSetting carry the same values.
            if (variableSetting == null) { // not JSON, or empty: fastjson gives null for ""
                variableSetting = VariableSetting.defaultSetting();
                setting = JSON.toJSONString(variableSetting);
            }
            // 获取 OAID
            OaidHelper.obtainOaId(activity);
            // The generic JSONObject goes to the BQ SDK. From the typed VariableSetting only the
            // enableLinkStats flag is used.
            JSONObject settingObject = JSON.parseObject(setting);

            bSetting = true;
            SocketHolder.get().init(variableSetting.getSupport().getEnableLinkStats());
            GalvaFenBQSDK.getInstance().init(activity, settingObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWebSocket(String path) {

    }



    /* ======================= 以下需要主动调用 ======================= */
    public void onDestroy() {
        GalvaFenGameData.getInstance().onDestroy();
    }

    public void onPause() {
        GalvaFenGameData.getInstance().onPause();
    }

    public void onResume() {
        GalvaFenGameData.getInstance().onResume();
    }

    public void onStart() {
        GalvaFenGameData.getInstance().onStart();
    }

    public void onStop() {
        GalvaFenGameData.getInstance().onStop();
    }

}
