package com.huawei.android.common.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns byte and number values of intents into the strings the agent stores and sends.
 */
public abstract class ByteEncoder {
    /**
     * UTF-8 text of bytes; null stays null.
     */
    public static String bytesToString(byte[] bytes) {
        // Malformed UTF-8 becomes U+FFFD, so arbitrary bytes do not survive a round trip through
        // this.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Opaque bytes (such as a form cookie) as Base64 text without line breaks, so they come back
     * unchanged; null gives "".
     */
    public static String encode(byte[] bytes) {
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * A number as decimal text; null gives "".
     */
    public static String encode(Integer value) {
        // Unlike bytesToString, null gives "" here, so stored values are never null.
        return value == null ? "" : String.valueOf(value);
    }
}
