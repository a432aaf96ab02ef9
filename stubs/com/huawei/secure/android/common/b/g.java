package com.huawei.secure.android.common.b;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the secure SDK's trust manager: the platform's default trust (the system CAs). One
 * more server certificate is accepted only when the system property named by EXTRA_CERT_PROPERTY
 * names its file (PEM or DER), as the local server stand-in's run-time certificate needs.
 */
public class g implements X509TrustManager {
    public static final String EXTRA_CERT_PROPERTY = "secure.tls.extraTrustedCert";

    private final X509TrustManager platform;
    private final X509Certificate extra;

    public g(Context context) throws IOException, GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (found == null) {
            throw new GeneralSecurityException("no platform X509TrustManager");
        }
        this.platform = found;
        String path = System.getProperty(EXTRA_CERT_PROPERTY);
        if (path == null || path.isEmpty()) {
            this.extra = null;
        } else {
            try (InputStream in = new FileInputStream(path)) {
                this.extra = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            platform.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (extra == null || chain == null || chain.length == 0 || !extra.equals(chain[0])) {
                throw e;
            }
            extra.checkValidity();
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
