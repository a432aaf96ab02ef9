/*
 * Rejects LengthParam bounds that are negative or inverted, throwing on the first problem found.
 */
package com.huawei.wisesecurity.validation.mapping;

import com.huawei.wisesecurity.core.exception.ValidationException;
import com.huawei.wisesecurity.core.validation.constraint.LengthParam;

/**
 * 范围校验参数是否支持
 */
public class RangeChecker {
    /**
     * 范围校验
     * @param constraint 注解生成的 constraint
     * @throws ValidationException 如果校验不通过，则抛出异常
     */
    public static void validateRange(LengthParam constraint)
        throws ValidationException {
        int min = constraint.min();
        int max = constraint.max();

        if (min < 0) {
            throw new ValidationException("min can't be negative");
        }

        if (max < 0) {
            throw new ValidationException("max can't be negative");
        }

        // Equal bounds pass, so min 0 with max 0 is accepted, while min 5 with max 3 throws.
        if (max < min) {
            throw new ValidationException("max should be bigger than min");
        }
    }
}
