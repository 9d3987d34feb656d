/*
 * Keeps an ordered list of live activities so callers can fetch the most recently created one.
 * Application lifecycle callbacks fill the list. init must run with the Application before
 * TopActivity can return anything, and calls after the first do nothing. The list and the flag are
 * guarded by the class monitor, which the synchronized static methods and the callbacks share.
 */
package com.galvafen.sdk.common.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈：通过生命周期回调记录存活的 Activity。
 */
public class ActivityStack {

    /**
     * Creation order, with the last element on top; references are held until onActivityDestroyed
     * removes them.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static boolean registered = false;

    /**
     * Registers the lifecycle callbacks once; created activities are pushed, destroyed ones
     * removed.
     */
    public static synchronized void init(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ActivityStack.class) {
                    // Removing first keeps an instance from appearing twice if its creation is
                    // reported again, and moves it to the top.
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ActivityStack.class) {
                    activities.remove(activity);
                }
            }
        });
    }

    /**
     * The most recently created live Activity, or null.
     */
    public static synchronized Activity TopActivity() {
        // Empty before init runs, or once every tracked activity is destroyed.
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }
}
