/*
 * Holds a static emptiness check for collections that treats null as empty, alongside two native
 * checks on objects.
 */
package com.huawei.android.pushagent.utils;

import cn.nllvm.nllvm.CLoaderbase;

import java.util.Collection;

public class ObjectUtils {
    static {
        CLoaderbase.load();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static native boolean a(Object obj);

    public static native boolean b(Object obj);
}
