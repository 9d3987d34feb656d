package qld.android.utils;

import android.app.Activity;

import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.ReflexUtils;

/**
 * Looks up the device's OAID. Only the MSA provider library can answer, and this build carries
 * none, so the id stays "" (never made up); the lookup is then marked ended so reports waiting
 * on it go on.
 */
public class OaidHelper {

    private static final String MSA_SDK_HELPER = "com.bun.miitmdid.core.MdidSdkHelper";

    public static void obtainOaId(Activity activity) {
        String oaid = "";
        if (ReflexUtils.hasClassByName(MSA_SDK_HELPER)) {
            LogUtils.i("OAID provider present, but this build has no reader for it");
        }
        DeviceUtils2.setOaid(oaid);
        ConfigStore.getInstance().setBlocked(true);
    }
}
