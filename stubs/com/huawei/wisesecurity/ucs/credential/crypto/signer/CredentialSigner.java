package com.huawei.wisesecurity.ucs.credential.crypto.signer;

import com.huawei.wisesecurity.ucs.a.a.a_2;
import com.huawei.wisesecurity.ucs.a.a.c;
import com.huawei.wisesecurity.ucs.credential.Credential;
import com.huawei.wisesecurity.ucs.credential.CredentialClient;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the credential SDK's signer: HMAC-SHA256 over the data with the credential's secret
 * (base64 in the credential), the signature given as base64.
 */
public class CredentialSigner {
    private final Credential credential;

    private CredentialSigner(Credential credential) {
        this.credential = credential;
    }

    public SignHandler getSignHandler() {
        return new SignHandler(this.credential);
    }

    public static class SignHandler {
        private final Credential credential;

        private byte[] data = new byte[0];

        SignHandler(Credential credential) {
            this.credential = credential;
        }

        public SignHandler from(byte[] data) {
            this.data = data;
            return this;
        }

        public String signBase64() throws a_2 {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(Base64.getDecoder().decode(this.credential.getSecretKey()), "HmacSHA256"));
                return Base64.getEncoder().encodeToString(mac.doFinal(this.data));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                throw new a_2(3, "sign failed: " + e.getMessage());
            }
        }
    }

    public static class Builder {
        private Credential credential;

        public Builder withAlg(CredentialSignAlg alg) {
            return this;
        }

        public Builder withCredential(Credential credential) {
            this.credential = credential;
            return this;
        }

        public Builder withCredentialClient(CredentialClient client) {
            return this;
        }

        public CredentialSigner build() throws c {
            if (this.credential == null) {
                throw new c(2, "credential is null");
            }
            return new CredentialSigner(this.credential);
        }
    }
}
