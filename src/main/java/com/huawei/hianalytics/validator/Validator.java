/*
 * Declares checks of a value against a key, one also taking a timestamp.
 */
package com.huawei.hianalytics.validator;

public interface Validator {
    boolean isValid(String value, String key);

    boolean isValidAt(String value, String key, long timestamp);
}
