package com.renralia.joshige.chkai.en.util;

import android.net.Uri;

/**
 * Query parameters of a URI, and a URL prefix check.
 */
public class UriWrapper {
    private final Uri uri;

    public UriWrapper(Uri uri) {
        this.uri = uri;
    }

    public boolean containsParam(String key) {
        return uri.getQueryParameter(key) != null;
    }

    public String getString(String key) {
        return uri.getQueryParameter(key);
    }

    /**
     * @return true when url lies under path (url starts with it)
     */
    public static boolean containsPath(String url, String path) {
        return url != null && path != null && url.startsWith(path);
    }
}
