package com.huawei.wisesecurity.ucs.credential.outer;

/**
 * Stand-in for the credential SDK's hook through which it reaches its server.
 */
public interface NetworkCapability {
    void initConfig(int connectTimeout, int readTimeout);

    NetworkResponse post(NetworkRequest request);

    NetworkResponse get(NetworkRequest request);
}
