package com.galvafen.sdk.common.socket;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * Told of the events of the socket SocketClientManager holds.
 */
public interface SocketListener {

    void onOpen(WebSocket ws, Response response);

    void onMessage(WebSocket ws, String text);

    void onClosed(WebSocket ws, int code, String reason);

    void onFailure(WebSocket ws, Throwable t, Response response);
}
