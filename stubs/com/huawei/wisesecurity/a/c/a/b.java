package com.huawei.wisesecurity.a.c.a;

/**
 * Stand-in for the credential SDK's analytics event type handed to HACapability; opaque here.
 */
public class b {
}
