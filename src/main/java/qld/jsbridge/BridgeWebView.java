package qld.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * TBS WebView carrying the JS bridge: the page signals with a quleduo:// URL, the view fetches the
 * page's queue, hands each page message to the default handler and sends the answers back.
 */
public class BridgeWebView extends WebView {

    /** "_fetchQueue": the function name the page's queue comes back under. */
    private static final String FETCH_QUEUE_FUNCTION = BridgeUtil.parseFunctionName(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA);

    private BridgeHandler defaultHandler;
    private ResponseActivity responseActivity;
    /** Messages queued before the page finished loading; null once they were dispatched. */
    private List<Message> startupMessage = new ArrayList<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void setResponseActivity(ResponseActivity responseActivity) {
        this.responseActivity = responseActivity;
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    /** Tells the activity of a link, an error, a finished page or the settings. */
    public void handlerCustomerResponse(ResponseActivity.Action action, String args) {
        if (responseActivity == null) {
            LogUtils.d("no ResponseActivity for " + action + ": " + args);
            return;
        }
        responseActivity.immediatelyHandle(action, args);
    }

    /** The page signalled: ask its script for its queue. */
    public void flushMessageQueue() {
        AndroidUiExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA);
            }
        });
    }

    /**
     * Reads the page's queue from a decoded quleduo://return/_fetchQueue/&lt;json list&gt; URL and
     * hands each page message to the default handler; its answer goes back with the message's
     * callbackId as responseId. Native code sends no message that waits for an answer, so an
     * answer from the page (a responseId) is only logged.
     */
    public void handlerReturnData(String url) {
        String function = BridgeUtil.getFunctionFromReturnUrl(url);
        if (!FETCH_QUEUE_FUNCTION.equals(function)) {
            LogUtils.d("bridge return ignored: " + url);
            return;
        }
        List<Message> list = Message.toArrayList(BridgeUtil.getDataFromReturnUrl(url));
        for (Message m : list) {
            if (!TextUtils.isEmpty(m.getResponseId())) {
                LogUtils.d("bridge answer without a waiting callback: " + m.getResponseId());
                continue;
            }
            final String callbackId = m.getCallbackId();
            CallBackFunction responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (TextUtils.isEmpty(callbackId)) {
                        return;
                    }
                    Message response = new Message();
                    response.setResponseId(callbackId);
                    response.setResponseData(data);
                    queueMessage(response);
                }
            };
            if (defaultHandler == null) {
                LogUtils.d("no default handler for: " + m.getData());
                continue;
            }
            defaultHandler.handler(m.getData(), responseFunction);
        }
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /**
     * Sends one message to the page's script, escaped for its single-quoted string; '%' is written
     * as \x25 because a javascript: URL is percent-decoded before it runs.
     */
    public void dispatchMessage(Message m) {
        String messageJson = m.toJson()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
                .replace("%", "\\x25");
        final String javascriptCommand = String.format(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA, messageJson);
        AndroidUiExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                loadUrl(javascriptCommand);
            }
        });
    }
}
