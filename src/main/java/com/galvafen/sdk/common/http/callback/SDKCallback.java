/*
 * Turns an OkHttp response whose body is a JSON envelope with status, message and data fields into
 * a typed result for a subclass that fixes T. A status of 200 converts the data string into T; any
 * other status, an empty body, a transport error or a parse error goes to the failure path
 * instead. Both paths run on the UI thread through AndroidUiExecutorUtils or on the OkHttp
 * callback thread, as the constructor flag chooses. Failure calls both onFail overloads and then
 * onFinish, while success calls onSuccess and then onFinish.
 */
package com.galvafen.sdk.common.http.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.ReflexUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SDKCallback<T> implements Callback {

    /**
     * Defaults to true, so results are posted to the UI thread unless the constructor is given
     * false.
     */
    private boolean isCallMainThread = true;

    public SDKCallback() {
    }

    public SDKCallback(boolean isCallMainThread) {
        this.isCallMainThread = isCallMainThread;
    }

    /**
     * Reads the first type argument of clazz's generic superclass and returns its element class
     * when it is a List or ArrayList. For example, a subclass of SDKCallback<List<Foo>> yields
     * Foo. A raw List prints as "interface java.util.List", so it does not match. It returns null
     * for any other type, and when the superclass is not parameterized the resulting cast
     * exception is caught.
     */
    private Class genericParadigmArrayType(Class clazz) {
        try {
            Type[] types = ((ParameterizedType) (clazz.getGenericSuperclass())).getActualTypeArguments();
            String name = types[0].toString();
            if (name.startsWith(List.class.getName()) || name.startsWith(ArrayList.class.getName())) {
                return (Class<?>) ((ParameterizedType) types[0]).getActualTypeArguments()[0];
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // 取泛型列表类型有误
        }
        return null;
    }

    /**
     * No-op hook; each failure calls this overload and then the three-argument one, so a subclass
     * may override either.
     */
    public void onFail(int code, String msg) {

    }

    public void onFail(int code, String msg, String data) {

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed host lookup gets a fixed message, while other errors pass on e.getMessage(),
        // which may be null. Both use code 104 and empty data.
        if (e instanceof UnknownHostException) {
            resultFail(104, "请检查手机网络设置", "");
        } else {
            resultFail(104, e.getMessage(), "");
        }
    }

    public void onFinish() {

    }

    public void onPrepare() {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so the string is kept for logging and parsing.
        String result = response.body().string();
        LogUtils.d("http result:" + result);
        if (TextUtils.isEmpty(result)) {
            resultFail(-10001, "无响应", "");
        } else {
            try {
                SDKResponse baseResponse = JSON.parseObject(result, SDKResponse.class);
                // Success is decided by the envelope's status field. The HTTP status code is not
                // checked here.
                if (baseResponse.getStatus() == 200) {
                    // 支持返回的data直接可变为泛型列表类
                    Class clazz = genericParadigmArrayType(getClass());
                    // List case: data is parsed as a JSON object, and the first entry whose value
                    // is an array becomes List<clazz>. For example, {"total":3,"items":[...]}
                    // becomes the items list. If no entry is an array, control falls through to
                    // the single-object path.
                    if (clazz != null) {
                        Set<Map.Entry<String, Object>> entrySet = JSON.parseObject(baseResponse.getData()).entrySet();
                        for (Map.Entry<String, Object> entry : entrySet) {
                            Object value = entry.getValue();
                            if (value instanceof JSONArray) {
                                resultSuccess((T) JSON.parseArray(value.toString(), clazz));
                                return;
                            }
                        }
                    }
                    // If T is String or a supertype of it, the raw data string is passed on
                    // unchanged; otherwise data is parsed into T's class.
                    Class clazzType = ReflexUtils.getSuperClassGenericType(getClass(), 0);
                    if (clazzType.isAssignableFrom(String.class)) {
                        resultSuccess((T) baseResponse.getData());
                    } else {
                        resultSuccess((T) JSON.parseObject(baseResponse.getData(), clazzType));
                    }
                } else {
                    // The server's status, message and data are forwarded, so callers see codes
                    // other than 104 and -10001 here.
                    resultFail(baseResponse.getStatus(), baseResponse.getMessage(), baseResponse.getData());
                }
            } catch (Exception e) {
                // Any parse or cast error is mapped to code 104; the exception itself is only
                // logged.
                resultFail(104, "数据解析异常", "");
                LogUtils.e(e);
            }
        }
    }

    public abstract void onSuccess(T action);

    /**
     * An exception thrown by one hook stops the hooks after it, so onFinish may not run; the
     * exception is only logged.
     */
    public void resultFail(final int code, final String msg, final String data) {
        if (isCallMainThread) {
            AndroidUiExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        onFail(code, msg);
                        onFail(code, msg, data);
                        onFinish();
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            });
        } else {
            try {
                onFail(code, msg);
                onFail(code, msg, data);
                onFinish();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * An exception from onSuccess is logged and skips onFinish; it never reaches onResponse's
     * parse-error handling.
     */
    public void resultSuccess(final T action) {
        if (isCallMainThread) {
            AndroidUiExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        onSuccess(action);
                        onFinish();
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            });
        } else {
            try {
                onSuccess(action);
                onFinish();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * The envelope keeps data as a String, which onResponse parses a second time into T.
     */
    private static class SDKResponse {
        private String data;
        private String message;
        private int status;

        public SDKResponse() {
        }

        public String getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
