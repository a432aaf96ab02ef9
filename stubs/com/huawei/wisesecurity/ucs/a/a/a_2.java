package com.huawei.wisesecurity.ucs.a.a;

/**
 * Stand-in for the credential SDK's UcsCryptoException: a signing failure.
 */
public class a_2 extends c {
    public a_2(long errorCode, String message) {
        super(errorCode, message);
    }
}
