package com.renralia.joshige.chkai.en.util;

/**
 * Named parameters of a web API call; a missing or unreadable value throws.
 */
public interface ParameterHolder {
    String getString(String key) throws Exception;

    int getInt(String key) throws Exception;

    boolean containsParam(String key);
}
