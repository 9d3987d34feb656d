/*
 * Holds one app-wide OkHttp WebSocket and fans its callbacks out to registered SocketListeners.
 * connect builds the socket and drains the one-shot init listeners. internalListener keeps the
 * open state in connected, which send and isConnect read. Socket listeners sit in a copy-on-write
 * list, so callbacks on OkHttp's thread can iterate while other threads register. Init listeners
 * are a plain list guarded by its own monitor.
 */
package com.galvafen.sdk.common.socket;

import com.galvafen.sdk.common.http.BaseHttp;
import com.galvafen.sdk.common.http.HttpUtils;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 长连接管理：持有一个 OkHttp WebSocket，并把事件转发给注册的 SocketListener。
 */
public class SocketClientManager {

    private static SocketClientManager instance;

    /**
     * Volatile because connect writes it while send and disconnection read it from other threads.
     */
    private volatile WebSocket wsManager;
    /**
     * Set only by the listener callbacks and disconnection: true from onOpen until closing,
     * failure or disconnection.
     */
    private volatile boolean connected = false;
    private final List<SocketListener> socketListeners = new CopyOnWriteArrayList<>();
    private final List<SocketInitListener> initListeners = new ArrayList<>();

    public static SocketClientManager get() {
        if (instance == null) {
            synchronized (SocketClientManager.class) {
                if (instance == null) {
                    instance = new SocketClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Told once, right after connect() has built the socket.
     */
    public interface SocketInitListener {
        void onSocketInit();
    }

    /**
     * Builds the socket with the shared HTTP client as it is at this moment, then tells and forgets
     * every init listener.
     */
    public void connect(String url) {
        HttpUtils.getInstance();
        Request request = new Request.Builder().url(url).build();
        // OkHttp opens the connection in the background; connected is set only when onOpen fires.
        wsManager = BaseHttp.httpClient.newWebSocket(request, internalListener);
        LogUtils.d("socket connect:" + url);
        // Listeners are copied and cleared under the lock, then called outside it. A listener that
        // registers another does not disturb the loop, and the new one waits for the next connect.
        List<SocketInitListener> listeners;
        synchronized (initListeners) {
            listeners = new ArrayList<>(initListeners);
            initListeners.clear();
        }
        for (SocketInitListener listener : listeners) {
            listener.onSocketInit();
        }
    }

    /**
     * The socket, null until connect().
     */
    public WebSocket getWsManager() {
        return wsManager;
    }

    public void addSocketInitListener(SocketInitListener listener) {
        synchronized (initListeners) {
            initListeners.add(listener);
        }
    }

    public void addSocketListener(SocketListener listener) {
        socketListeners.add(listener);
    }

    /**
     * False when the socket is not open; otherwise whether OkHttp queued the text.
     */
    public boolean send(String text) {
        // Reading the volatile field once keeps the null check and the send on the same socket.
        WebSocket ws = wsManager;
        if (!connected || ws == null) {
            return false;
        }
        return ws.send(text);
    }

    public boolean isConnect() {
        return connected;
    }

    /**
     * Closes the socket normally (code 1000).
     */
    public void disconnection() {
        WebSocket ws = wsManager;
        // Cleared at once, so send fails immediately instead of waiting for the close handshake to
        // finish.
        connected = false;
        if (ws != null) {
            ws.close(1000, "normal closure");
        }
    }

    private final WebSocketListener internalListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            connected = true;
            for (SocketListener listener : socketListeners) {
                listener.onOpen(webSocket, response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            for (SocketListener listener : socketListeners) {
                listener.onMessage(webSocket, text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Listeners are not told of closing; they hear onClosed once the handshake ends.
            connected = false;
            // Answers the peer's close so that onClosed follows.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connected = false;
            for (SocketListener listener : socketListeners) {
                listener.onClosed(webSocket, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // OkHttp makes no further calls after a failure, so this is the listeners' last event
            // for this socket.
            connected = false;
            for (SocketListener listener : socketListeners) {
                listener.onFailure(webSocket, t, response);
            }
        }
    };
}
