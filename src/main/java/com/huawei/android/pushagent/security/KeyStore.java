/*
 * Declares static string fields named for client credentials, keys and a salt, together with
 * static methods that are all native, so none of their logic is written in Java.
 */
package com.huawei.android.pushagent.security;

import cn.nllvm.nllvm.CLoaderbase;

public class KeyStore {
    private static String cachedValue = "";
    private static String clientId;
    private static String clientSecret;
    private static String privateKey;
    private static String publicKey;
    private static String salt;

    static {
        CLoaderbase.load();
    }

    public static native boolean b();

    private static native byte[] c();

    private static native void a(String str, String str2, String str3, String str4, String str5, String str6);

    public static native String a();

    public static native void a(String str);

    private static native void b(String str);

    private static native void d();
}
