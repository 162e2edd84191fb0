// Stand-in for OkGo 3.x's callback base (com.lzy.okgo.callback, not served by the registry): turns the reply into T and receives the outcome.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** Runs on an OkHttp thread; a throw makes the request fail (onError). */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
