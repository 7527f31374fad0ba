/*
 * Carries one request's callback name and params from the URI into a service, collects the
 * service's result values and status, and delivers them by running NativeApi.call in the WebView.
 */
package com.renralia.joshige.chkai.en.webapi;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Webとサービスコントローラ間のDTO
 *
 */
public class WebDTO {
    private final String callback;
    /**
     * Defaults to SUCCESS, so services only need to set it on failure.
     */
    private WebApiStatus status = WebApiStatus.SUCCESS;
    private JSONArray callbackParams = new JSONArray();
    private JSONObject params = new JSONObject();

    public WebDTO(String callback, JSONObject params) {
        this.callback = callback;
        this.params = params;
    }

    public void call(WebView webview) {
        // コールバックの指定が無いなら何もしない
        if (callback == null || callback.isEmpty()) {
            return;
        }
        // callbackParams turns into JSON array text here; for example, values 1 and "x" give
        // [1,"x"].
        webview.loadUrl("javascript:NativeApi.call(" + this.status.getStatusCode() + ","  + toJsString(callback) + ","  + callbackParams + ");");
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    public void addParamas(Object param) {
        this.callbackParams.put(param);
    }

    public void setStatus(WebApiStatus status) {
        this.status = status;
    }

    public JSONObject getParams() {
        return params;
    }

    /**
     * Used when no DTO could be built. It sends an empty callback name and an empty array with the
     * given status.
     */
    public static void sendError(WebView webview, WebApiStatus status) {
        JSONArray callbackParams = new JSONArray();
        webview.loadUrl("javascript:NativeApi.call(" + status.getStatusCode() + ",'',"  + callbackParams + ");");
    }
}
