/*
 * Exercises MainActivity through Robolectric: what it shows at start depending on network and game
 * entry, back-key handling and the exit dialog, bridge injection when the game page finishes,
 * routing of links to the pay view, other apps or a toast, the QQ login redirect, and lifecycle
 * reporting and teardown. The Loads shadow logs every loadUrl, open() imitates the browser asking
 * the game view's client about a link, and tags() reads the stored game-data rows to see which
 * events were recorded. fresh() runs Reset.singletons and Reset.pool and clears REDIRECT_URI and
 * the URL log before each test, and start() builds a new activity on each call.
 */
package qld.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.view.*;
import android.webkit.*;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.database.DatabaseManager;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.lifecycle.ReportManager;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.h5shell.R;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.socket.SocketClientManager;
import com.galvafen.sdk.common.task.AlphaManager;
import com.galvafen.sdk.common.utils.DeviceUtils2;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import qld.android.AndroidCore;
import qld.android.utils.Assets;
import testutil.Reset;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Loads.class)
public class MainActivityTest {
    /**
     * The game URL the activity loads; a page-finished event counts as the game only for this URL.
     */
    static final String GAME = "https://game.h5shell.example/index.html";
    /** Kept reachable: a late game-data task finding its activity collected would exit the JVM. */
    static final List<Object> KEEP = new ArrayList<>();

    /** Keeps every loaded URL, not only the last. */
    @Implements(WebView.class)
    public static class Loads extends ShadowWebView {
        /**
         * Static and shared across instances; fresh() clears it.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    ActivityController<MainActivity> controller;

    @Before
    public void fresh() {
        Reset.singletons(GalvaFenGameData.class, DatabaseManager.class, SQLiteDatabaseHolder.class, ReportManager.class,
                AlphaManager.class, ConfigStore.class, AndroidCore.class, SocketClientManager.class);
        Reset.pool();
        // Static, and set by a QQ login link, so it is cleared so that no redirect carries into
        // the next test.
        MainActivity.REDIRECT_URI = "";
        Loads.URLS.clear();
    }

    MainActivity start() {
        // setup() runs create, start and resume; each call makes a new activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        KEEP.add(controller.get());
        return controller.get();
    }

    static WebView sys(com.tencent.smtt.sdk.WebView v) {
        return (WebView) v.getView();
    }

    /** The browser asks the game view's client about a link. */
    static boolean open(MainActivity a, String url) {
        // The proxy stands in for WebResourceRequest: getUrl returns the parsed link, every
        // boolean method returns false and anything else returns null.
        Object r = Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, x) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getReturnType() == boolean.class ? false : null);
        // true means the activity handled the link itself instead of letting the view load it.
        return shadowOf(sys(a.webView)).getWebViewClient().shouldOverrideUrlLoading(sys(a.webView), (WebResourceRequest) r);
    }

    static Intent started(MainActivity a) {
        // Takes the next started intent; if none was started, i is null and the assertion throws a
        // NullPointerException.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    static List<Integer> tags() {
        List<Integer> tags = new ArrayList<>();
        for (CollectData d : SQLiteDatabaseHolder.getInstance().queryAll(CollectData.class)) {
            // Keeps rows of data type 5000; integer division by 10000 keeps the leading digits, so
            // a code of 11010001 gives 1101.
            if (d.getDataType() == 5000) tags.add(JSON.parseObject(d.getDataMap()).getIntValue("event_code") / 10000);
        }
        return tags;
    }

    @Test
    public void loadsTheGameOnlyWithANetworkAndAsksToExitWithoutAnEntry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be restored after the offline run.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the activity treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.skvMain.getVisibility());
        assertEquals("网络未连接，请检查网络设置", a.skvLabel.getText().toString());
        // Offline, no page loads and the game-data start tag 1101 is not recorded.
        assertNull(shadowOf(sys(a.webView)).getLastLoadedUrl());
        assertFalse(tags().contains(1101));

        shadowOf(cm).setActiveNetworkInfo(online);
        a = start();
        assertEquals(View.VISIBLE, a.skvMain.getVisibility());
        assertEquals("游戏加载中...", a.skvLabel.getText().toString());
        assertEquals(GAME, shadowOf(sys(a.webView)).getLastLoadedUrl());
        // The game view stays invisible until the page finishes, as the finished-page test shows.
        assertEquals(View.INVISIBLE, a.webView.getVisibility());
        assertTrue(tags().contains(1101)); // the game-data SDK started
        assertNull(ShadowDialog.getLatestDialog());

        // With an empty game entry, starting the activity shows a dialog.
        DeviceUtils2.put("galvafen_game_entry", "");
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backKeyGoesBackOrAsksToExitAndTheDialogCancelsOrExits() {
        MainActivity a = start();
        ShadowWebView web = shadowOf(sys(a.webView));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two different history entries, so back steps back once and no dialog appears.
        web.pushEntryToHistory(GAME + "#lobby");
        web.pushEntryToHistory(GAME);
        assertTrue(a.dispatchKeyEvent(back));
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // With the game URL pushed twice more, back no longer calls goBack and the exit dialog
        // appears instead.
        web.pushEntryToHistory(GAME);
        web.pushEntryToHistory(GAME);
        assertTrue(a.dispatchKeyEvent(back));
        assertEquals(1, web.getGoBackInvocations());
        ShadowDialog.getLatestDialog().findViewById(R.id.xy_btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        a.dispatchKeyEvent(back);
        // The manager allows every permission check but turns System.exit into a
        // SecurityException, so exit 0 is observed without stopping the JVM; the finally block
        // removes it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.xy_btn_confirm).performClick();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void finishedGamePageGetsTheBridgeAndShowsOtherPagesChangeNothing() {
        MainActivity a = start();
        DeviceUtils2.init(a); // as the splash did
        WebView web = sys(a.webView);
        Loads.URLS.clear();
        // A finished page other than the game loads nothing and leaves the loading view in place.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://other.example/");
        assertEquals(0, Loads.URLS.size());
        assertEquals(View.VISIBLE, a.skvMain.getVisibility());
        assertEquals(View.INVISIBLE, a.webView.getVisibility());

        shadowOf(web).getWebViewClient().onPageFinished(web, GAME);
        // The first load is the bridge script from assets as a javascript: URL, and the second
        // defines GalvaFenPlugins.postEvent.
        assertEquals("javascript:" + Assets.assetFile2Str(a, "GalvaFenJavascriptBridge.js"), Loads.URLS.get(0));
        assertTrue(Loads.URLS.get(1).startsWith("javascript:window.GalvaFenPlugins.postEvent = function"));
        assertEquals(View.GONE, a.skvMain.getVisibility());
        assertEquals(View.GONE, a.skvLabel.getVisibility());
        assertEquals(View.VISIBLE, a.webView.getVisibility());
        assertFalse(DeviceUtils2.getUniqueId().isEmpty());
        // The device id is written into the page's localStorage through evaluated script.
        assertEquals("window.localStorage.setItem('galvafen:uuid','" + DeviceUtils2.getUniqueId() + "');",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void linksOpenThePayViewAnAppOrTheNoAppToast() {
        MainActivity a = start();
        com.tencent.smtt.sdk.WebView pay = a.findViewById(R.id.pay_webview);
        View close = a.findViewById(R.id.close_pay_web);
        String tenpay = "https://wx.tenpay.com/pay?id=1", payment = "https://payment.5upay.com/pay?id=2";
        // A tenpay link loads in the pay view but leaves it hidden; a 5upay link loads with the
        // game URL as Referer and shows the pay view and its close button.
        assertTrue(open(a, tenpay));
        assertEquals(tenpay, shadowOf(sys(pay)).getLastLoadedUrl());
        assertEquals(View.GONE, pay.getVisibility());
        assertTrue(open(a, payment));
        assertEquals(GAME, shadowOf(sys(pay)).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, pay.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        // Custom-scheme links start an ACTION_VIEW intent whose data is the link unchanged.
        for (String app : new String[]{"weixin://wap/pay?id=3", "alipays://platformapi/startapp?id=4", "mqqapi://card/show"}) {
            assertTrue(open(a, app));
            assertEquals(app, started(a).getDataString());
        }

        // From here on, starting an activity that no app resolves throws
        // ActivityNotFoundException, so the activity's fallbacks run.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only this encoded form resolves: in the raw link the first =, both quotes and the &
        // become %3D, %22 and %26, while a=1 stays unchanged.
        String encoded = "alipays://platformapi/startapp?qrcode%3D%22https://qr.example/x%22%26a=1";
        ResolveInfo alipay = new ResolveInfo(); // an app for the encoded link only
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = alipay.activityInfo.name = "pay";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(encoded)), alipay);
        assertTrue(open(a, "alipays://platformapi/startapp?qrcode=\"https://qr.example/x\"&a=1"));
        assertEquals(encoded, started(a).getDataString());
        // Nothing resolves mqqapi now, so the no-app toast appears.
        assertTrue(open(a, "mqqapi://card/show"));
        assertEquals("未找到相关应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginCallbackLoadsWithTheRememberedRedirect() {
        MainActivity a = start();
        // The login link starts another app, and the activity keeps its pt_report and pt_ua
        // parameters for the callback.
        assertTrue(open(a, "wtloginmqq://ptlogin/qlogin?id=1&pt_report=1&pt_ua=x"));
        started(a);
        String callback = "https://ssl.ptlogin2.qq.com/jump?a=1";
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        // The callback URL is loaded with the remembered parameters appended.
        assertEquals(callback + "&pt_report=1&pt_ua=x", shadowOf(sys(a.webView)).getLastLoadedUrl());
        // A jump link on another host and an intent without data both leave the last loaded URL
        // unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/jump")));
        controller.newIntent(new Intent());
        assertEquals(callback + "&pt_report=1&pt_ua=x", shadowOf(sys(a.webView)).getLastLoadedUrl());
    }

    @Test
    public void lifecycleReachesGameDataAndDestroyRemovesTheGameView() {
        MainActivity a = start();
        qld.jsbridge.BridgeWebView game = a.webView;
        controller.pause().stop().destroy();
        List<Integer> lifecycle = new ArrayList<>(tags());
        // retainAll keeps recorded order and duplicates, so equality proves that each of the five
        // lifecycle tags appears exactly once, in this order.
        lifecycle.retainAll(Arrays.asList(9002, 9003, 9004, 9005, 9006));
        assertEquals(Arrays.asList(9002, 9003, 9004, 9005, 9006), lifecycle);
        // Destroy clears the field, detaches the view, loads empty data into it and destroys it.
        assertNull(a.webView);
        assertNull(game.getParent());
        assertEquals("", shadowOf(sys(game)).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(sys(game)).wasDestroyCalled());
    }
}
