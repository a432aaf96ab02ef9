/*
 * Checks that a String's length lies in an inclusive range taken from the annotation's min() and
 * max(), and null fails. init must run first, and getMessage reports the reason for the latest
 * failure.
 */
package com.huawei.wisesecurity.validation;

import com.huawei.wisesecurity.kit.exception.ValidationException;
import com.huawei.wisesecurity.kit.validation.constraints.Future;

public class LengthValidator implements Validator<Future, String> {

    private int min;
    private int max;
    private String name;
    private String message;

    @Override
    public void init(String name, Future future) throws ValidationException {
        min = future.min();
        max = future.max();
        this.name = name;
    }

    @Override
    public boolean validate(String str) {
        if (str == null) {
            message = name + " is null";
            return false;
        }
        // Length counts UTF-16 char units: with min 2 and max 4, "ab" and "abcd" pass, "a" fails
        // the lower bound and "abcde" the upper.
        if (str.length() < min) {
            message = name + " length must >= " + min;
            return false;
        }
        if (str.length() > max) {
            message = name + " length must <= " + max;
            return false;
        }
        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
