package qld.jsbridge;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.bq.GalvaFenBQSDK;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.h5shell.R;
import com.galvafen.sdk.common.http.BaseHttp;
import com.galvafen.sdk.common.socket.SocketClientManager;
import com.gism.sdk.GismSDK;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import qld.android.AndroidCore;
import qld.android.access.conf.Setting;
import qld.main.MainActivity;
import testutil.Reset;

/** MainActivity as the app builds it; the test plays the page with the bridge script's quleduo:// URLs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeTest.Loads.class)
public class BridgeTest {
    /**
     * sent() strips this prefix and the trailing "');" to get the JSON message the app sent.
     */
    static final String JS_IN = "javascript:GalvaFenJavascriptBridge._handleMessageFromNative('";

    /** Keeps every URL a WebView loads, not only the last. */
    @Implements(android.webkit.WebView.class)
    public static class Loads extends ShadowWebView {
        /**
         * Static, so it is shared by every shadow instance; setUp clears it before each test.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            URLS.add(url);
            super.loadUrl(url, headers);
        }
    }

    MainActivity activity;
    BridgeWebView view;
    BridgeWebViewClient client;

    @Before
    public void setUp() {
        Reset.singletons(AndroidCore.class, GalvaFenBQSDK.class, SocketClientManager.class, ConfigStore.class,
                Setting.class, GalvaFenGameData.class);
        Reset.pool();
        // The lambda throws UnknownHostException for any host, so every request made through
        // BaseHttp.httpClient fails before connecting.
        BaseHttp.httpClient = new OkHttpClient.Builder().dns(h -> {
            throw new UnknownHostException(h);
        }).build();
        Loads.URLS.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.findViewById(R.id.bwv_main);
        // The cast requires the activity to have installed a BridgeWebViewClient on the game view.
        client = (BridgeWebViewClient) view.getWebViewClient();
    }

    /** The page sends data (JSON) with a callbackId; returns the messages the app sent back meanwhile. */
    List<JSONObject> send(String data, String callbackId) throws Exception {
        // Marks where this message's loads begin, so replies from earlier calls are not counted.
        int from = Loads.URLS.size();
        // true means the client consumed the link; its first load must be the script that asks the
        // page for its queue.
        assertTrue(client.shouldOverrideUrlLoading(view, "quleduo://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:GalvaFenJavascriptBridge._fetchQueue();", Loads.URLS.get(from));
        // The data is inserted raw, so it must be valid JSON text; the whole one-message array is
        // URL-encoded because it travels inside a URL.
        String queue = "[{\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}]";
        assertTrue(client.shouldOverrideUrlLoading(view, "quleduo://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")));
        // from + 1 skips the fetch script and keeps only the replies.
        return sent(from + 1);
    }

    List<JSONObject> sent(int from) {
        List<JSONObject> out = new ArrayList<>();
        for (String url : Loads.URLS.subList(from, Loads.URLS.size())) {
            if (url.startsWith(JS_IN) && url.endsWith("');")) {
                // The regex drops every backslash and keeps the character after it, so \" becomes
                // " and \\ becomes \.
                out.add(JSON.parseObject(url.substring(JS_IN.length(), url.length() - 3).replaceAll("\\\\(.)", "$1")));
            }
        }
        return out;
    }

    void finish() {
        client.onPageFinished(view, "https://game.h5shell.example/index.html");
    }

    /**
     * The reply's responseId must equal the page's callbackId, and responseData is itself a JSON
     * string whose event echoes the request.
     */
    static void assertAnswer(JSONObject m, String callbackId, String event) {
        assertEquals(callbackId, m.getString("responseId"));
        assertEquals(event, JSON.parseObject(m.getString("responseData")).getString("event"));
    }

    @Test
    public void pageMessageReachesHandlerAndAnswerCarriesCallbackId() throws Exception {
        finish();
        List<JSONObject> answers = send("{\"event\":\"hello\",\"data\":{\"n\":1}}", "cb_1_7");
        assertEquals(1, answers.size());
        assertAnswer(answers.get(0), "cb_1_7", "hello");
        // Everything after the function name is returned, including the slashes of a nested URL.
        assertEquals("https://a.example/b/", BridgeUtil.getDataFromReturnUrl("quleduo://return/open/https://a.example/b/"));
    }

    @Test
    public void answersWaitForPageFinishThenGoAtOnce() throws Exception {
        // Before page finish, replies are held back, so send sees none.
        assertTrue(send("{\"event\":\"a\"}", "cb_1").isEmpty());
        assertTrue(send("{\"event\":\"b\"}", "cb_2").isEmpty());
        int from = Loads.URLS.size();
        // Page finish sends the held replies at once, in the order the messages arrived.
        finish();
        List<JSONObject> out = sent(from);
        assertEquals(2, out.size());
        assertAnswer(out.get(0), "cb_1", "a");
        assertAnswer(out.get(1), "cb_2", "b");
        assertAnswer(send("{\"event\":\"c\"}", "cb_3").get(0), "cb_3", "c");
    }

    @Test
    public void settingInitialisesCoreOnce() throws Exception {
        finish();
        // Launch counts are compared to a baseline taken now, not to zero.
        int launches = GismSDK.getLaunchCount();
        assertAnswer(send("{\"event\":\"setting\",\"data\":{\"support\":{\"enableLinkStats\":1}}}", "cb_1").get(0),
                "cb_1", "setting");
        // A setting with link stats on blocks the config store, creates the socket manager and
        // launches Gism once.
        assertTrue(ConfigStore.getInstance().isBlocked());
        Object socket = SocketClientManager.get().getWsManager();
        assertNotNull(socket);
        assertEquals(launches + 1, GismSDK.getLaunchCount());
        // A second setting keeps the same socket object and adds no launch.
        send("{\"event\":\"setting\",\"data\":{}}", "cb_2");
        assertSame(socket, SocketClientManager.get().getWsManager());
        assertEquals(launches + 1, GismSDK.getLaunchCount());
    }

    @Test
    public void linkStatsOffAndUnreadableSettings() throws Exception {
        finish();
        int launches = GismSDK.getLaunchCount();
        // With enableLinkStats 0 no socket is made, but Gism still launches.
        send("{\"event\":\"setting\",\"data\":{\"support\":{\"enableLinkStats\":0}}}", "cb_1");
        assertNull(SocketClientManager.get().getWsManager());
        assertEquals(launches + 1, GismSDK.getLaunchCount());
        for (String bad : new String[]{"\"not json\"", "\"\""}) {
            // The core singletons are reset each round so the once-only start can run again.
            Reset.singletons(AndroidCore.class, GalvaFenBQSDK.class, SocketClientManager.class);
            send("{\"event\":\"setting\",\"data\":" + bad + "}", "cb_2");
            assertNotNull(bad, SocketClientManager.get().getWsManager());
            // ++launches raises the baseline before the comparison, so the expected count grows by
            // one each round: baseline + 2, then + 3.
            assertEquals(bad, ++launches + 1, GismSDK.getLaunchCount());
        }
    }

    @Test
    public void errorShowsToastUnknownEventChangesNothing() throws Exception {
        finish();
        // An error event shows the load-error toast.
        send("{\"event\":\"error\",\"data\":\"boom\"}", "cb_1");
        assertEquals(activity.getString(R.string.qld_load_error), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount(), launches = GismSDK.getLaunchCount();
        // An unknown event is still answered with its event echoed, but adds no toast, block,
        // socket or launch.
        assertAnswer(send("{\"event\":\"dance\",\"data\":1}", "cb_2").get(0), "cb_2", "dance");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(ConfigStore.getInstance().isBlocked());
        assertNull(SocketClientManager.get().getWsManager());
        assertEquals(launches, GismSDK.getLaunchCount());
    }
}
