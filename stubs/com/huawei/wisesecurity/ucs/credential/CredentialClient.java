package com.huawei.wisesecurity.ucs.credential;

import android.content.Context;

import com.huawei.wisesecurity.ucs.a.a.c;
import com.huawei.wisesecurity.ucs.credential.outer.GrsCapability;
import com.huawei.wisesecurity.ucs.credential.outer.HACapability;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for the credential SDK's client. The real one applies for a credential at a sign-in
 * service; this one issues it locally: a random access key and secret that expire after
 * VALIDITY_MS. The EC variant issues the same kind. The service, HA and network capabilities the
 * SDK would use are taken and not needed.
 */
public class CredentialClient {
    /** How long an issued credential stays valid. */
    private static final long VALIDITY_MS = 24L * 60 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();

    private CredentialClient() {
    }

    public Credential applyCredential(String authName) throws c {
        byte[] accessKey = new byte[16];
        byte[] secretKey = new byte[32];
        this.random.nextBytes(accessKey);
        this.random.nextBytes(secretKey);
        StringBuilder hex = new StringBuilder();
        for (byte b : accessKey) {
            hex.append(String.format("%02x", b));
        }
        return new Credential(hex.toString(), Base64.getEncoder().encodeToString(secretKey),
            System.currentTimeMillis() + VALIDITY_MS);
    }

    public Credential applyCredentialByEC(String authName) throws c {
        return applyCredential(authName);
    }

    public Credential genCredentialFromString(String text) throws c {
        return Credential.fromString(text);
    }

    public static class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder serCountry(String country) {
            return this;
        }

        public Builder grsCapability(GrsCapability grsCapability) {
            return this;
        }

        public Builder haCapability(HACapability haCapability) {
            return this;
        }

        public Builder networkCapability(NetworkCapability networkCapability) {
            return this;
        }

        public CredentialClient build() throws c {
            if (this.context == null) {
                throw new c(2, "context is null");
            }
            return new CredentialClient();
        }
    }
}
