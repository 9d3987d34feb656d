/*
 * Posts stored type 1000 records one at a time to the REPORT_TIMELY address, which BatchReportJob
 * also uses. The base toTimelyParams values are merged into each record's parsed JSON. The chosen
 * record waits in pendingEvent until consume clears it and deletes its row by primary id.
 */
package com.galvafen.gamedata.lifecycle.report;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.lifecycle.ReportJob;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.Map;

public class TimelyReportJob extends ReportJob<Map, CollectData> {


    private CollectData pendingEvent;

    @Override
    protected void fillParams(Map map) {
        map.putAll(super.toTimelyParams());
    }

    @Override
    protected CollectData getPayload() {
        return getPendingEvent();
    }

    @Override
    protected void consume(CollectData data) {
        pendingEvent = null;
        SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(data.getId(), CollectData.class);
    }

    @Override
    protected String getUrl() {
        return Constant.DATA.URL.REPORT_TIMELY;
    }

    @Override
    protected Map convert(CollectData input) {
        Map map = JSON.parseObject(input.getDataMap(), Map.class);

        fillParams(map);

        return map;
    }

    @Override
    protected boolean shouldSend(ArrayList<CollectData> collectData) {
        // Only the first 1000 record in the list is taken per call. Later ones in the same list
        // are not picked up by this call.
        for (CollectData data : collectData) {
            if (data.getDataType() == 1000) {
                pendingEvent = data;
                break;
            }
        }
        return pendingEvent != null;
    }

    protected CollectData getPendingEvent() {
        return pendingEvent;
    }
}
