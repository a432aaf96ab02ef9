package com.huawei.wisesecurity.ucs.credential.outer;

/**
 * Stand-in for the credential SDK's hook that gives it its service URLs.
 */
public interface GrsCapability {
    String synGetGrsUrl(String service, String key);
}
