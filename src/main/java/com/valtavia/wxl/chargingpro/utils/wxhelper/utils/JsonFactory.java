package com.valtavia.wxl.chargingpro.utils.wxhelper.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson parsing that answers null instead of throwing.
 */
public class JsonFactory {

    private static final Gson GSON = new Gson();

    /** Null for null, empty or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
