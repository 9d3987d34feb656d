/*
 * Sends stored type 5000 records over the socket instead of HTTP, one at a time. convert parses
 * the record and adds the base toParams values plus an ic of TrackEvent. It then wraps the result,
 * after MapUtils.transformLinkChar, under data with a type of 201. send serialises that wrapper to
 * JSON for SocketReporter, and consume clears pendingEvent and deletes the row.
 */
package com.galvafen.gamedata.lifecycle.track;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.lifecycle.ReportJob;
import com.galvafen.gamedata.websocket.SocketReporter;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.socket.SocketClientManager;
import com.galvafen.sdk.common.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrackEventJob extends ReportJob<Map, CollectData> {

    @Override
    protected void fillParams(Map map) {
        map.putAll(super.toParams());
        // This is set after putAll, so it replaces any ic value coming from the record or from
        // toParams.
        map.put("ic","TrackEvent");
    }

    private CollectData pendingEvent;


    @Override
    protected Map convert(CollectData input) {
        Map map = JSON.parseObject(input.getDataMap(), Map.class);
        fillParams(map);

        Map params = new HashMap();
        params.put("type", 201);
        params.put("data", MapUtils.transformLinkChar(map));
        return params;

    }

    @Override
    public boolean send(Map map) {
        // Returns false without sending when the socket has dropped since shouldSend checked it.
        if (!SocketClientManager.get().isConnect()){
            return false;
        }
        SocketReporter.getInstance().report(JSON.toJSONString(map));
        return true;
    }

    protected CollectData getPendingEvent() {
        return pendingEvent;
    }

    @Override
    protected CollectData getPayload() {
        return getPendingEvent();
    }

    @Override
    protected void consume(CollectData collectData) {
        pendingEvent = null;

        SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(collectData.getId(), CollectData.class);
    }

    @Override
    protected String getUrl() {
        return "";
    }

    @Override
    protected boolean shouldSend(ArrayList<CollectData> collectData) {
        for (CollectData data : collectData) {
            if (data.getDataType() == 5000) {
                pendingEvent = data;
                break;
            }
        }
        // A pending record is held, not sent, while the socket is disconnected.
        return pendingEvent != null && SocketClientManager.get().isConnect();
    }
}
