package qld.jsbridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BridgeWebViewClient extends WebViewClient {

    /**
     * Bridge view this client reports to. Bridge work uses this field rather than the view
     * argument passed to each callback.
     */
    private BridgeWebView webView;
    private WebView payWebView;
    private Button shutPayPage;
    private Activity mActivity;

    /**
     * Host fragments that isPayUrl looks for anywhere in the URL.
     */
    private String[] webPayMark = new String[]{"wx.tenpay.com", "alipay.com", "payment.5upay.com"};

    /**
     * The only constructor overwrites this default with its own argument.
     */
    private String requestReferer = "http://app.sdk.example";

    public BridgeWebViewClient(BridgeWebView webView, WebView payWebView, Button shutPayPage, String requestReferer, Activity mActivity) {
        this.webView = webView;
        this.payWebView = payWebView;
        this.shutPayPage = shutPayPage;
        this.requestReferer = requestReferer;
        this.mActivity = mActivity;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based routing runs only on API 24 and above; on older levels this overload
        // uses the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String overrideUrl = request.getUrl().toString();
            LogUtils.d("game load:" + request.getUrl().toString());
            // The pay and app-jump checks run on the raw URL, before it is decoded.
            if (isPayUrl(overrideUrl)) {
                Map<String, String> map = new HashMap<>();
                map.put("Referer", requestReferer);
                payWebView.loadUrl(overrideUrl, map);
                // Only URLs containing alipay or payment after index 0 make the pay view and its
                // close button visible. Any other pay URL still loads in the pay view, which stays
                // as it was.
                if (overrideUrl.indexOf("alipay") > 0 || overrideUrl.indexOf("payment") > 0) {
                    showPayWeb();
                }
                return true;
            } else if (isAppJumpUrl(overrideUrl)) {
                try {
                    Intent data = new Intent();
                    data.setAction(Intent.ACTION_VIEW);
                    data.setData(Uri.parse(overrideUrl));
                    mActivity.startActivity(data);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // Decoding before the prefix checks means percent-encoded data in a bridge URL
                // reaches handlerReturnData already decoded.
                overrideUrl = URLDecoder.decode(overrideUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (overrideUrl.startsWith(BridgeUtil.QLD_RETURN_DATA)) {//回调推送进来的JS事件监听
                webView.handlerReturnData(overrideUrl);
                return true;
            } else if (overrideUrl.startsWith(BridgeUtil.QLD_OVERRIDE_SCHEMA)) {//状态刷新js中message中通道
                webView.flushMessageQueue();
                return true;
            } else {
                //拦截非 http/https 链接
                if (!overrideUrl.startsWith("http://") && !overrideUrl.startsWith("https://")){
                    //替换SDK内部链接跳转
                    webView.handlerCustomerResponse(ResponseActivity.Action.SKIP, overrideUrl);
                    return true;
                }
                //客户自定义
                return onCustomShouldOverrideUrlLoading(overrideUrl) || super.shouldOverrideUrlLoading(view, request);
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String overrideUrl) {
        LogUtils.d("shouldOverrideUrlLoading url:" + overrideUrl);
        // Same routing as the request-based overload, but with no API level check, so it applies
        // on every version that calls it.
        if (isPayUrl(overrideUrl)) {
            Map<String, String> map = new HashMap<>();
            map.put("Referer", requestReferer);
            payWebView.loadUrl(overrideUrl, map);
            if (overrideUrl.indexOf("alipay") > 0 || overrideUrl.indexOf("payment") > 0) {
                showPayWeb();
            }
            return true;
        } else if (isAppJumpUrl(overrideUrl)) {
            try {
                Intent data = new Intent();
                data.setAction(Intent.ACTION_VIEW);
                data.setData(Uri.parse(overrideUrl));
                mActivity.startActivity(data);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            overrideUrl = URLDecoder.decode(overrideUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (overrideUrl.startsWith(BridgeUtil.QLD_RETURN_DATA)) {//回调推送进来的JS事件监听
            webView.handlerReturnData(overrideUrl);
            return true;
        } else if (overrideUrl.startsWith(BridgeUtil.QLD_OVERRIDE_SCHEMA)) {//状态刷新js中message中通道
            webView.flushMessageQueue();
            return true;
        } else {
            //拦截非 http/https 链接
            if (!overrideUrl.startsWith("http://") && !overrideUrl.startsWith("https://")){
                //替换SDK内部链接跳转
                webView.handlerCustomerResponse(ResponseActivity.Action.SKIP, overrideUrl);
                return true;
            }
            //客户自定义
            return onCustomShouldOverrideUrlLoading(overrideUrl) || super.shouldOverrideUrlLoading(view, overrideUrl);
        }
    }

    /**
     * 拦截设置 “外链页面”
     *
     * @return 未处理返回FALSE
     */
    protected boolean onCustomShouldOverrideUrlLoading(String url){
        // Subclasses return true to consume an http or https URL; false lets the default handling
        // load it.
        return false;
    }

    /**
     * 自定义 页面加载完成之后通知
     */
    protected void onCustomPageFinished(WebView view, String url) {
        // An override that does not call this version drops the COMPLETE report to the bridge
        // view.
        webView.handlerCustomerResponse(ResponseActivity.Action.COMPLETE, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtils.d("onPageFinished:" + url);
        // Written on every finished page, before any startup messages are dispatched.
        writeDeviceId(webView.getContext());
        // Startup messages are sent at most once: the list is cleared after the first finished
        // page, so later loads skip this loop.
        if (webView.getStartupMessage() != null) {
            for (Message m : webView.getStartupMessage()) {
                webView.dispatchMessage(m);
            }
            webView.setStartupMessage(null);
        }
        //自定义回调
        onCustomPageFinished(view, url);
    }

    private boolean isPayUrl(String url) {
        for (String mark : webPayMark) {
            // A plain substring match anywhere in the URL, so a marker inside a query parameter
            // also counts as a pay URL.
            if (url.indexOf(mark) != -1) {
                return true;
            }
        }
        return false;
    }

    private boolean isAppJumpUrl(String url) {
        // The "alipay" prefix also covers "alipays:". Null or empty URLs never count as app jumps.
        return !TextUtils.isEmpty(url) && (url.startsWith("weixin://wap/pay") || url.startsWith("alipays:") || url.startsWith("alipay"));
    }

    private void showPayWeb() {
        payWebView.setVisibility(View.VISIBLE);
        shutPayPage.setVisibility(View.VISIBLE);
    }

    private void writeDeviceId(Context context) {

        String id = DeviceUtils2.getUniqueId();

        // evaluateJavascript is available from API 19. Older versions run the same storage write
        // as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("window.localStorage.setItem('galvafen:uuid','" + id + "');", null);
        } else {
            webView.loadUrl("javascript:localStorage.setItem('galvafen:uuid','" + id + "');");
        }
    }

}
