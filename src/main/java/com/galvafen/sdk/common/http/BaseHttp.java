/*
 * Sends HTTP requests through one static OkHttpClient, which the first constructor call builds
 * with a 30-second connect timeout; later constructions reuse it. requestGet and requestPost log
 * the url and params as JSON, add any given headers, and turn params into a query string or a
 * request body, returning an unstarted Call. The httpGet and httpPost overloads enqueue that Call
 * with the caller's Callback and return it. The httpSyn overloads execute it on the calling thread
 * and return the response body text, or an empty string when an IOException occurs.
 */
package com.galvafen.sdk.common.http;

import com.alibaba.fastjson.JSON;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ALL")
public class BaseHttp {

    /**
     * Public and static, so all instances and subclasses share it and outside code can replace it.
     */
    public static OkHttpClient httpClient;

    protected BaseHttp(){
        if(httpClient != null){
            return;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    /**
     * Builds a GET call, appending the URL-encoded params to the url as a query string.
     */
    private Call requestGet(String url, Map params, Map<String, String> head) {
        LogUtils.d("http request:" + "\n url:" + url + "\n params:" + JSON.toJSONString(params));
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Keys are appended as given, values go through URLEncoder and null values become
            // empty, so {q: "a b", p: null} yields url?q=a+b&p=.
            sb.append(url + "?");
            Set<Map.Entry<String, String>> set = params.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                Object obj = entry.getValue();
                if (obj == null) {
                    obj = "";
                }
                sb.append(key + "=" + URLEncoder.encode(obj.toString()));
                if (it.hasNext()) {
                    sb.append("&");
                }
            }
            url = sb.toString();
        }

        Request.Builder builder = new Request.Builder();
        // A null or empty header map adds no headers.
        if (head != null && head.size() > 0) {
            for (Map.Entry<String, String> entry : head.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.url(url).build();
        return httpClient.newCall(request);
    }

    private Call requestPost(String url, Map params, Map<String, String> head, String mediaType) {
        LogUtils.d("http request:" + "\n url:" + url + "\n params:" + JSON.toJSONString(params));
        RequestBody body = null;
        // JSON is chosen only for this exact string. Any other media type, including null,
        // produces a url-encoded form body of each value's toString(), with nulls sent as empty
        // strings.
        if (!StringUtils.isEmpty(mediaType) && mediaType.equals("application/json; charset=utf-8")) {
            body = RequestBody.create(MediaType.parse(mediaType), JSON.toJSONString(params));
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            // On this branch params must be non-null, because entrySet is called on it directly.
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                if (obj == null) {
                    obj = "";
                }
                builder.add(key, obj.toString());
            }
            body = builder.build();
        }

        Request.Builder builder = new Request.Builder();
        if (head != null && head.size() > 0) {
            for (Map.Entry<String, String> entry : head.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.url(url).method("POST", body).build();
        return httpClient.newCall(request);
    }

    /**
     * Returns at once, and OkHttp runs the Callback on its own dispatcher thread rather than the
     * caller's.
     */
    public Call httpGet(String url, Map params, Callback callback) {
        Call call = requestGet(url, params, null);
        call.enqueue(callback);
        return call;
    }

    public Call httpGet(String url, Map params, Map<String, String> head, Callback callback) {
        Call call = requestGet(url, params, head);
        call.enqueue(callback);
        return call;
    }

    public Call httpPost(String url, Map params, Callback callback) {
        Call call = requestPost(url, params, null, null);
        call.enqueue(callback);
        return call;
    }


    public Call httpPost(String url, Map params, Map<String, String> head, @MediaTypes String mediaType, Callback callback) {
        Call call = requestPost(url, params, head, mediaType);
        call.enqueue(callback);
        return call;
    }


    /**
     * Synchronous GET request; returns an empty string on failure.
     */
    public String httpSynGet(String url, Map params) {
        Call call = requestGet(url, params, null);
        String result = "";
        try {
            // Only IOException is caught, so a non-2xx response still returns its body text; the
            // status code is not examined.
            result = call.execute().body().string();
            LogUtils.d("http response：" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Synchronous GET request with headers; returns an empty string on failure.
     */
    public String httpSynGet(String url, Map params, Map<String, String> head) {
        Call call = requestGet(url, params, head);
        String result = "";
        try {
            result = call.execute().body().string();
            LogUtils.d("http response：" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String httpSynPost(String url, Map params) {
        // mediaType is null here, so the params always go out as a form body.
        Call call = requestPost(url, params, null, null);
        String result = "";
        try {
            result = call.execute().body().string();
            LogUtils.d("http response：" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    public String httpSynPost(String url, Map params, Map<String, String> head, @MediaTypes String mediaType) {
        Call call = requestPost(url, params, head, mediaType);
        String result = "";
        try {
            result = call.execute().body().string();
            LogUtils.d("http response：" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
