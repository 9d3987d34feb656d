package com.galvafen.gamedata;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.HttpUtils;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.task.ExceptionTask;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks the data server for its time and stores the difference to the device clock as
 * data_key_time_offset (seconds), which GalvaFenGameData.now() adds. The task ends only once the
 * answer arrived, or after ten seconds.
 */
public class TimeSyncTask extends ExceptionTask {

    /** gameData is not needed here; the parameter matches the other init tasks. */
    public TimeSyncTask(GalvaFenGameData gameData, String name) {
        super(name);
    }

    @Override
    public void IgnoreExceptionRun() {
        final CountDownLatch latch = new CountDownLatch(1);
        // false: answers on OkHttp's thread, so waiting here cannot block the answer.
        HttpUtils.getInstance().httpGet(Constant.DATA.URL.SERVER_TIME, null, new SDKCallback<String>(false) {
            @Override
            public void onSuccess(String data) {
                // data is {"time":<epoch seconds>}
                long serverTime = JSON.parseObject(data).getLongValue("time");
                if (serverTime <= 0) {
                    LogUtils.e("server time missing: " + data);
                    return;
                }
                long offset = serverTime - DeviceUtils2.now();
                ConfigStore.getInstance().put("data_key_time_offset", offset);
                LogUtils.d("time offset: " + offset);
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtils.e("server time failed: " + code + " " + msg);
            }

            @Override
            public void onFinish() {
                latch.countDown();
            }
        });
        await(latch);
    }

    /**
     * Waits at most ten seconds; SDKCallback skips onFinish when onSuccess throws.
     */
    static void await(CountDownLatch latch) {
        try {
            if (!latch.await(10, TimeUnit.SECONDS)) {
                LogUtils.e("no answer within 10 s");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
