/*
 * Turns a URI loaded in the WebView into a WebServiceController. It accepts either a URI already
 * in the app-control scheme, or one whose nativeapp query value is a JSON object naming control,
 * action and params, which is rebuilt into that scheme. Each method returns null when the URI is
 * not its kind. When controller construction throws, each method sends PARAM_ERROR to the page and
 * then rethrows.
 */
package com.renralia.joshige.chkai.en.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.R;
import com.renralia.joshige.chkai.en.util.UriWrapper;

import org.json.JSONObject;

/**
 * WebServiceControllerのファクトリクラス
 *
 */
public class WebServiceContorollerFactory {

    private Uri uri;

    public WebServiceContorollerFactory(Uri uri) {
        this.uri = uri;
    }

    /**
     * AppControllコールの場合のファクトリメソッド
     */
    public WebServiceController createFromAppCall(WebView webView) throws Exception {
        // スキームがAppControllでない場合はnullを返す
        if (!uri.getScheme().equals(App.getInstance().getString(R.string.app_controll))) {
            return null;
        }

        WebServiceController contoroller;
        try {
            contoroller = new WebServiceController(webView, uri);
        } catch (Exception e) {
            // The page is told PARAM_ERROR at once, and the exception is still rethrown so the
            // caller knows no controller was made.
            WebDTO.sendError(webView, WebApiStatus.PARAM_ERROR);
            throw e;
        }
        return contoroller;
    }

    /**
     * NativeAppコールの場合のファクトリメソッド
     */
    public WebServiceController createFromNativeApp(WebView webView) throws Exception {

        UriWrapper uw = new UriWrapper(uri);
        // NativeAppパラメータを含んでいなければなにもしない
        if (!(uw.containsParam(App.getInstance().getString(R.string.query_key_nativeapp)))) {
            return null;
        }

        String napValue = uw.getString(App.getInstance().getString(R.string.query_key_nativeapp));
        // A value that is not a JSON object, or one missing any of the three keys, throws here,
        // outside the try block, so no PARAM_ERROR reaches the page for it.
        JSONObject json = new JSONObject(napValue);
        String control = json.getString(App.getInstance().getString(R.string.query_key_control));
        String action = json.getString(App.getInstance().getString(R.string.query_key_action));
        // params may hold a nested object; getString returns its JSON text, which
        // WebServiceController parses again.
        String params = json.getString(App.getInstance().getString(R.string.query_key_params));
        // AppControll形式のURIに組み立て直す
        String uriString = App.getInstance().getString(R.string.app_controll) + "://" + control + "/" + action + "?params=" + Uri.encode(params);
        Uri parsedUri = Uri.parse(uriString);
        WebServiceController contoroller;
        try {
            contoroller = new WebServiceController(webView, parsedUri);
        } catch (Exception e) {
            WebDTO.sendError(webView, WebApiStatus.PARAM_ERROR);
            throw e;
        }
        return contoroller;
    }
}
