/*
 * Declares key material and crypto hooks; WorkKeyHandler uses createPair for a public key and its
 * version, and stores encrypt's result as the iv of each work key it generates.
 */
package com.huawei.hianalytics.config;

import android.util.Pair;

import java.util.List;

public interface SecurityHelper {
    List<String> getKeyList();

    String getSecretKey();

    byte[] getKeyBytes();

    String getRsaKey();

    String getSignature();

    String getIvString();

    String getPublicKey();

    String encrypt(String publicKey, String keyVersion, String data);

    Pair<String, String> createPair(String anonymousId, String deviceId);

    boolean isInitialized();

    void putInt(String key, int value);

    boolean isSupported();

}
