/*
 * Wraps two HTTP stacks behind static helpers. The OkHttp methods build a fresh client for each
 * request and hand the result to an OkHttp Callback through enqueue. The loopj methods reuse an
 * AsyncHttpClient and a SyncHttpClient that every call shares. The POST helper turns a string map
 * into a JSON body with Gson. The token travels in a header named accToken for the POST and sync
 * GET helpers and accessToken for the OkHttp GET.
 */
package com.zalvaro.zalvaro.util;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

/**
 * 封装网络请求
 *
 */
public class HttpUtil {
    /**
     * Shared by every async loopj GET below, and its timeout is set once in the static block.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();

    static {
        // The timeout is in milliseconds and applies only to this async client, not to syncClient
        // or the OkHttp clients.
        client.setTimeout(10000); // 设置超时 10s
    }

    public static void httpPostJson(String url, Map<String,String> params, String token, final Callback callback) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Gson gson = new Gson( );
        // Gson turns the map into a flat JSON object, so a single entry a→1 becomes {"a":"1"}.
        String json = gson.toJson( params);
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).
                addHeader("accToken",token).
                addHeader("Content-Encoding","utf-8").
                addHeader("Content-Type", "application/json").
                post(body).build();
        // enqueue returns at once, and the callback then runs on an OkHttp worker thread, not on
        // the caller's thread.
        client.newCall(request).enqueue(callback);
    }

    public static void httpGet(String url,String token, final Callback callback) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // Uses the same headers as the POST helper, except that the token header here is named
        // accessToken.
        final Request request = new Request.Builder().url(url).
                addHeader("accessToken",token).
                addHeader("Content-Encoding","utf-8").
                addHeader("Content-Type", "application/json").
                build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(callback);

    }

    private static void get(String url, AsyncHttpResponseHandler res) {
        client.get(url, res);
    }

    private static void get(String url, RequestParams params, AsyncHttpResponseHandler res) {
        client.get(url, params, res);
    }

    public static void getJson(String url, JsonHttpResponseHandler res) {
        client.get(url, res);
    }

    public static void getJson(String url, RequestParams params, JsonHttpResponseHandler res) {
        client.get(url, params, res);
    }

    public static void syncGetJson(String url, String token, AsyncHttpResponseHandler res) {
       // These headers are added to the shared static syncClient, so they stay on it for later
       // calls through this method.
       syncClient.addHeader("accToken",token);
       syncClient.addHeader("Content-Encoding","utf-8");
       syncClient.addHeader("Content-Type", "application/json");

        // Blocks the calling thread until the handler has run.
        syncClient.get(url, res);
    }

}
