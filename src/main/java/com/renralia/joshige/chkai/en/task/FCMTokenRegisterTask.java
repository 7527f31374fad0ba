/*
 * Posts the device's Firebase push token, the stored SNS id and the app id to the platform server
 * on a background thread. The post is skipped when either the SNS id or the token is empty, or
 * when the same pair was already registered. Registration is tracked as a "snsId:token" string in
 * the "FcmToken" preferences. That string is saved only after a successful answer, so a failed
 * post is tried again the next time the task runs.
 */
package com.renralia.joshige.chkai.en.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.R;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

/**
 * Registers this install's push token with the platform for the saved SNS id, once per token and
 * SNS id.
 */
public class FCMTokenRegisterTask extends AsyncTask<Void, Void, Void> {
    private static final String PREFERENCE_NAME = "FcmToken";
    private static final String PREFERENCE_KEY_REGISTERED = "Registered";

    @Override
    protected Void doInBackground(Void... params) {
        Context context = App.getInstance();
        JsgCommonHelper joshigeCommonIf = new JsgCommonHelper(context);
        // Loads the saved app start data that getAppSnsId reads from.
        joshigeCommonIf.loadAppStartData();
        String snsId = joshigeCommonIf.getAppSnsId();
        // getToken can return null before Firebase has issued a token, which is why null is
        // checked below.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (snsId.equals("") || token == null || token.equals("")) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Example: SNS id "123" and token "abc" give "123:abc". A new token or a new SNS id
        // changes the string, and that triggers a new post.
        String registered = snsId + ":" + token;
        if (registered.equals(pref.getString(PREFERENCE_KEY_REGISTERED, ""))) {
            return null;
        }

        // A debug_flag of "1" sends to the test server with the test app id; any other value uses
        // the live server and the live app id.
        boolean debug = context.getString(R.string.debug_flag).equals("1");
        String url = (debug ? context.getString(R.string.joshige_test_url) : context.getString(R.string.joshige_url))
                + context.getString(R.string.fcm_token_regist_url);
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("sns_id", snsId));
        postParams.add(new BasicNameValuePair("token", token));
        postParams.add(new BasicNameValuePair("app_id", debug ? context.getString(R.string.test_app_id) : context.getString(R.string.app_id)));
        try {
            HttpPost httpPostObj = new HttpPost(url);
            httpPostObj.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(httpPostObj);
            String json = EntityUtils.toString(response.getEntity());
            // Success needs both a status below 400 and "status" equal to "1" in the JSON body.
            // Anything else leaves the stored pair unchanged.
            if (response.getStatusLine().getStatusCode() < 400
                    && joshigeCommonIf.get_json_parameter(json, "status").equals("1")) {
                pref.edit().putString(PREFERENCE_KEY_REGISTERED, registered).commit();
            }
        } catch (Exception e) {
        }
        // Network and parse errors are dropped, so callers get no result to check.
        return null;
    }
}
