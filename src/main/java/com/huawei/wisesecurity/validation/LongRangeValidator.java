/*
 * Checks that a Long lies in an inclusive range taken from the annotation's min() and max(), and
 * null fails with "<name> is null". Each failure records its reason for getMessage, so init must
 * run before validate.
 */
package com.huawei.wisesecurity.validation;

import com.huawei.wisesecurity.kit.exception.ValidationException;
import com.huawei.wisesecurity.kit.validation.constraints.AssertFalse;

public class LongRangeValidator implements Validator<AssertFalse, Long> {

    /**
     * The bounds are boxed, so if validate ran before init, the comparisons would unbox null and
     * throw NullPointerException.
     */
    private Long min;
    private Long max;
    private String name;
    private String message;

    @Override
    public void init(String name, AssertFalse assertFalse) throws ValidationException {
        min = assertFalse.min();
        max = assertFalse.max();
        this.name = name;
    }

    @Override
    public boolean validate(Long aLong) {
        if (aLong == null) {
            message = name + " is null";
            return false;
        }
        if (aLong < min) {
            message = name + " must >= " + min;
            return false;
        }
        // With min 0 and max 100, -1 fails as "must >= 0", 0 and 100 pass, and 101 fails as "must
        // <= 100".
        if (aLong > max) {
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
