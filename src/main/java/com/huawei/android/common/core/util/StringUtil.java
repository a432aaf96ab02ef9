package com.huawei.android.common.core.util;

import android.text.TextUtils;

public abstract class StringUtil {
    /**
     * A value is valid when it is neither null nor empty.
     */
    public static boolean isValid(String value) {
        // Whitespace-only text counts as valid, because TextUtils.isEmpty checks only the length.
        return !TextUtils.isEmpty(value);
    }
}
