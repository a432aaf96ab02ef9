package com.huawei.android.pushselfshow.http;

import android.content.Context;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.secure.android.common.b.g;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.x;
import okhttp3.z;

public class HttpClientFactory {

    private static x client = null;

    // Timeouts are given in seconds
    private static x createClient(int connect, int read) throws IOException, GeneralSecurityException {
        Context app = PushApplication.getContext();
        x.a_2 builder = new x.a_2();
        builder.b(connect, TimeUnit.SECONDS);
        builder.a(read, TimeUnit.SECONDS);
        builder.a(new com.huawei.secure.android.common.b.a.a_2());
        builder.a(Arrays.asList(z.HTTP_2, z.HTTP_1_1));
        // TLS is configured from the application context, so PushApplication must already hold a
        // context.
        builder.a(com.huawei.secure.android.common.b.a_2.a(app), new g(app));
        client = builder.a();
        return client;
    }

    public static synchronized x getClient() throws IOException, GeneralSecurityException {
        // Synchronized so two threads never both see null and build two clients; the timeouts are
        // 5 seconds each.
        return client == null ? createClient(5, 5) : client;
    }
}
