package com.huawei.wisesecurity.ucs.credential.crypto.signer;

/**
 * Stand-in for the credential SDK's signing algorithms; HMAC-SHA256 with the credential's secret.
 */
public enum CredentialSignAlg {
    HMAC_SHA256
}
