/*
 * Builds the JSON text sent over the socket. Payload fields go into an inner object, which is
 * serialized to a string and stored under "data" beside "type" 200. createTimestampJson starts the
 * fallback log that SocketReporter fills in when a send fails.
 */
package com.galvafen.gamedata.websocket;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.sdk.common.utils.GeneralUtils;

public class ReportMessageBuilder {

    public static final int TYPE_BASE = 10000;
    public static final int TYPE_EXTENDED = 20000;
    public static final int TYPE_ADVANCED = 30000;

    public static final String KEY_SESSION_ID = "session_id";

    /** SDK上报数据结构字段 */
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_OP_TYPE = "op_type";
    public static final String KEY_LOG_ID = "log_id";

    private static ReportMessageBuilder instance;

    private ConfigStore dataStore = ConfigStore.getInstance();

    public static synchronized ReportMessageBuilder getInstance() {
        if (instance == null) {
            instance = new ReportMessageBuilder();
        }
        return instance;
    }

    public String buildOpTypeMessage(int opType){
        JSONObject message = new JSONObject();
        JSONObject data = new JSONObject();
        data.put(KEY_OP_TYPE, opType);
        // A fresh UUID on each call gives every message its own log id.
        data.put(KEY_LOG_ID, GeneralUtils.getUUID());

        // The inner object is nested as a string, not an object; e.g. opType 10000 yields a "data"
        // value holding the text of an object with op_type 10000 and a log_id, next to "type" 200.
        message.put("data", data.toJSONString());
        message.put("type", 200);

        return message.toString();
    }

    public String buildDataMessage(JSONObject data){
        JSONObject message = new JSONObject();
        message.put("data", data.toJSONString());
        message.put("type", 200);

        return message.toString();
    }

    public JSONObject createTimestampJson() {
        JSONObject log = new JSONObject();
        // Uses the SDK's clock from GalvaFenGameData, not the device clock read here.
        log.put(KEY_TIMESTAMP, GalvaFenGameData.getInstance().now());
        return log;
    }

}
