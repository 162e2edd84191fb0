// Stand-in for OkGo 3.x's HttpParams (not served by the registry): the request's fields, in order.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public Map<String, String> values() {
        return values;
    }
}
