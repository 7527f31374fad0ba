/*
 * Exposes a JSONObject through ParameterHolder so that code reading parameters can take JSON. The
 * getters throw for a missing or mistyped key, and containsParam lets a caller check first.
 */
package com.renralia.joshige.chkai.en.util;

import org.json.JSONObject;

/**
 * ParameterHolder over a JSON object.
 */
public class JSONObjectWrapper implements ParameterHolder {
    private final JSONObject json;

    public JSONObjectWrapper(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getString(String key) throws Exception {
        return json.getString(key);
    }

    @Override
    public int getInt(String key) throws Exception {
        // getInt also accepts a numeric string such as "5", because JSONObject converts it.
        return json.getInt(key);
    }

    @Override
    public boolean containsParam(String key) {
        return json.has(key);
    }
}
