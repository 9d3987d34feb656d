/*
 * Posts type 1010 records, merged with the base toParams values, to REPORT_GENEROUS, the same
 * address GenerousReportJob uses. One record waits in pendingEvent until consume clears it and
 * deletes its row. While isBlockedOnQ is true, shouldSend holds the send back.
 */
package com.galvafen.gamedata.lifecycle.report;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.lifecycle.ReportJob;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.Map;

public class AndroidQReportJob extends ReportJob<Map, CollectData> {

    @Override
    protected void fillParams(Map map) {

        map.putAll(super.toParams());
    }

    private CollectData pendingEvent;

    int remainingRetries = 8;

    // Holds the report back on master channel 25 with API 28+ while not blocked and retries remain.
    private boolean isBlockedOnQ() {
        ConfigStore configStore = ConfigStore.getInstance();
        // A missing channel id reads as 0, which never matches 25, so the hold does not apply.
        boolean isMasterChannel = configStore.get("data_key_channel_master_id", 0) == 25;
        boolean isQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        return isMasterChannel && isQ && !configStore.isBlocked() && remainingRetries > 0;
    }

    @Override
    protected Map convert(CollectData input) {
        Map map = JSON.parseObject(input.getDataMap(), Map.class);

        fillParams(map);

        return map;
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
        return Constant.DATA.URL.REPORT_GENEROUS;
    }

    @Override
    protected boolean shouldSend(ArrayList<CollectData> collectData) {
        for (CollectData data : collectData) {
            if (data.getDataType() == 1010) {
                pendingEvent = data;
                break;
            }
        }
        // Counts down on every call, even when no 1010 record is present, so the eight calls are
        // counted from the first call and not from when a record appears.
        remainingRetries--;
        // Example on channel 25, API 28 or higher and not blocked: calls 1 to 7 leave 7 down to 1
        // retries, so they are held. Call 8 reaches 0, so a pending record is allowed to send.
        return pendingEvent != null && !isBlockedOnQ();
    }

    protected CollectData getPendingEvent() {
        return pendingEvent;
    }
}
