package com.galvafen.gamedata.lifecycle;

import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * One scheduled run: reads every stored row and hands it to each job in turn. Nothing is thrown
 * out of run(), since that would end the fixed-delay schedule.
 */
public class ReportTask implements Runnable {

    private final ReportManager manager;

    public ReportTask(ReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ArrayList<CollectData> collectData;
        ArrayList<ReportJob> jobs;
        try {
            collectData = SQLiteDatabaseHolder.getInstance().queryAll(CollectData.class);
            // A copy, so the synchronized list is not held while jobs send.
            jobs = new ArrayList<>(manager.jobs);
        } catch (Exception e) {
            LogUtils.e(e);
            return;
        }
        for (ReportJob<?, ?> job : jobs) {
            try {
                job.report(collectData);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }
}
