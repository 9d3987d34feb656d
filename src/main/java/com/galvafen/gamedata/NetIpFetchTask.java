package com.galvafen.gamedata;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.HttpUtils;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.task.ExceptionTask;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the data server for the device's network address and stores it as data_key_net_ip. The
 * task ends only once the answer arrived, or after ten seconds.
 */
public class NetIpFetchTask extends ExceptionTask {

    /** gameData is not needed here; the parameter matches the other init tasks. */
    public NetIpFetchTask(GalvaFenGameData gameData, String name) {
        super(name);
    }

    @Override
    public void IgnoreExceptionRun() {
        final CountDownLatch latch = new CountDownLatch(1);
        HttpUtils.getInstance().httpGet(Constant.DATA.URL.NET_IP, null, new SDKCallback<String>(false) {
            @Override
            public void onSuccess(String data) {
                // data is {"ip":"<address>"}
                String ip = JSON.parseObject(data).getString("ip");
                if (StringUtils.isEmpty(ip)) {
                    LogUtils.e("net ip missing: " + data);
                    return;
                }
                ConfigStore.getInstance().put("data_key_net_ip", ip);
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtils.e("net ip failed: " + code + " " + msg);
            }

            @Override
            public void onFinish() {
                latch.countDown();
            }
        });
        TimeSyncTask.await(latch);
    }
}
