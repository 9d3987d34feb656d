package qld.jsbridge;

/**
 * Handles one message from the page; its answer goes back through the callback.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
