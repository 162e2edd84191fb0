package com.wt.weiutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Indents a JSON text for the log. Never throws: text that is not JSON comes back as it was. */
public class JsonFormat {

    public static String format(String json) {
        if (json == null) {
            return "";
        }
        String s = json.trim();
        try {
            if (s.startsWith("{")) {
                return new JSONObject(s).toString(4);
            }
            if (s.startsWith("[")) {
                return new JSONArray(s).toString(4);
            }
        } catch (JSONException e) {
            // not JSON: log it as it is
        }
        return json;
    }
}
