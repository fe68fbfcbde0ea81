/*
 * One shared OkHttp client with 15-second connect and read timeouts. postJson sends a JSON body,
 * blocks until the response arrives and reports the outcome to a callback.
 */
package com.ellelor.communication.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP client: postJson runs on the caller's thread.
 */
public class OkHttpClientManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClientManager INSTANCE = new OkHttpClientManager();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    /**
     * Overriding onError is optional; onSuccess must be implemented.
     */
    public abstract static class HttpCallback {
        public void onError(String error) {
        }

        public abstract void onSuccess(String body);
    }

    public static OkHttpClientManager getInstance() {
        return INSTANCE;
    }

    public void postJson(String url, String json, HttpCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // Try-with-resources closes the response and frees its connection; the body is read inside
        // the block, before the close.
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx code reports "HTTP " plus the code, e.g. "HTTP 404"; a network failure
            // passes the exception's message, which can be null.
            if (response.isSuccessful() && response.body() != null) {
                callback.onSuccess(response.body().string());
            } else {
                callback.onError("HTTP " + response.code());
            }
        } catch (IOException e) {
            callback.onError(e.getMessage());
        }
    }
}
