/*
 * Stand-in for the Gism ad-attribution SDK: keeps and logs what it is given, sends nothing.
 */
package com.gism.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Keeps the config, the launch and exit counts and the events, for anyone to read; debug() is only logged. */
public class GismSDK {

    private static final String TAG = "GismSDK";

    private static GismConfig config;
    private static int launchCount;
    private static int exitCount;
    private static final List<GismEvent> EVENTS = new ArrayList<>();

    public static synchronized void init(GismConfig gismConfig) {
        config = gismConfig;
        Log.d(TAG, "init " + gismConfig);
    }

    public static synchronized void onLaunchApp() {
        launchCount++;
        Log.d(TAG, "onLaunchApp " + launchCount);
    }

    public static synchronized void debug() {
        Log.d(TAG, "debug on");
    }

    public static synchronized void onEvent(GismEvent event) {
        EVENTS.add(event);
        Log.d(TAG, "onEvent " + event);
    }

    public static synchronized void onExitApp() {
        exitCount++;
        Log.d(TAG, "onExitApp " + exitCount);
    }

    public static synchronized GismConfig getConfig() {
        return config;
    }

    public static synchronized int getLaunchCount() {
        return launchCount;
    }

    public static synchronized int getExitCount() {
        return exitCount;
    }

    /** A copy of the events received so far, oldest first. */
    public static synchronized List<GismEvent> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
