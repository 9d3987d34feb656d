/*
 * Keeps one shared manager that owns the reporting jobs and starts their schedule. init keeps a
 * weak reference to the Activity and fills a synchronized list with eight ReportJob instances in a
 * fixed order. startScheduling then hands this manager to a new ReportTask and passes that task to
 * ThreadPoolExecutorOwn. The fields are package-private so that other code in this package can
 * read them.
 */
package com.galvafen.gamedata.lifecycle;

import android.app.Activity;

import com.galvafen.gamedata.lifecycle.extra.AdditionalRecordsJob;
import com.galvafen.gamedata.lifecycle.extra.SocketSendJob;
import com.galvafen.gamedata.lifecycle.report.AndroidQReportJob;
import com.galvafen.gamedata.lifecycle.report.BatchReportJob;
import com.galvafen.gamedata.lifecycle.report.GenerousReportJob;
import com.galvafen.gamedata.lifecycle.report.MgReportJob;
import com.galvafen.gamedata.lifecycle.report.TimelyReportJob;
import com.galvafen.gamedata.lifecycle.track.TrackEventJob;
import com.galvafen.sdk.common.manager.ThreadPoolExecutorOwn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReportManager {

    private static ReportManager instance;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    WeakReference<Activity> activityRef;
    List<ReportJob> jobs;

    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Each init call builds a fresh list, so jobs from an earlier call, and any records they
        // held in memory, are dropped from this manager.
        jobs = Collections.synchronizedList(new ArrayList<>());

        jobs.add(new TimelyReportJob());
        jobs.add(new BatchReportJob());
        jobs.add(new GenerousReportJob());
        jobs.add(new AndroidQReportJob());
        jobs.add(new MgReportJob());
        jobs.add(new AdditionalRecordsJob());
        jobs.add(new TrackEventJob());
        jobs.add(new SocketSendJob());


    }

    public void startScheduling() {
        ReportTask reportTask = new ReportTask(this);
        // Each call builds a new ReportTask and schedules it with a delay value of 1, a period
        // value of 1 and TimeUnit.SECONDS.
        ThreadPoolExecutorOwn.scheduleWithFixedDelay(reportTask, 1L, 1L, TimeUnit.SECONDS);
    }
}
