package com.galvafen.gamedata.lifecycle.report;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.lifecycle.ReportJob;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Gathers every type 1001 record into a set; each send posts one of them, and only that one is
 * deleted, so the others wait for the next send.
 */
public class BatchReportJob extends ReportJob<Map, HashSet<CollectData>> {

    private int eventCount = 0;
    private boolean firstRun = true;
    private HashSet<CollectData> pendingEvents = new HashSet<>();
    /** The record convert picked for the current send. */
    private CollectData sending;

    @Override
    protected HashSet<CollectData> getPayload() {
        return getPendingEvents();
    }

    @Override
    protected void consume(HashSet<CollectData> payload) {
        SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(sending.getId(), CollectData.class);
        payload.remove(sending);
    }

    protected void consumeAll(HashSet<CollectData> collectDataHashSet) {
        for (CollectData data : collectDataHashSet) {
            SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(data.getId(), CollectData.class);
        }
        collectDataHashSet.clear();
    }

    @Override
    protected void fillParams(Map map) {
        map.putAll(super.toTimelyParams());
    }

    @Override
    protected Map convert(HashSet<CollectData> input) {
        // Requires a non-empty set; shouldSend only returns true when the set has elements.
        CollectData data = input.iterator().next();
        sending = data;
        Map map = JSON.parseObject(data.getDataMap(), Map.class);
        fillParams(map);
        return map;
    }

    @Override
    protected String getUrl() {
        return Constant.DATA.URL.REPORT_TIMELY;
    }

    @Override
    protected boolean shouldSend(ArrayList<CollectData> collectData) {
        // Counts every run, with or without data; at one run per second, 60 runs is about a
        // minute.
        eventCount++;
        for (CollectData data : collectData) {
            if (data.getDataType() == 1001) {
                pendingEvents.add(data);
            }
        }
        // Sends on every 60th tick, and once on the first tick that has data.
        if (pendingEvents.size() > 0) {
            // Example: with records pending, runs 60, 120, 180 send; runs in between only collect.
            if (eventCount % 60 == 0) {
                return true;
            }
            // The first run that finds records sends at once instead of waiting for the next
            // multiple of 60.
            if (firstRun) {
                firstRun = false;
                return true;
            }
        }

        return false;
    }

    protected HashSet<CollectData> getPendingEvents() {
        return pendingEvents;
    }
}
