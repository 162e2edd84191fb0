// Stand-in for OkGo 3.x's Response (not served by the registry): carries the converted reply body (null on error).
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
