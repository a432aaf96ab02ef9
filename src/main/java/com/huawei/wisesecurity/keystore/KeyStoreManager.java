/*
 * Wraps one process-wide key store handler used to create signing key pairs and sign with them.
 * getInstance picks the store type from the provider name, rebuilds the shared handler through
 * initKeyStore when it is absent or of another type, and returns the single shared instance. The
 * other methods read that static handler, so getInstance or initKeyStore must run first. Callers
 * use ensureKeyExists to create a key under an alias if missing, sign2 to sign string data with
 * it, and getCertificateChain to read its certificates; crypto failures are logged and rethrown as
 * UcsException carrying the original message.
 */
package com.huawei.wisesecurity.keystore;

import android.text.TextUtils;

import com.huawei.wisesecurity.kit.crypto.keystore.DefaultKeyStoreHandler;
import com.huawei.wisesecurity.kit.crypto.keystore.KeyGenerateSpec;
import com.huawei.wisesecurity.kit.crypto.keystore.KeyPurpose;
import com.huawei.wisesecurity.kit.crypto.keystore.KeyStoreHandler;
import com.huawei.wisesecurity.kit.crypto.keystore.KeyStoreType;
import com.huawei.wisesecurity.kit.crypto.signature.SignAlgorithm;
import com.huawei.wisesecurity.kit.crypto.signature.Signer;
import com.huawei.wisesecurity.kit.crypto.signature.provider.KeyStoreSigner;
import com.huawei.wisesecurity.kit.exception.CryptoException;
import com.huawei.wisesecurity.ucs.common.exception.UcsException;
import com.huawei.wisesecurity.ucs.common.log.UcsLog;
import com.huawei.wisesecurity.ucs.credential.entity.UcsKeyStoreProvider;

import java.security.cert.Certificate;

public class KeyStoreManager implements KeyManager {
    /**
     * Returned by getInstance; the handler it works with lives in the static keyStore, not in
     * instance state.
     */
    public static final KeyManager INSTANCE = new KeyStoreManager();
    /**
     * Serializes signing across threads; only sign2 takes it.
     */
    public static final Object LOCK = new Object();
    /**
     * Null until initKeyStore runs, then replaced whenever a provider asks for a different type.
     */
    public static KeyStoreHandler keyStore;

    // Re-creates the key store when none exists yet or the provider asks for another type.
    public static KeyManager getInstance(UcsKeyStoreProvider ucsKeyStoreProvider) throws UcsException {
        KeyStoreHandler currentKeyStore = keyStore;
        // Any provider name other than the Android keystore's name maps to HUAWEI_KEYSTORE, so an
        // unknown name is compared against the Huawei type.
        if (currentKeyStore == null || currentKeyStore.getType() != (TextUtils.equals(ucsKeyStoreProvider.getName(), KeyStoreType.ANDROID_KEYSTORE.getName()) ? KeyStoreType.ANDROID_KEYSTORE : KeyStoreType.HUAWEI_KEYSTORE)) {
            ((KeyStoreManager) INSTANCE).initKeyStore(ucsKeyStoreProvider);
        }
        return INSTANCE;
    }

    @Override // com.huawei.wisesecurity.keystore.KeyManager
    public byte[] sign2(String alias, String data) throws UcsException {
        synchronized (LOCK) {
            try {
                // Builds a fresh ECDSA signer for the current store type on each call, so a store
                // switched by getInstance applies to the next signature; the alias must already
                // hold a key.
                return ((Signer) new KeyStoreSigner.Builder(keyStore.getType()).algorithm(SignAlgorithm.ECDSA).alias(alias).build()).getSignHandler().from(data).sign();
            } catch (CryptoException e) {
                UcsLog.error("KeyStoreManager", "doSign failed, " + e.getMessage());
                throw new UcsException("doSign failed , exception " + e.getMessage());
            }
        }
    }

    public Certificate[] getCertificateChain(String alias) throws UcsException {
        try {
            return keyStore.getCertificateChain(alias);
        } catch (CryptoException e) {
            // Log and thrown texts use different prefixes, both ending with the exception message.
            UcsLog.error("KeyStoreManager", ErrorMessages.appendErrorMessage(e, StringBuilders.create("getCertificateChain failed, ")));
            throw new UcsException(ErrorMessages.appendErrorMessage(e, StringBuilders.create("getCertificateChain failed , exception ")));
        }
    }

    public void initKeyStore(UcsKeyStoreProvider ucsKeyStoreProvider) throws UcsException {
        // Same name-to-type rule as getInstance; the new handler replaces the old one for every
        // caller.
        keyStore = new DefaultKeyStoreHandler(TextUtils.equals(ucsKeyStoreProvider.getName(), KeyStoreType.ANDROID_KEYSTORE.getName()) ? KeyStoreType.ANDROID_KEYSTORE : KeyStoreType.HUAWEI_KEYSTORE);
    }

    public void ensureKeyExists(String alias) throws UcsException {
        try {
            // An existing alias is kept, so repeated calls never regenerate or overwrite its key.
            if (keyStore.containsAlias(alias)) {
                UcsLog.info("KeyStoreManager", "the alias exists");
                return;
            }
        } catch (CryptoException e) {
            UcsLog.error("KeyStoreManager", ErrorMessages.appendErrorMessage(e, StringBuilders.create("containsAlias failed, ")));
            throw new UcsException(ErrorMessages.appendErrorMessage(e, StringBuilders.create("containsAlias failed , exception ")));
        }
        try {
            // Creates a signing-purpose key pair of size 256; a failure here is reported apart
            // from the lookup failure above.
            keyStore.generateKeyPair(new KeyGenerateSpec.Builder().alias(alias).purpose(KeyPurpose.PURPOSE_SIGN).keySize(256).build());
        } catch (CryptoException e) {
            UcsLog.error("KeyStoreManager", ErrorMessages.appendErrorMessage(e, StringBuilders.create("generateKeyPair failed, ")));
            throw new UcsException(ErrorMessages.appendErrorMessage(e, StringBuilders.create("generateKeyPair failed , exception ")));
        }
    }
}
