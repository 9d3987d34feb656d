/*
 * Initializes device utilities as early as attachBaseContext. In onCreate it then sets up activity
 * stack tracking, starts the X5 web kernel with a callback that only logs progress, and passes two
 * TBS loader options.
 */
package qld;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.galvafen.bq.p.AliBQApplication;
import com.galvafen.sdk.common.manager.ActivityStack;
import com.galvafen.sdk.common.utils.DeviceUtils2;

import java.util.HashMap;

public class GalvaFenApplication extends AliBQApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so device data is
        // ready before the activity stack and X5 setup below.
        DeviceUtils2.init(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // 栈管理初始化
        ActivityStack.init(this);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean loaded) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                System.out.println("galvafen : x5 内核加载结果："+loaded);
            }

            @Override
            public void onCoreInitFinished() {
                System.out.println("galvafen : x5 内核初始化结束");
            }
        };

        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);


        // Both loader options are set to true and handed over as one map after initX5Environment
        // has already been called.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }
}
