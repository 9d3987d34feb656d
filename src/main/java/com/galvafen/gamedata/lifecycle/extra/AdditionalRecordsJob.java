/*
 * On each call, shouldSend adds matching records to the pendingRecords set. convert turns the
 * whole set into one map that pairs device details from ConfigStore and GeneralUtils with a list
 * of each record's parsed JSON. consume deletes every record in the set from the database and then
 * empties it. getPayload returns the field itself rather than a copy, so clearing the payload also
 * clears the job's own queue.
 */
package com.galvafen.gamedata.lifecycle.extra;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.lifecycle.ReportJob;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.gamedata.websocket.ReportMessageBuilder;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Gathers type 6000 records and posts them all together as one JSON body every tenth run; like
 * the other jobs, only an SDK answer with status 200 lets them be deleted.
 */
public class AdditionalRecordsJob extends ReportJob<Map, HashSet<CollectData>> {

    /**
     * Counts every shouldSend call, even ones that add no record, so a send can happen only on
     * calls 10, 20, 30 and so on.
     */
    private volatile int counter = 0;
    /**
     * This is a HashSet, so a record that equals one already held is not added again when it
     * appears on a later call.
     */
    private HashSet<CollectData> pendingRecords = new HashSet<>();

    @Override
    protected HashSet<CollectData> getPayload() {
        return getPendingRecords();
    }

    @Override
    protected void consume(HashSet<CollectData> payload) {
        consumeAll(payload);
    }

    protected void consumeAll(HashSet<CollectData> payload) {
        for (CollectData data : payload) {
            SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(data.getId(), CollectData.class);
        }
        // The payload is the pendingRecords field, so this empties the job's queue after the rows
        // are deleted.
        payload.clear();
    }

    @Override
    protected void fillParams(Map params) {
        Map device = new HashMap();
        ConfigStore configStore = ConfigStore.getInstance();
        device.put("session_id", GeneralUtils.getSessionId());
        // Missing config values default to the empty string, so all nine device keys are present
        // in every body.
        device.put("app_id", configStore.get("data_key_game_app_id", ""));
        device.put("package_id", configStore.get("data_key_package_id", ""));
        device.put("channel_id", configStore.get("data_key_channel_master_id", ""));
        device.put("game_channel_id", configStore.get("data_key_channel_id", ""));
        device.put("mac_original", configStore.get("data_key_mac", ""));
        device.put("iemi_original", configStore.get("data_key_imei", ""));
        device.put("openudid_original", configStore.get("data_key_devices_id", ""));
        device.put("android_original", configStore.get("data_key_android_id", ""));

        params.put("device_biz_data", device);
    }

    @Override
    protected Map convert(HashSet<CollectData> input) {
        Map root = new HashMap();
        fillParams(root);
        List<JSONObject> params = new ArrayList<>();
        for (CollectData data : input) {
            JSONObject json = JSON.parseObject(data.getDataMap());
            // Only records whose op_type equals ReportMessageBuilder.TYPE_BASE get their timestamp
            // replaced with the current time from GalvaFenGameData. Other records keep whatever
            // timestamp their JSON already had.
            if (json.containsKey("op_type") && json.getIntValue("op_type") == ReportMessageBuilder.TYPE_BASE) {
                json.put("timestamp", GalvaFenGameData.getInstance().now());
            }
            params.add(json);
        }
        root.put("additional_records", params);
        return root;
    }

    @Override
    protected String getUrl() {
        return Constant.DATA.URL.ADDITION;
    }

    @Override
    protected boolean shouldSend(ArrayList<CollectData> collectData) {
        counter++;
        for (CollectData data : collectData) {
            if (data.getDataType() == 6000) {
                pendingRecords.add(data);
            }
        }
        // Example: with one 6000 record held, calls 1 to 9 return false and call 10 returns true.
        // If the set is empty at call 10, it returns false and the next chance is call 20.
        return pendingRecords.size() > 0 && (counter % 10 == 0);
    }

    protected HashSet<CollectData> getPendingRecords() {
        return pendingRecords;
    }
}
