/*
 * Maps an app-control URI to a BaseService subclass by name and builds the request WebDTO from the
 * URI's callback and params values. run then creates that service by reflection, with a delegate
 * that sends the DTO back to the WebView. Construction only parses; run does the work, and its
 * failure paths reply through the same DTO.
 */
package com.renralia.joshige.chkai.en.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.delegate.ServiceControllDelegate;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.json.JSONObject;

/**
 * サービスの呼び出しを制御するクラス
 *
 */
public class WebServiceController {
    private WebView webview;
    private WebDTO dto;
    private String serviceClassName = null;

    public WebServiceController(WebView webview, Uri uri) throws Exception {
        this.webview = webview;
        this.dto = createWebDto(uri);
        // Capitalises the host and the path, then appends Service. Host localNotification with
        // path /cancel gives LocalNotificationCancelService, and every slash is removed, so /a/b
        // becomes Ab.
        serviceClassName = toPascal(uri.getHost()) + toPascal(uri.getPath().replace("/", "")) + "Service";
    }

    public void run() {
        String className = App.getInstance().getPackageName() + ".webapi." + serviceClassName;
        try {
            // A class that is not a BaseService makes asSubclass throw, which the generic catch
            // reports as UNHANDLED_ERROR.
            Class<? extends BaseService> clazz = Class.forName(className).asSubclass(BaseService.class);
            ServiceControllDelegate delegate = new ServiceControllDelegate() {
                @Override
                public void onCompleted(WebDTO dto) {
                    dto.call(webview);
                }
            };
            Constructor<? extends BaseService> constructor = clazz.getConstructor(WebDTO.class, ServiceControllDelegate.class);
            // Exceptions thrown inside the service constructor arrive wrapped by newInstance and
            // are reported as UNHANDLED_ERROR.
            BaseService service = constructor.newInstance(dto, delegate);
            service.run();
        } catch (ClassNotFoundException classNotFound) {
            dto.setStatus(WebApiStatus.CLASS_NOT_FOUND_ERROR);
            dto.call(webview);
        } catch (Exception e) {
            dto.setStatus(WebApiStatus.UNHANDLED_ERROR);
            dto.call(webview);
        }
    }

    private String toPascal(String str) {
        // An empty string makes substring throw, so a URI with an empty path fails construction.
        return str.substring(0, 1).toUpperCase(Locale.ENGLISH) + str.substring(1);
    }

    private WebDTO createWebDto(Uri uri) throws Exception {
        String callback = null;
        // The substring check is only a shortcut; getQueryParameter still returns null when no
        // callback key exists.
        if (uri.toString().contains("callback")) {
            callback = uri.getQueryParameter("callback");
        }

        JSONObject json;
        // A malformed params value throws here, which fails construction, and the factory then
        // sends PARAM_ERROR.
        if (uri.getQueryParameter("params") != null) {
            json = new JSONObject(uri.getQueryParameter("params"));
        } else {
            json = new JSONObject();
        }

        return new WebDTO(callback, json);
    }
}
