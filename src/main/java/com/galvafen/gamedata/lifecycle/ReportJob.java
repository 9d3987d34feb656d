package com.galvafen.gamedata.lifecycle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.sdk.common.http.HttpUtils;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GeneralUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One kind of report: picks its records from the stored rows, turns them into what it sends and
 * deletes them once sent.
 *
 * @param <P> what is sent (a JSON map or a socket message)
 * @param <D> the records picked for one send
 */
public abstract class ReportJob<P, D> {

    private static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8";

    /** Adds the fields this job sends besides the record's own. */
    protected abstract void fillParams(Map map);

    protected abstract P convert(D input);

    protected abstract D getPayload();

    /** Called only after a successful send; removes the sent records. */
    protected abstract void consume(D payload);

    protected abstract String getUrl();

    /** Picks this job's records from every stored row; true when there is something to send now. */
    protected abstract boolean shouldSend(ArrayList<CollectData> collectData);

    /**
     * One run: shouldSend, getPayload, convert, send, and consume only when the send succeeded,
     * so failed records stay stored for a later run.
     */
    public void report(ArrayList<CollectData> collectData) {
        if (!shouldSend(collectData)) {
            return;
        }
        D payload = getPayload();
        P params = convert(payload);
        if (send(params)) {
            consume(payload);
        }
    }

    /**
     * Posts params as JSON to getUrl(); success only when the server answers the SDK JSON with
     * status 200.
     */
    public boolean send(P params) {
        LogUtils.i("reportHandler:" + getClass().getName());
        LogUtils.i("url: " + getUrl());
        LogUtils.i("params:" + JSON.toJSONString(params));
        String httpResponse = HttpUtils.getInstance().httpSynPost(getUrl(), (Map) params,
                null, MEDIA_TYPE_JSON);
        return isSuccess(httpResponse);
    }

    /**
     * True for a JSON object answer whose status is 200; empty or unreadable answers are failures.
     */
    private static boolean isSuccess(String httpResponse) {
        if (StringUtils.isEmpty(httpResponse)) {
            LogUtils.d("httpResponse is empty");
            return false;
        }
        try {
            JSONObject json = JSON.parseObject(httpResponse);
            return json != null && json.getIntValue("status") == 200;
        } catch (Exception e) {
            LogUtils.e("httpResponse is not SDK JSON: " + httpResponse);
            return false;
        }
    }

    /**
     * The timely fields plus the device, app version, network and GPU fields, sent with generous
     * reports and socket events.
     */
    protected Map<String, Object> toParams() {
        ConfigStore configStore = ConfigStore.getInstance();
        Map<String, Object> params = toTimelyParams();
        params.put("manufacturer", configStore.get("data_key_manufacturer", ""));
        params.put("model", configStore.get("data_key_model", ""));
        params.put("os_version", configStore.get("data_key_os_version", ""));
        params.put("app_version", configStore.get("data_key_app_version_name", ""));
        params.put("app_version_code", configStore.get("data_key_app_version_code", 0));
        params.put("net_ip", configStore.get("data_key_net_ip", ""));
        params.put("gpu_render", configStore.get("data_key_gpu_render", ""));
        params.put("gpu_vendor", configStore.get("data_key_gpu_vendor", ""));
        return params;
    }

    /**
     * The smaller set the timely endpoint takes: app, channel and device ids, session and ts.
     */
    protected Map<String, Object> toTimelyParams() {
        ConfigStore configStore = ConfigStore.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", configStore.get("data_key_game_app_id", ""));
        params.put("package_id", configStore.get("data_key_package_id", ""));
        params.put("channel_id", configStore.get("data_key_channel_master_id", ""));
        params.put("game_channel_id", configStore.get("data_key_channel_id", ""));
        params.put("openudid_original", configStore.get("data_key_devices_id", ""));
        params.put("android_original", configStore.get("data_key_android_id", ""));
        params.put("iemi_original", configStore.get("data_key_imei", ""));
        params.put("mac_original", configStore.get("data_key_mac", ""));
        params.put("oaid", DeviceUtils2.getOaid());
        params.put("session_id", GeneralUtils.getSessionId());
        params.put("ts", GalvaFenGameData.getInstance().now());
        return params;
    }
}
