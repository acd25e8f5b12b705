package com.syvania.core.network;

import com.google.gson.f_2;
import com.google.gson.g_2;

import g.a0;
import g.j0.a;

import java.util.concurrent.TimeUnit;

/**
 * Holds shared Gson and client instances for subclasses. The logging interceptor is static, so
 * changing its level affects every builder.
 */
public class HttpClientFactory {

    protected static f_2 gson;
    protected static a0 client;

    public static LoggingInterceptor loggingInterceptor = new LoggingInterceptor();

    protected static g_2 createGson() {
        return new g_2().d();
    }

    protected static a0.a createClientBuilder() {
        // Body-level logging is set on every call, overwriting any level set elsewhere on this
        // shared interceptor.
        loggingInterceptor.setLevel(a.BODY);

        a0.a builder = new a0.a();
        // Both timeouts on the builder are one minute.
        builder.b(1, TimeUnit.MINUTES).G(1, TimeUnit.MINUTES);

        return builder;
    }
}
