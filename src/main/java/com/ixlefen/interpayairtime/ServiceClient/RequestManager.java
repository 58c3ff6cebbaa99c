/*
 * Sends HTTP requests through one shared OkHttp client and returns each response body parsed as a
 * JSONObject. Calls run synchronously on the caller's thread, so callers must already be off the
 * Android main thread. Any failure, whether network, HTTP body or JSON parsing, is printed and
 * turns into an empty JSONObject, so callers cannot tell an error from an empty reply.
 */
package com.ixlefen.interpayairtime.ServiceClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class RequestManager {

    private static final RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {

        return instance;
    }
    /**
     * One client is shared by all calls, so they share its connection pool and dispatcher. That is
     * what lets cancelRequests reach them. Each timeout is 300 seconds, and BASIC logging prints
     * the request line and response status.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build();

    JSONObject get(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // try-with-resources closes the response even when parsing fails. The exception path then
        // falls through to the empty object below.
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public JSONObject post(String url, String json) {

        MediaType mediaType = MediaType.get("application/json");
        // This uses the OkHttp 3 argument order, media type first, and sends the string as the
        // request body.
        RequestBody body = RequestBody.create(mediaType, json);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try (Response response = client.newCall(request).execute()) {
           return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public void cancelRequests() {
        // Synchronous execute() calls show up in runningCalls, so this reaches requests blocked
        // inside get or post. A cancelled call throws in its thread, and that method then returns
        // an empty JSONObject.
        List<Call> calls = client.dispatcher().runningCalls();
        for (Call call: calls) {
            call.cancel();
        }
    }

}
