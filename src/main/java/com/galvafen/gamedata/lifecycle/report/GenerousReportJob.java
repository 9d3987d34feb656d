/*
 * Posts stored records of type 1011, 1013, 1014, 1030 or 1040 to the REPORT_GENEROUS address, one
 * at a time. shouldSend keeps the chosen record in pendingEvent. convert parses its data text as
 * JSON and merges in the base toParams values. consume clears the field and deletes the row.
 */
package com.galvafen.gamedata.lifecycle.report;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.lifecycle.ReportJob;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.Map;

public class GenerousReportJob extends ReportJob<Map, CollectData> {

    @Override
    protected void fillParams(Map map) {
        // putAll overwrites any key that the record's own JSON already has with the value from
        // toParams.
        map.putAll(super.toParams());
    }

    private CollectData pendingEvent;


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
        // The first match in list order wins. When nothing matches, an earlier record that was
        // never consumed stays pending.
        for (CollectData data : collectData) {
            if (data.getDataType() == 1011 ||
                    data.getDataType() == 1013 ||
                    data.getDataType() == 1014 ||
                    data.getDataType() == 1030 ||
                    data.getDataType() == 1040
            ) {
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
