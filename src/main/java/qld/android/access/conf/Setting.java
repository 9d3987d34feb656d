/*
 * A lazily made process-wide singleton that lets bridge code reach the current ResponseActivity
 * without holding a reference to it.
 */
package qld.android.access.conf;

import qld.jsbridge.ResponseActivity;

/**
 * Holds the ResponseActivity that page events are handed to.
 */
public class Setting {

    private static Setting instance;

    /**
     * Null until setResponseActivity is called; callers read it without a check.
     */
    private ResponseActivity responseActivity;

    public static synchronized Setting getInstance() {
        if (instance == null) {
            instance = new Setting();
        }
        return instance;
    }

    public ResponseActivity getResponseActivity() {
        return responseActivity;
    }

    public void setResponseActivity(ResponseActivity responseActivity) {
        this.responseActivity = responseActivity;
    }
}
