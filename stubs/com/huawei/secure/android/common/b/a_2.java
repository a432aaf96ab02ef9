package com.huawei.secure.android.common.b;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for the secure SDK's SSL socket factory: the platform's TLS, trusting what the trust
 * manager stand-in g trusts.
 */
public class a_2 {
    public static SSLSocketFactory a(Context context) throws IOException, GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{new g(context)}, null);
        return sslContext.getSocketFactory();
    }
}
