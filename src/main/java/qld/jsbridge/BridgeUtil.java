package qld.jsbridge;

import com.tencent.smtt.sdk.WebView;
import com.galvafen.sdk.common.utils.LogUtils;

import qld.android.utils.Assets;

public class BridgeUtil {

    public static final String URL_QQ_AUTH = "https://ssl.ptlogin2.qq.com/jump";

    static final String UNDERLINE_STR = "_";
    static final String SPLIT_MARK = "/";

    static final String QLD_OVERRIDE_SCHEMA = "quleduo://";
    /**
     * Built on the schema, so every return URL also starts with QLD_OVERRIDE_SCHEMA, and callers
     * must test for this longer prefix first.
     */
    static final String QLD_RETURN_DATA = QLD_OVERRIDE_SCHEMA + "return/";//格式QLD_RETURN_DATA + method/content(json格式)
    static final String QLD_FETCH_QUEUE = QLD_RETURN_DATA + "_fetchQueue/";

    static final String EMPTY_STR = "";
    public static final String JAVASCRIPT_STR = "javascript:";
    static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:GalvaFenJavascriptBridge._handleMessageFromNative('%s');";
    static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:GalvaFenJavascriptBridge._fetchQueue();";
    static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";

    /**
     * js 返回的格式
     */
    public static String getDataFromReturnUrl(String url) {
        if (url.startsWith(QLD_FETCH_QUEUE)) {
            return url.replace(QLD_FETCH_QUEUE, EMPTY_STR);
        }
        String temp = url.replace(QLD_RETURN_DATA, EMPTY_STR);
        // The -1 limit keeps trailing empty parts, and everything after the first segment is
        // rejoined with "/". For example "m/a/b/" gives "a/b/", while input with no "/" after the
        // method returns null.
        String[] s = temp.split(SPLIT_MARK, -1);
        if (s.length >= 2) {
            StringBuilder functionName = new StringBuilder();
            for (int i = 1; i < s.length; i++) {
                functionName.append(i > 1 ? SPLIT_MARK : EMPTY_STR).append(s[i]);
            }
            return functionName.toString();
        }
        return null;
    }

    /**
     * 解析指令类型
     */
    public static String getFunctionFromReturnUrl(String url) {
        String temp = url.replace(QLD_RETURN_DATA, EMPTY_STR);
        String[] functionAndData = temp.split(SPLIT_MARK);

        if (functionAndData.length >= 1) {
            return functionAndData[0];
        }
        return null;
    }

    /**
     * 解析js方法名
     */
    public static String parseFunctionName(String data) {
        // Strips the bridge prefix and a trailing "(...);" call, e.g.
        // javascript:GalvaFenJavascriptBridge._fetchQueue(); becomes _fetchQueue.
        return data.replace(JAVASCRIPT_STR + "GalvaFenJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
    }

    /**
     * 加载网页js
     */
    public static void webViewLoadJs(WebView webView, String path) {
        // The new script tag is inserted before the page's first script, so the page must already
        // have at least one script when this runs.
        String jsContent = "var newscript = document.createElement(\"script\");";
        jsContent += "newscript.src=\"" + path + "\";";
        jsContent += "document.scripts[0].parentNode.insertBefore(newscript,document.scripts[0]);";

        webView.loadUrl("javascript:" + jsContent);
    }

    /**
     * 加载规定本地网页js
     */
    public static void webViewLoadLocalJs(WebView webView, String path) {
        // Reads the asset file into a string and runs its whole content as the body of a
        // javascript: URL.
        String jsContent = Assets.assetFile2Str(webView.getContext(), path);
        webView.loadUrl("javascript:" + jsContent);
        LogUtils.d("onPageFinished:webViewLoadLocalJs");
    }

    /**
     * 覆盖网页提供的类来监听
     */
    public static void webViewOverrideFunction(WebView webView) {
        // Replaces the page's postEvent so events are forwarded to
        // GalvaFenJavascriptBridge.sendMsg, or logged as an error when the bridge object is
        // absent. window.GalvaFenPlugins must already exist.
        String override = "window.GalvaFenPlugins.postEvent = function(data, response) {";
        override += "\t\tconsole.log(\"window.GalvaFenPlugins.android\", JSON.stringify(data), response);";
        override += "\t\tif (window.GalvaFenJavascriptBridge) {";
        override += "\t\t\twindow.GalvaFenJavascriptBridge.sendMsg(data, response)";
        override += "\t\t} else {";
        override += "\t\t\tconsole.error(\"Error! window.GalvaFenJavascriptBridge is Null\");";
        override += "\t\t}";
        override += "}";
        webView.loadUrl("javascript:" + override);
    }

    public static void webViewRemoveLocalJs(WebView webView, String path){
        // Removes each script whose src contains path as a substring, but only by detaching it
        // from the first head element.
        String jsFun = "var scripts = document.getElementsByTagName(\"script\");";
        jsFun += "for (var script of scripts) {";
        jsFun += "\t\tif (script.src.indexOf(\""+ path + "\") > -1) {";
        jsFun += "\t\t\tdocument.getElementsByTagName('head')[0].removeChild(script);";
        jsFun += "\t\t}";
        jsFun += "}";
        webView.loadUrl(JAVASCRIPT_STR + jsFun);
    }
}
