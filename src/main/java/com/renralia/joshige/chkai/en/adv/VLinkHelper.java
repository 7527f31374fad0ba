/*
 * Keeps two per-install values in the "VLink" preferences: a random id made on first request, and
 * an accd fetched from the VLink API by sending that id. accessVLinkAPI builds its request with
 * getUniqueID on a background thread. getVLinkAccd only reads what the last successful fetch
 * stored, so a caller that runs before a fetch has finished gets "".
 */
package com.renralia.joshige.chkai.en.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * The ad id (accd) from the VLink API and the install's unique id, both kept in preferences.
 */
public class VLinkHelper {
    private static final String PREFERENCE_NAME = "VLink";
    private static final String PREFERENCE_KEY_ACCD = "Accd";
    private static final String PREFERENCE_KEY_UNIQUE_ID = "UniqueId";

    /**
     * Fetches the accd for this install off the UI thread and keeps it.
     */
    public static void accessVLinkAPI() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The id is URL-encoded so the query string stays well-formed.
                    String url = App.getInstance().getString(R.string.vlink_api_url)
                            + "?uid=" + URLEncoder.encode(getUniqueID(), "UTF-8");
                    HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
                    // Any status below 400 counts as success. The body must be a JSON object;
                    // otherwise the parse throws and the catch below drops it.
                    if (response.getStatusLine().getStatusCode() < 400) {
                        String accd = new JSONObject(EntityUtils.toString(response.getEntity())).optString("accd");
                        // optString gives "" for a missing key, so an answer without accd keeps
                        // any earlier stored value.
                        if (!accd.equals("")) {
                            getPreferences().edit().putString(PREFERENCE_KEY_ACCD, accd).commit();
                        }
                    }
                } catch (Exception e) {
                }
                // Every failure above ends here with nothing stored, and nothing retries; only
                // another call to accessVLinkAPI tries again.
                return null;
            }
        }.execute();
    }

    /**
     * @return the kept accd, or "" before it has been fetched
     */
    public static String getVLinkAccd() {
        return getPreferences().getString(PREFERENCE_KEY_ACCD, "");
    }

    /**
     * @return an id made once per install
     */
    public static synchronized String getUniqueID() {
        // synchronized stops the background fetch and a UI-thread caller from both seeing an empty
        // value and storing different UUIDs. commit writes the new id before it is returned.
        SharedPreferences pref = getPreferences();
        String uniqueId = pref.getString(PREFERENCE_KEY_UNIQUE_ID, "");
        if (uniqueId.equals("")) {
            uniqueId = UUID.randomUUID().toString();
            pref.edit().putString(PREFERENCE_KEY_UNIQUE_ID, uniqueId).commit();
        }
        return uniqueId;
    }

    private static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
