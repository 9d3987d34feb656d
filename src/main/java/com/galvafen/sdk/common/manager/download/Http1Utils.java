/*
 * Holds one lazily created OkHttpClient limited to HTTP/1.1 with a 30-second connect timeout, and
 * uses it to build GET requests from a URL, query parameters and headers. httpGet enqueues the
 * request and returns the Call so the caller can cancel it later. httpGetFileLength runs the
 * request synchronously and blocks until the response headers arrive.
 */
package com.galvafen.sdk.common.manager.download;

import com.alibaba.fastjson.JSON;
import com.galvafen.sdk.common.utils.IOUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Function: http1请求类<br/>
 */
class Http1Utils {

    public OkHttpClient httpClient;
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile Http1Utils mHttp1Utils;

    public Http1Utils() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        List<Protocol> protocolList = new ArrayList<>();
        protocolList.add(Protocol.HTTP_1_1);
        // OkHttp requires this list to contain HTTP_1_1; listing only that protocol keeps each
        // range request on HTTP/1.1.
        builder.protocols(protocolList);
        httpClient = builder.build();
    }
    public static Http1Utils getInstance() {
        if (null == mHttp1Utils) {
            synchronized (Http1Utils.class) {
                if (null == mHttp1Utils) {
                    mHttp1Utils = new Http1Utils();
                }
            }
        }
        return mHttp1Utils;
    }
    private Call requestGet(String url, Map params, Map<String, String> heads) {
        LogUtils.d("http request:\n url:" + url + "\n params:" + JSON.toJSONString(params));
        // Values are URL-encoded but keys are not, and null values become empty. For example,
        // {a=1, b=null} gives url?a=1&b= in the map's iteration order.
        if (null != params && params.size() > 0) {
            StringBuilder getStr = new StringBuilder();
            getStr.append(url).append("?");
            Set<Map.Entry> entrySet = params.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (null == value) {
                    value = "";
                }
                getStr.append(key + "=" + URLEncoder.encode(value.toString()));
                if (it.hasNext()) {
                    getStr.append("&");
                }
            }
            url = getStr.toString();
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (null != heads && heads.size() > 0) {
            Set<Map.Entry<String, String>> headsSet = heads.entrySet();
            Iterator<Map.Entry<String, String>> it = headsSet.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                // addHeader appends, so a repeated name yields several headers.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.url(url).build();
        return httpClient.newCall(request);
    }

    /**
     * OkHttp runs the callback on its dispatcher thread, not the UI thread.
     */
    public Call httpGet(String url, Map params, Map<String, String> heads, Callback callback) {

        Call call = requestGet(url, params, heads);
        call.enqueue(callback);
        return call;
    }

    /**
     * Blocks, so Android forbids it on the main thread. It returns 0 for a non-200 reply or any
     * exception, and passes through contentLength's -1 when the length is unknown.
     */
    public long httpGetFileLength(String url) {

        try {
            Call call = requestGet(url, null, null);
            Response response = call.execute();
            long fileLength = 0;
            if (response.code() == 200) {
                fileLength = response.body().contentLength();
            }
            IOUtils.close(response);
            return fileLength;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return 0;
    }
}
