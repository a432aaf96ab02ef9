/*
 * A fixed map from each of the eight primitive types to its array type, which ValidatorLookup
 * consults when it registers a validator declared with a generic array type.
 */
package com.huawei.wisesecurity.validation.mapping;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 基本类型与数组基本类型映射
 */
class PrimitiveArrayMap extends ConcurrentHashMap<Class<?>, Class<?>> {
    final ValidatorLookup owner;

    PrimitiveArrayMap(ValidatorLookup owner) {
        super();
        this.owner = owner;
        put(byte.class, byte[].class);
        put(short.class, short[].class);
        put(int.class, int[].class);
        put(long.class, long[].class);
        put(float.class, float[].class);
        put(double.class, double[].class);
        put(char.class, char[].class);
        put(boolean.class, boolean[].class);
    }
}
