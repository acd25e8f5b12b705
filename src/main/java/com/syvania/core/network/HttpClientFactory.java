/*
 * Static helpers that hand out a lenient Gson builder and an OkHttp builder with one-minute
 * connect and read timeouts, alongside static gson and client slots and one shared logging
 * interceptor.
 */
package com.syvania.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

    protected static Gson gson;
    protected static OkHttpClient client;

    public static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

    protected static GsonBuilder createGson() {
        return new GsonBuilder().setLenient();
    }

    protected static OkHttpClient.Builder createClientBuilder() {
        // Each call resets the level on the single shared interceptor, and every holder of that
        // interceptor sees the change.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);

        return builder;
    }
}
