/*
 * Posts stored type 1020 records one at a time to a fixed address written directly in getUrl. Each
 * record's parsed JSON goes out with no added parameters, because fillParams is empty and convert
 * never calls it. consume clears pendingEvent and deletes the row.
 */
package com.galvafen.gamedata.lifecycle.report;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.lifecycle.ReportJob;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.Map;

public class MgReportJob extends ReportJob<Map, CollectData> {

    @Override
    protected void fillParams(Map map) {
    }

    private CollectData pendingEvent;


    @Override
    protected Map convert(CollectData input) {
        return JSON.parseObject(input.getDataMap(), Map.class);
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
        return "https://analytics.gamestats.example/mg.json";
    }

    @Override
    protected boolean shouldSend(ArrayList<CollectData> collectData) {
        // Takes the first 1020 record in list order. If there is none, a record from an earlier
        // call that was never consumed keeps this returning true.
        for (CollectData data : collectData) {
            if (data.getDataType() == 1020) {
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
