package com.huawei.wisesecurity.ucs.a.a;

/**
 * Stand-in for the credential SDK's UcsException: a failure with an error code (a()).
 */
public class c extends Exception {
    private final long errorCode;

    public c(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public long a() {
        return this.errorCode;
    }
}
