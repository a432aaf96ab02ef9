/*
 * Checks that an Integer lies in an inclusive range whose bounds come from the annotation's min()
 * and max(). init must run before validate, and each failed validate stores the reason that
 * getMessage then returns.
 */
package com.huawei.wisesecurity.validation;

import com.huawei.wisesecurity.kit.exception.ValidationException;
import com.huawei.wisesecurity.kit.validation.constraints.AssertTrue;

public class IntRangeValidator implements Validator<AssertTrue, Integer> {

    private int min;
    private int max;
    private String name;
    /**
     * Set only when a check fails, so after a later passing call it still holds the previous
     * failure text.
     */
    private String message;

    @Override
    public void init(String name, AssertTrue assertTrue) throws ValidationException {
        min = assertTrue.min();
        max = assertTrue.max();
        this.name = name;
    }

    @Override
    public boolean validate(Integer integer) {
        if (integer == null) {
            message = name + " is null";
            return false;
        }
        // With min 1 and max 10, 0 fails as "must >= 1", 1 and 10 pass, and 11 fails as "must <=
        // 10".
        if (min > integer) {
            message = name + " must >= " + min;
            return false;
        }
        if (max < integer) {
            message = name + " must <= " + max;
            return false;
        }
        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
