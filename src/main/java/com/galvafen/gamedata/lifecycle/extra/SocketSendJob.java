/*
 * Sends stored type 6010 records over the socket connection instead of HTTP. shouldSend picks one
 * record into pendingMessage. convert passes on its raw data text unchanged, and send writes that
 * text through SocketReporter. consume clears the field and deletes the row by primary id, so only
 * one record is held at a time.
 */
package com.galvafen.gamedata.lifecycle.extra;

import com.galvafen.gamedata.lifecycle.ReportJob;
import com.galvafen.gamedata.websocket.SocketReporter;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.socket.SocketClientManager;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Map;

public class SocketSendJob extends ReportJob<String, CollectData> {

    @Override
    protected void fillParams(Map map) {
    }

    private CollectData pendingMessage;


    @Override
    protected String convert(CollectData input) {
        return toMessage(input);

    }

    protected String toMessage(CollectData input) {
        return input.getDataMap();

    }

    @Override
    public boolean send(String msg) {
        LogUtils.d("SocketSendMsgHandler send:" + msg);
        // The connection is checked again here because it may drop after shouldSend saw it up. In
        // that case this returns false without sending.
        if (!SocketClientManager.get().isConnect()) {
            return false;
        }
        SocketReporter.getInstance().report(msg);
        return true;
    }

    protected CollectData getPendingMessage() {
        return pendingMessage;
    }

    @Override
    protected CollectData getPayload() {
        return getPendingMessage();
    }

    @Override
    protected void consume(CollectData collectData) {
        pendingMessage = null;

        SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(collectData.getId(), CollectData.class);
    }

    @Override
    protected String getUrl() {
        return "";
    }

    @Override
    protected boolean shouldSend(ArrayList<CollectData> collectData) {
        // Takes the first 6010 record in list order. If the list has none, a record still held
        // from an earlier call stays pending.
        for (CollectData data : collectData) {
            if (data.getDataType() == 6010) {
                pendingMessage = data;
                break;
            }
        }
        return pendingMessage != null && SocketClientManager.get().isConnect();
    }
}
