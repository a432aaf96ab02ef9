/*
 * Appends a crypto exception's message to a caller-supplied prefix builder and returns the
 * combined text.
 */
package com.huawei.wisesecurity.keystore;

import com.huawei.wisesecurity.kit.exception.CryptoException;

public final class ErrorMessages {
    public static String appendErrorMessage(CryptoException exception, StringBuilder sb) {
        sb.append(exception.getMessage());
        return sb.toString();
    }
}
