/*
 * Sends one-off GET or POST requests with plain OkHttp, outside the Retrofit setup. Each call
 * returns at once, and the result arrives later through the given Callback.
 */
package com.dorsalia.btms.net;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {
    public static void sendOkHttpRequest(String address, Callback callback) {

        // A new client is built per call, so it shares no connection pool, timeouts or
        // interceptors with the Retrofit client. OkHttp runs the callback on its own worker
        // thread, not the Android main thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(address).build();
        client.newCall(request).enqueue(callback);
    }

    public static void sendOkHttpPostRequest(String address, RequestBody requestBody, Callback callback) {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(address).post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
