package qld.android.access;

import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.socket.SocketClientManager;
import com.galvafen.sdk.common.utils.LogUtils;

/**
 * Opens the link-stats socket when the settings switch it on.
 */
public class SocketHolder {

    private static final int ENABLE = 1;

    private static SocketHolder instance;

    public static synchronized SocketHolder get() {
        if (instance == null) {
            instance = new SocketHolder();
        }
        return instance;
    }

    /** Flag 1 connects to the link-stats socket; any other flag leaves it closed. */
    public void init(int flag) {
        if (flag == ENABLE) {
            LogUtils.d("link stats on: " + Constant.DATA.URL.LINK_STATS);
            SocketClientManager.get().connect(Constant.DATA.URL.LINK_STATS);
        } else {
            LogUtils.d("link stats off: " + flag);
        }
    }
}
