package com.huawei.android.common.core.util;

/**
 * Bit tests on the control fields of messages and campaigns; bits count from 0.
 */
public abstract class ControlFlagUtil {
    public static boolean isBitSet(int value, int bit) {
        // For example, isBitSet(5, 2) is true and isBitSet(5, 1) is false.
        return ((value >> bit) & 1) == 1;
    }

    public static boolean hasFlag(int value, int bit) { return isBitSet(value, bit); }

    public static boolean isFlagSet(int value, int bit) { return isBitSet(value, bit); }

    /**
     * count bits of value starting at bit start, e.g. getBits(0b1110, 1, 2) is 3.
     */
    public static int getBits(int value, int start, int count) {
        // count must be 0 to 31. In Java 1 << 32 is 1, which would make the mask 0.
        return (value >> start) & ((1 << count) - 1);
    }
}
