package com.huawei.wisesecurity.rule.min;

import com.huawei.wisesecurity.lib.util.ParamNames;
import com.huawei.wisesecurity.lib.validation.annotation.Bound;
import com.huawei.wisesecurity.validation.Validator;

/**
 * Encapsulates the minimum rule for Long.
 *
 */
public class MinLongRule implements Validator<Bound, Long> {

    /**
     * Method to return the attribute names
     *
     * @return attribute names
     */
    @Override
    public String getMessage() {
        // Returns the resolved attribute name, not a full message text.
        return attributeName;
    }

    /**
     * Method to initialize the validation parameters
     *
     * @param attributeName attribute name
     * @param bound         validation parameters
     */
    @Override
    public void init(String attributeName, Bound bound) {
        // The name is resolved from the annotation first, with the given attribute name passed
        // alongside.
        this.attributeName = ParamNames.resolveName(bound, attributeName);
        this.threshold = bound.value();
    }

    /**
     * Validates that the Long is not below the minimum.
     *
     * @param value input value
     * @return true if the input value is valid else false.
     */
    @Override
    public boolean validate(Long value) {
        // A null value passes; presence is left to some other rule.
        if (value == null) {
            return true;
        }

        // The bound is inclusive: a threshold of 5 accepts 5 and rejects 4.
        return value.compareTo(threshold) >= 0;
    }

    /**
     * attribute names
     */
    private String attributeName;

    /**
     * threshold value for the given rule
     */
    private long threshold;
}
