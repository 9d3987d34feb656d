package qld.jsbridge;

/**
 * Takes the answer to a bridge message.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
