/*
 * Converts bridge messages to and from fastjson objects under the key names the page's script
 * uses: toJson for messages sent to the page, toArrayList for the queue read back. A request from
 * the page carries callbackId and data; an answer carries responseId and responseData.
 */
package qld.jsbridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * One bridge message, as the page's script reads and writes it.
 */
public class Message {

    /**
     * These key names must match the page's script, since both sides read and write the same JSON.
     */
    private static final String CALLBACK_ID_STR = "callbackId";
    private static final String RESPONSE_ID_STR = "responseId";
    private static final String RESPONSE_DATA_STR = "responseData";
    private static final String DATA_STR = "data";
    private static final String HANDLER_NAME_STR = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /** JSON object of the fields that are set. */
    public String toJson() {
        JSONObject jo = new JSONObject();
        // Every field is put even when null; fastjson drops null values when writing by default,
        // which keeps unset fields out of the text.
        jo.put(CALLBACK_ID_STR, callbackId);
        jo.put(RESPONSE_ID_STR, responseId);
        jo.put(RESPONSE_DATA_STR, responseData);
        jo.put(DATA_STR, data);
        jo.put(HANDLER_NAME_STR, handlerName);
        return jo.toJSONString();
    }

    /** Reads a JSON list of messages; an unreadable list gives an empty one. */
    public static ArrayList<Message> toArrayList(String jsonStr) {
        ArrayList<Message> list = new ArrayList<>();
        try {
            // parseArray can give null, for example for null input, and the loop's guard then
            // leaves the list empty.
            JSONArray array = JSON.parseArray(jsonStr);
            for (int i = 0; array != null && i < array.size(); i++) {
                // If reading an element throws, the catch returns the messages read before it,
                // e.g. a failure at index 2 keeps the first two.
                list.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            LogUtils.e("bridge message list unreadable: " + jsonStr);
        }
        return list;
    }

    private static Message fromJson(JSONObject jo) {
        Message m = new Message();
        // A JSON null in the list yields a message with every field null.
        if (jo == null) {
            return m;
        }
        m.setCallbackId(jo.getString(CALLBACK_ID_STR));
        m.setResponseId(jo.getString(RESPONSE_ID_STR));
        m.setResponseData(jo.getString(RESPONSE_DATA_STR));
        m.setData(jo.getString(DATA_STR));
        m.setHandlerName(jo.getString(HANDLER_NAME_STR));
        return m;
    }
}
