package com.huawei.secure.android.common.b.a;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Stand-in for the secure SDK's strict hostname verifier: the usual check of the host name against
 * the certificate's subject alternative names (OkHttp's default verifier).
 */
public class a_2 implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
