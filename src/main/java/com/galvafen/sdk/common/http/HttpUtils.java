/*
 * Lazily creates one shared HttpUtils, whose first construction also builds BaseHttp's client.
 */
package com.galvafen.sdk.common.http;

@SuppressWarnings("ALL")
public class HttpUtils extends BaseHttp {

    private static HttpUtils mHttpUtil;

    public static HttpUtils getInstance() {
        if (mHttpUtil == null) {
            mHttpUtil = new HttpUtils();
        }
        return mHttpUtil;
    }

}
