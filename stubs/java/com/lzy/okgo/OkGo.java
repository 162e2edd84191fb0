// Stand-in for OkGo 3.x (com.lzy.okgo, not served by the registry): GET/POST requests sent through OkHttp, answered on the main thread.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class OkGo {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OkGo() {
    }

    public static <T> Request<T> get(String url) {
        return new Request<>("GET", url);
    }

    public static <T> Request<T> post(String url) {
        return new Request<>("POST", url);
    }

    /** One request: its params go in the query (GET) or as form fields (POST). */
    public static final class Request<T> {
        private final String method;
        private final String url;
        private Object tag;
        private HttpParams params = new HttpParams();

        private Request(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Request<T> tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Request<T> params(HttpParams params) {
            this.params = params;
            return this;
        }

        /** Sends the request; the callback's onSuccess or onError, then onFinish, run on the main thread. */
        public void execute(AbsCallback<T> callback) {
            // The request goes out on a bare OkHttpClient, so no global headers, params or cache
            // settings apply, unlike the library, which adds them from its init settings.
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
            if (method.equals("GET")) {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.values().entrySet()) {
                    query.addQueryParameter(e.getKey(), e.getValue());
                }
                builder.url(query.build()).get();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.values().entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                builder.url(url).post(form.build());
            }
            // The callback's onStart is never called here, whereas the library calls it before
            // sending.
            CLIENT.newCall(builder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(callback, null, false);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    try (okhttp3.Response r = response) {
                        if (!r.isSuccessful()) {
                            deliver(callback, null, false);
                            return;
                        }
                        T body = callback.convertResponse(r);
                        deliver(callback, body, true);
                    } catch (Throwable t) {
                        deliver(callback, null, false);
                    }
                }
            });
        }

        private void deliver(AbsCallback<T> callback, T body, boolean success) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // On failure the Response holds only a null body and no exception, unlike the
                // library's, which carries the error.
                Response<T> response = new Response<>(body);
                try {
                    if (success) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                } finally {
                    callback.onFinish();
                }
            });
        }
    }
}
