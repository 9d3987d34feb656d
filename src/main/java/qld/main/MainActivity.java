/*
 * Hosts the game in a bridge WebView and routes what the bridge reports back to native actions.
 * onCreate binds the views and a separate payment WebView, then initial checks the network,
 * initialises AndroidCore and loads the entry URL read from DeviceUtils2. Messages from the page
 * arrive through HandleResponseActivity, which dispatches them to the handle methods. A COMPLETE
 * event for the game URL injects the bridge script and swaps the spinner for the WebView. The
 * lifecycle callbacks are forwarded to AndroidCore. A QQ login result comes back through
 * onNewIntent and is reloaded with the parameters saved by handleSkipActivity.
 */
package qld.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import qld.android.AndroidCore;
import qld.android.access.BridgeMessageHandler;
import qld.android.access.conf.Setting;
import qld.jsbridge.BridgeUtil;
import qld.jsbridge.BridgeWebView;
import qld.jsbridge.BridgeWebViewClient;
import qld.jsbridge.ResponseActivity;

public class MainActivity extends Activity {
    static final int PASSED = 0;

    BridgeWebView webView;
    TextView skvLabel;
    SpinKitView skvMain;
    /**
     * Set only in h5PageBoot. handleLoadCompleted compares against it as a URL prefix to spot the
     * game page.
     */
    String gameLoc; // store main game link temporary

    // QQ 授权回调时附加到跳转链接后的参数
    static String REDIRECT_URI = "";


    /**
     * An empty entry URL shows the exit dialog and stops before any WebView client or page load is
     * set up. A separate HandleResponseActivity is also registered with the Setting singleton, so
     * responses routed there reach this activity too.
     */
    private void h5PageBoot() {
        // BridgeWebView 初始化
        webView.setDefaultHandler(new BridgeMessageHandler(webView, this));
        webView.setResponseActivity(new HandleResponseActivity());

        gameLoc = DeviceUtils2.getT("galvafen_game_entry", "");
        LogUtils.d("loading url:" + gameLoc);
        if (gameLoc.isEmpty()) {
            showExitDialog();
            return;
        }


        // The client is given the payment WebView and its close button, so the bridge can
        // presumably open payment pages in that overlay.
        webView.setWebViewClient(new BridgeWebViewClient(webView, payWeb, shutPayPage, gameLoc, this));

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie control exists only from API 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // load main game page url
        webView.loadUrl(gameLoc);

        // set response activity
        Setting.getInstance().setResponseActivity(new HandleResponseActivity());

    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it reports
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    private void handleErrorDialog() {
        Toast.makeText(this, GalvaFenResourceUtils.getString(this, "qld_load_error"), Toast.LENGTH_LONG).show();
    }

    /**
     * With no network, it leaves the spinner and replaces its label with the no-network text, and
     * neither AndroidCore nor the page is started.
     */
    private void initial() {
        this.showWaitLoading();

        // 检测网络状态
        if (!this.isNetworkConnected(this)) {
            // 网络未连接
            this.skvLabel.setText(GalvaFenResourceUtils.getString(this, "qld_no_network"));
            return;
        }

        AndroidCore.get().initial(this);

        // H5 页面引导
        this.h5PageBoot();
    }

    /**
     * Only called when the WebView can go back, so index - 1 is normally an earlier entry. If the
     * current and previous entries share a URL, for example history [A, A], the exit dialog is
     * shown instead of going back. For [A, B] it shows a re-entering toast and goes back to A.
     */
    private void onWebViewBackLogic() {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();

        if (webBackForwardList == null || webBackForwardList.getSize() == 0) {
            return;
        }

        int index = webBackForwardList.getCurrentIndex();
        WebHistoryItem webBackCurrentItem = webBackForwardList.getItemAtIndex(index);
        WebHistoryItem webBackPreItem = webBackForwardList.getItemAtIndex(index - 1);

        if (webBackCurrentItem == null || webBackPreItem == null) {
            return;
        }

        if (webBackCurrentItem.getUrl().equals(webBackPreItem.getUrl())) {
            showExitDialog();
        } else {
            Toast.makeText(this, "即将重新进入游戏", Toast.LENGTH_LONG).show();
            webView.goBack();
        }
    }

    /**
     * The dialog is not cancelable, so Back or a tap outside does not close it. Cancel dismisses
     * it, and confirm ends the whole process with exit code 0.
     */
    private void showExitDialog() {
        final Dialog mExitDialog = new Dialog(this, GalvaFenResourceUtils.getStyle(this, "xy_dialog_transparent"));

        mExitDialog.setCancelable(false);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogContentView = layoutInflater.inflate(GalvaFenResourceUtils.getLayout(this, "xy_dialog_exit_view"), null);

        dialogContentView.findViewById(GalvaFenResourceUtils.getId(this, "xy_btn_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mExitDialog.dismiss();
                    }
                });

        dialogContentView.findViewById(GalvaFenResourceUtils.getId(this, "xy_btn_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(PASSED);
                    }
                });

        mExitDialog.setContentView(dialogContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mExitDialog.show();
    }

    /**
     * SDK活动跳转
     *
     * @param url 跳转链接
     */
    void handleSkipActivity(String url) {
        // 提前解析跳转用的scheme， 对于特定的scheme单独处理
        // wtloginmqq://ptlogin/qlogin
        if (url.startsWith("wtloginmqq://")) {
            // analysis
            String replaceString = "googlechrome://";
            url = url.replace(replaceString, "quleduo://");
            REDIRECT_URI = url.substring(url.indexOf("pt_report="));
            REDIRECT_URI = REDIRECT_URI.replace("quleduo://", "");
            LogUtils.d("QQ授权 REDIRECT_URI：" + REDIRECT_URI);

        }

        // 支付宝，需要做url-encode
        else if (url.startsWith("alipays://")) {

            // The two-character patterns are replaced before the lone quote. Otherwise every quote
            // would already be %22 and the = and & beside it would stay raw. Example: a="x"&b
            // becomes a%3D%22x%22%26b.
            url = url.replace("=\"", "%3D%22") //  替换 ="
                    .replace("\"&", "%22%26")  //  替换 "&
                    .replace("\"", "%22"); //  替换 "
        }

        try {
            LogUtils.d("Uri:" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到相关应用", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * 游戏处理
     *
     * @param setting 游戏设置json
     */
    void handleSetting(String setting) {
        // 初始化SDK
        AndroidCore.get().initialBySetting(this, setting);
    }

    /**
     * 页面加载完成
     *
     * @param url 加载完成的URL
     */
    void handleLoadCompleted(String url) {
        LogUtils.d("页面加载完成:" + url);

        // 判断是否为游戏页面
        if (!url.startsWith(gameLoc)) {
            return;
        }

        LogUtils.d("游戏页面加载完成");

        // 注入js回调
        BridgeUtil.webViewLoadLocalJs(this.webView, "GalvaFenJavascriptBridge.js");
        BridgeUtil.webViewOverrideFunction(webView);

        dismissWaitLoading();

        // 显示游戏页面
        if (this.webView != null) {
            this.webView.setVisibility(View.VISIBLE);
        }

    }

    void qqAuthCallBack(String url) {
        if(webView != null)
        {
            // The saved parameters are joined with "&", which assumes the callback URL already has
            // a query string.
            String redirectUri = url + "&" + REDIRECT_URI;
            webView.loadUrl(redirectUri);

        }
    }

    private WebView payWeb;

    /**
     * Both overloads apply the same rule. WeChat and Alipay schemes are sent to an external app
     * with a failure only logged, and every other URL is loaded in the same view. Both return
     * true, so the WebView never handles navigation itself.
     */
    private WebViewClient payWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
            String url = webResourceRequest.getUrl().toString();
            LogUtils.d("payweb load:"+url);
            if (url.startsWith("weixin://wap/pay") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String s) {
            LogUtils.d("payweb load:"+s);
            if (s.startsWith("weixin://wap/pay") || s.startsWith("alipays:") || s.startsWith("alipay")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(s));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                view.loadUrl(s);
                return true;
            }
        }
    };


    private Button shutPayPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(GalvaFenResourceUtils.getLayout(this, "activity_jsbridge_main"));

        skvMain = (SpinKitView) this.findViewById(GalvaFenResourceUtils.getId(this, "qld_main_skv"));
        skvLabel = (TextView) this.findViewById(GalvaFenResourceUtils.getId(this, "qld_main_skv_label"));
        webView = (BridgeWebView) this.findViewById(GalvaFenResourceUtils.getId(this, "bwv_main"));

        payWeb = (WebView) this.findViewById(GalvaFenResourceUtils.getId(this, "pay_webview"));
        shutPayPage = (Button) this.findViewById(GalvaFenResourceUtils.getId(this, "close_pay_web"));
        shutPayPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing the content first means the next opening does not briefly show the
                // previous payment page.
                payWeb.loadData("loading....", "text/html", "utf-8"); //清除掉上一次的界面
                payWeb.setVisibility(View.GONE);
                shutPayPage.setVisibility(View.GONE);
            }
        });

        payWeb.setWebViewClient(payWebClient);
        payWeb.getSettings().setJavaScriptEnabled(true);

        // Runs after all views are bound, because initial and h5PageBoot use skvLabel and webView.
        this.initial();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getData() == null) {
            return;
        }

        String s = intent.getData().toString();

        LogUtils.d("onNewIntent:" + s);

        // 处理qq登陆后的页面跳转问题
        if (!s.startsWith(BridgeUtil.URL_QQ_AUTH)) {
            return;
        }

        this.qqAuthCallBack(s);
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("H5Shell onDestroy");

        AndroidCore.get().onDestroy();

        // BridgeWebView 回收
        if (this.webView != null) {
            // Blanks the page and history, detaches the view from its parent before destroy, and
            // nulls the field so the null checks elsewhere skip it.
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();

            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // webView back
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.onWebViewBackLogic();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d("H5Shell onPause");

        AndroidCore.get().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d("H5Shell onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("H5Shell onResume");

        AndroidCore.get().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("H5Shell onStart");

        AndroidCore.get().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("H5Shell onStop");

        AndroidCore.get().onStop();
    }

    void showWaitLoading() {
        if (this.skvMain != null && this.skvLabel != null) {
            // Sets the wave animation and loading text. initial may overwrite this text with the
            // no-network message right after.
            Sprite style = SpriteFactory.create(Style.WAVE);
            this.skvMain.setIndeterminateDrawable(style);
            this.skvLabel.setText(GalvaFenResourceUtils.getString(this, "qld_game_loading"));
        }
    }

    void dismissWaitLoading() {
        if (this.skvMain != null && this.skvLabel != null) {
            this.skvMain.setVisibility(View.GONE);
            this.skvLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each bridge action to a handler method, and the string argument's meaning depends on
     * the action: a URL for SKIP and COMPLETE, setting JSON for SETTING. Unknown actions are only
     * logged.
     */
    class HandleResponseActivity implements ResponseActivity {
        @Override
        public void immediatelyHandle(Action message, String args) {
            switch (message) {
                case SKIP:
                    // 活动跳转
                    handleSkipActivity(args);
                    break;
                case ERROR:
                    // 错误处理
                    handleErrorDialog();
                    break;
                case COMPLETE:
                    // 加载完成
                    handleLoadCompleted(args);
                    break;
                case SETTING:
                    // 游戏环境配置
                    handleSetting(args);
                    break;
                default:
                    LogUtils.d("immediatelyHandle unknown cmd : " + message);
                    break;
            }
        }
    }
}
