/*
 * When SocketClientManager reports that the socket is built, adds the reporter's listener, so that
 * SocketEventListener logs socket events and runs the heartbeat.
 */
package com.galvafen.gamedata.websocket;

import com.galvafen.sdk.common.socket.SocketClientManager;
import com.galvafen.sdk.common.utils.LogUtils;

/**
 * Registers the reporter's socket listener once SocketClientManager has built the socket.
 */
public class SocketInitCallback implements SocketClientManager.SocketInitListener {

    private final SocketReporter reporter;

    public SocketInitCallback(SocketReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onSocketInit() {
        LogUtils.d("socket init, listener added");
        // reporter.listener is read at callback time.
        SocketClientManager.get().addSocketListener(reporter.listener);
    }
}
