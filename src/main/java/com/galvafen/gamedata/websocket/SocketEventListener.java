package com.galvafen.gamedata.websocket;

import com.galvafen.sdk.common.manager.ThreadPoolExecutorOwn;
import com.galvafen.sdk.common.socket.SocketListener;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * Logs the link-stats socket's events and keeps the link alive with a heartbeat every 30 seconds
 * while it is open.
 */
public class SocketEventListener implements SocketListener {

    private static final long HEARTBEAT_SECONDS = 30L;

    private final SocketReporter reporter;
    private ScheduledFuture<?> heartbeat;

    public SocketEventListener(SocketReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onOpen(WebSocket ws, Response response) {
        LogUtils.d("socket open");
        startHeartbeat();
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        LogUtils.d("socket message: " + text);
    }

    @Override
    public void onClosed(WebSocket ws, int code, String reason) {
        LogUtils.d("socket closed: " + code + " " + reason);
        stopHeartbeat();
    }

    @Override
    public void onFailure(WebSocket ws, Throwable t, Response response) {
        LogUtils.e("socket failure: " + t);
        stopHeartbeat();
    }

    /**
     * Replaces any running heartbeat, so a reopened socket has one only.
     */
    private synchronized void startHeartbeat() {
        stopHeartbeat();
        heartbeat = ThreadPoolExecutorOwn.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // An exception would end the schedule, so it is only logged.
                try {
                    reporter.sendHeartbeat();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
    }
}
