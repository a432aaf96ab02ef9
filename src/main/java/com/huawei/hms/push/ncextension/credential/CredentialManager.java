/*
 * Obtains a UCS credential for the push service and signs data with it. The constructor builds a
 * CredentialClient wired to three inner adapters. GrsUrlProvider answers ROOT and CDN lookups from
 * static fields that the constructor sets. HaEventListener ignores events. NetworkClient sends the
 * client's requests through HttpRequester. getCredential first tries to rebuild a credential from
 * the string returned for the ucsCredential key, applies for a new one when that fails or has
 * expired, and starts a background renewal when expiry is less than an hour away. signData then
 * produces a Base64 HMAC-SHA256 signature with the credential it is given.
 */
package com.huawei.hms.push.ncextension.credential;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.wisesecurity.ucs.credential.Credential;
import com.huawei.wisesecurity.ucs.credential.CredentialClient;
import com.huawei.wisesecurity.ucs.credential.crypto.signer.CredentialSignAlg;
import com.huawei.wisesecurity.ucs.credential.crypto.signer.CredentialSigner;
import com.huawei.wisesecurity.ucs.credential.outer.GrsCapability;
import com.huawei.wisesecurity.ucs.credential.outer.HACapability;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkRequest;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkResponse;

import java.nio.charset.StandardCharsets;

import com.huawei.android.pushselfshow.http.HttpRequester;

import okhttp3.Response;

public class CredentialManager {
    /**
     * These fields are static, so all instances share them. Each new CredentialManager overwrites
     * both, and GrsUrlProvider returns whatever values were set last.
     */
    private static String cdnUrl;
    private static String rootUrl;
    private final CredentialClient client;
    private final Context context;

    private static class GrsUrlProvider implements GrsCapability {
        @Override
        public String synGetGrsUrl(String str, String key) {
            if ("ROOT".equals(key)) {
                return CredentialManager.rootUrl;
            }
            return "CDN".equals(key) ? CredentialManager.cdnUrl : "";
        }
    }

    private static class HaEventListener implements HACapability {
        private HaEventListener() {
        }

        /**
         * Events from the credential client are discarded.
         */
        @Override
        public void onEvent(Context context, String str, com.huawei.wisesecurity.a.c.a.b event) {
        }
    }

    private static class NetworkClient implements NetworkCapability {
        NetworkClient() {
        }

        /**
         * The two configuration values are ignored.
         */
        @Override // com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability
        public void initConfig(int i, int j) {
        }

        /**
         * Copies the status code, the headers and the body text into a NetworkResponse. Returns
         * null for a null response or for any exception while copying. The finally block passes
         * the response to a_2.a on every path, including the null one.
         */
        private NetworkResponse toNetworkResponse(Response httpResponse) {
            try {
                if (httpResponse == null) {
                    PushLog.logNotice("https rsp is null");
                    return null;
                }
                NetworkResponse networkResponse = new NetworkResponse();
                networkResponse.setCode(httpResponse.code());
                networkResponse.setHeaders(httpResponse.headers().toMultimap());
                // A missing body leaves the NetworkResponse body unset rather than empty.
                if (httpResponse.body() != null) {
                    networkResponse.setBody(httpResponse.body().string());
                }
                return networkResponse;
            } catch (Exception e) {
                PushLog.logErrorWithCause("construct network response occur Exception:", e);
                return null;
            } finally {
                com.huawei.secure.android.common.c.a_2.a(httpResponse);
            }
        }

        @Override // com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability
        public NetworkResponse post(NetworkRequest networkRequest) {
            if (networkRequest == null) {
                PushLog.logNotice("https post error");
                return null;
            }
            // Sends the request's URL, body and headers through HttpRequester.postJson, and
            // converts the okhttp Response with toNetworkResponse.
            return toNetworkResponse(new HttpRequester(networkRequest.getUrl()).postJson(networkRequest.getBody(), networkRequest.getHeaders()));
        }

        @Override // com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability
        public NetworkResponse get(NetworkRequest networkRequest) {
            if (networkRequest == null) {
                PushLog.logNotice("https get error");
                return null;
            }
            return toNetworkResponse(new HttpRequester(networkRequest.getUrl()).get(networkRequest.getHeaders()));
        }
    }

    public CredentialManager(Context context, String root, String cdn) {
        this.context = context;
        // A failed build leaves client null. getCredential returns null in that case, and signData
        // returns an empty string.
        this.client = createCredentialClient(context);
        rootUrl = root;
        cdnUrl = cdn;
    }

    private CredentialClient createCredentialClient(Context context) {
        try {
            return new CredentialClient.Builder().context(context).serCountry("").grsCapability(new GrsUrlProvider()).haCapability(new HaEventListener()).networkCapability(new NetworkClient()).build();
        } catch (com.huawei.wisesecurity.ucs.a.a.c e) {
            PushLog.logNotice("build credential client occur UcsException: " + e.getMessage() + ", errorCode " + e.a());
            return null;
        }
    }

    private Credential applyCredential() {
        try {
            // The isUcsUseEc preference picks between applyCredentialByEC and applyCredential.
            // Both calls use the name com.huawei.hms.push.
            boolean useEc = ConfigPrefs.getInstance().getBoolean("isUcsUseEc");
            Credential credential = useEc ? this.client.applyCredentialByEC("com.huawei.hms.push") : this.client.applyCredential("com.huawei.hms.push");
            PushLog.logWarn(useEc ? "apply credential by EC" : "apply credential without EC");
            if (credential != null) {
                // The credential's string form is passed to b.a under ucsCredential. getCredential
                // passes the same key to b.b.
                com.huawei.wisesecurity.ucs.a.d.b.a("ucsCredential", credential.toString(), this.context);
                PushLog.logWarn("succeed to apply credential");
                return credential;
            }
        } catch (com.huawei.wisesecurity.ucs.a.a.c e) {
            PushLog.logNotice("apply credential occur UcsException: " + e.getMessage() + ", errorCode " + e.a());
        }
        // Returns null when the apply call gives null or throws a UcsException.
        return null;
    }

    /**
     * Order of attempts: a null client gives null. An empty stored string goes straight to
     * applyCredential. A string that parses to null or throws is passed to b.a with the key, and
     * then a new credential is applied. A credential that has already expired is bypassed and a
     * new one is applied.
     */
    public Credential getCredential() {
        if (this.client == null) {
            PushLog.logNotice("credential client is null");
            return null;
        }
        String storedCredential = com.huawei.wisesecurity.ucs.a.d.b.b("ucsCredential", "", this.context);
        if (TextUtils.isEmpty(storedCredential)) {
            return applyCredential();
        }
        try {
            Credential credential = this.client.genCredentialFromString(storedCredential);
            if (credential == null) {
                com.huawei.wisesecurity.ucs.a.d.b.a("ucsCredential", this.context);
                return applyCredential();
            }
            PushLog.logWarn("succeed to generate credential");
            long currentTimeMillis = System.currentTimeMillis();
            long expireTime = credential.getExpireTime();
            // Example: with now at 1,000,000 ms and expireTime at 5,000,000, the sum 3,600,000 +
            // 1,000,000 = 4,600,000 is below 5,000,000, so the credential is returned as is. With
            // expireTime at 4,000,000, the next branch is taken instead.
            if (3600000L + currentTimeMillis < expireTime) {
                return credential;
            }
            // Expires within an hour: still usable now, renew it in the background.
            if (currentTimeMillis < expireTime) {
                // The background applyCredential result is discarded, and this call returns the
                // current credential either way.
                TaskExecutor.suiSubmit(() -> applyCredential());
                return credential;
            }
        } catch (com.huawei.wisesecurity.ucs.a.a.c e) {
            com.huawei.wisesecurity.ucs.a.d.b.a("ucsCredential", this.context);
            PushLog.logNotice("generate credential occur UcsException: " + e.getMessage() + ", errorCode " + e.a());
        }
        // Reached when now is at or past expireTime, or when parsing threw. A fresh credential is
        // then applied synchronously.
        return applyCredential();
    }

    /**
     * Signs the UTF-8 bytes of data with HMAC-SHA256 and returns the signature in Base64. Returns
     * an empty string when client is null or signing throws, and callers treat empty as failure.
     * data must not be null, because getBytes is called on it.
     */
    public String signData(Credential credential, String data) {
        try {
            if (this.client != null) {
                return new CredentialSigner.Builder().withAlg(CredentialSignAlg.HMAC_SHA256).withCredential(credential).withCredentialClient(this.client).build().getSignHandler().from(data.getBytes(StandardCharsets.UTF_8)).signBase64();
            }
            return "";
        } catch (com.huawei.wisesecurity.ucs.a.a.a_2 e) {
            PushLog.logNotice("signature data occur UcsCryptoException: " + e.getMessage() + ", errorCode " + e.a());
            return "";
        } catch (com.huawei.wisesecurity.ucs.a.a.c e) {
            PushLog.logNotice("signature data occur UcsException: " + e.getMessage() + ", errorCode " + e.a());
            return "";
        }
    }
}
