/*
 * Builds one OkHttp client on first demand and hands that same instance to every later caller;
 * getClient is synchronized, so concurrent first calls cannot build two.
 */
package com.huawei.android.pushselfshow.http;

import android.content.Context;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.secure.android.common.b.g;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class HttpClientFactory {

    private static OkHttpClient client = null;

    // Timeouts are given in seconds
    private static OkHttpClient createClient(int connect, int read) throws IOException, GeneralSecurityException {
        Context app = PushApplication.getContext();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connect, TimeUnit.SECONDS);
        builder.readTimeout(read, TimeUnit.SECONDS);
        // Both the hostname verifier and the SSL socket factory come from the secure library, and
        // the factory is built with the application context fetched above.
        builder.hostnameVerifier(new com.huawei.secure.android.common.b.a.a_2());
        builder.protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
        builder.sslSocketFactory(com.huawei.secure.android.common.b.a_2.a(app), new g(app));
        client = builder.build();
        return client;
    }

    public static synchronized OkHttpClient getClient() throws IOException, GeneralSecurityException {
        // A build that throws propagates to the caller and leaves client null, so the next call
        // tries again.
        return client == null ? createClient(5, 5) : client;
    }
}
