/*
 * Decodes page messages with fastjson and routes them by event to the ResponseActivity held by the
 * Setting singleton.
 */
package qld.android.access;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.utils.LogUtils;

import qld.android.access.conf.Setting;
import qld.jsbridge.BridgeHandler;
import qld.jsbridge.BridgeWebView;
import qld.jsbridge.CallBackFunction;
import qld.jsbridge.ResponseActivity;

/**
 * Default handler of page messages {"event": ..., "data": ...}: "setting" hands the settings JSON
 * to the ResponseActivity, "error" reports the error, other events are only logged. Every message
 * is answered with {"event": ...} so the page's callback runs.
 */
public class BridgeMessageHandler implements BridgeHandler {

    private static final String EVENT_SETTING = "setting";
    private static final String EVENT_ERROR = "error";

    private final BridgeWebView webView;
    private final Activity activity;

    public BridgeMessageHandler(BridgeWebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtils.d("bridge message: " + data);
        JSONObject message = null;
        try {
            message = JSON.parseObject(data);
        } catch (Exception e) {
            LogUtils.e("bridge message unreadable: " + data);
        }
        String event = message == null ? null : message.getString("event");
        // getString gives the data part as text whether the page sent an object or a string, e.g.
        // {"data":{"a":1}} yields the text {"a":1}.
        String args = message == null ? null : message.getString("data");
        if (EVENT_SETTING.equals(event)) {
            // Setting must hold a ResponseActivity before a settings or error message arrives,
            // because the returned value is used without a null check.
            Setting.getInstance().getResponseActivity().immediatelyHandle(ResponseActivity.Action.SETTING, args);
        } else if (EVENT_ERROR.equals(event)) {
            Setting.getInstance().getResponseActivity().immediatelyHandle(ResponseActivity.Action.ERROR, args);
        } else {
            LogUtils.d("bridge event not handled: " + event);
        }
        JSONObject answer = new JSONObject();
        answer.put("event", event);
        function.onCallBack(answer.toJSONString());
    }
}
