package com.huawei.wisesecurity.ucs.credential;

import com.huawei.wisesecurity.ucs.a.a.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the credential SDK's Credential (a sign-in service's access key, secret and expiry).
 * toString gives the stored form that CredentialClient.genCredentialFromString reads back.
 */
public class Credential {
    private final String accessKey;

    private final String secretKey;

    private final long expireTime;

    Credential(String accessKey, String secretKey, long expireTime) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.expireTime = expireTime;
    }

    static Credential fromString(String text) throws c {
        try {
            JSONObject json = new JSONObject(text);
            return new Credential(json.getString("accessKey"), json.getString("secretKey"), json.getLong("expireTime"));
        } catch (JSONException e) {
            throw new c(1, "credential string invalid");
        }
    }

    public String getAccessKey() {
        return this.accessKey;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    /** Epoch milliseconds. */
    public long getExpireTime() {
        return this.expireTime;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("accessKey", this.accessKey).put("secretKey", this.secretKey)
                .put("expireTime", this.expireTime).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
