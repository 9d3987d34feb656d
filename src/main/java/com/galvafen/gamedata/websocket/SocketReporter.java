/*
 * Sends report strings through SocketClientManager. When a send is refused, it turns the message's
 * "data" fields into a timestamped, session-tagged log and hands it to GalvaFenGameData.socketLog.
 * The single instance is created when the class loads, and its constructor registers an init
 * callback only while the socket manager has no WebSocket manager yet.
 */
package com.galvafen.gamedata.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.sdk.common.socket.SocketClientManager;
import com.galvafen.sdk.common.socket.SocketListener;
import com.galvafen.sdk.common.utils.GeneralUtils;

public class SocketReporter {

    private static SocketReporter instance = new SocketReporter();

    SocketListener listener = new SocketEventListener(this);

    public static SocketReporter getInstance() {
        return instance;
    }

    SocketReporter() {
        if (SocketClientManager.get().getWsManager() == null) {
            SocketClientManager.get().addSocketInitListener(new SocketInitCallback(this));
        }
    }

    /**
     * 发送埋点数据
     *
     * @param jsonStr data格式
     */
    public void report(String jsonStr) {
        if(!SocketClientManager.get().send(jsonStr)){
            //数据保存
            JSONObject log = ReportMessageBuilder.getInstance().createTimestampJson();
            JSONObject data = JSON.parseObject(jsonStr).getJSONObject("data");
            data.put(ReportMessageBuilder.KEY_SESSION_ID, GeneralUtils.getSessionId());
            // Data fields are copied after the timestamp, so a "timestamp" key inside data
            // replaces the generated one.
            log.putAll(data);

            GalvaFenGameData.getInstance().socketLog(log);
        }
    }

    public void sendHeartbeat() {
        JSONObject message = new JSONObject();
        message.put("type", 0);
        // The send result is ignored, so a failed heartbeat is not saved.
        SocketClientManager.get().send(message.toJSONString());
    }

    public void disconnect() {
        if (SocketClientManager.get().isConnect())
            SocketClientManager.get().disconnection();
    }
}
