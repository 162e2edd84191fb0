package com.wt.weiutils.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.wt.weiutils.HHLog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's POSTs. Each reply reaches the caller's handler as Message(what, obj = body).
 * A request that gets no reply arrives as what 404, an HTTP error status as what 405; obj is
 * always a String (the screens cast it), and these two never contain the text "code", which
 * would make a screen parse them as a JSON reply.
 */
public class HttpUtil {
    private static final int NO_CONNECTION = 404;
    private static final int SERVER_ERROR = 405;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final HttpUtil INSTANCE = new HttpUtil();
    private final OkHttpClient client = new OkHttpClient();

    private HttpUtil() {
    }

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /** POSTs json as application/json; a non-empty token also goes out as the "token" header. */
    public void postJson(String url, String json, int what, String token, Handler handler) {
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        send(request, token, what, handler);
    }

    /** Uploads one file as multipart/form-data, form field "file". */
    public void postImageOneNoProgress(String url, String filePath, String token, String mimeType, int what, Handler handler) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mimeType), file))
                .build();
        send(new Request.Builder().url(url).post(body), token, what, handler);
    }

    private void send(Request.Builder request, String token, final int what, final Handler handler) {
        if (!TextUtils.isEmpty(token)) {
            request.header("token", token);
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HHLog.e("HttpUtil", call.request().url() + " " + e);
                deliver(handler, NO_CONNECTION, "no connection");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) {
                        deliver(handler, what, text);
                    } else {
                        HHLog.e("HttpUtil", call.request().url() + " HTTP " + response.code() + " " + text);
                        deliver(handler, SERVER_ERROR, "HTTP " + response.code());
                    }
                } catch (IOException e) {
                    HHLog.e("HttpUtil", call.request().url() + " " + e);
                    deliver(handler, NO_CONNECTION, "no connection");
                }
            }
        });
    }

    /** Handler.sendMessage is thread-safe; the message runs on the handler's (main) looper. */
    private static void deliver(Handler handler, int what, String obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
