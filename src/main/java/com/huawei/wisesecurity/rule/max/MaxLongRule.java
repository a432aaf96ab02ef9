package com.huawei.wisesecurity.rule.max;

import com.huawei.wisesecurity.lib.util.ParamNames;
import com.huawei.wisesecurity.lib.validation.annotation.DecimalBound;
import com.huawei.wisesecurity.validation.Validator;

/**
 * Encapsulates the maximum rule for Long.
 *
 */
public class MaxLongRule implements Validator<DecimalBound, Long> {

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
     * @param decimalBound  validation parameters
     */
    @Override
    public void init(String attributeName, DecimalBound decimalBound) {
        // The name is resolved from the annotation first, with the given attribute name passed
        // alongside.
        this.attributeName = ParamNames.resolveName(decimalBound, attributeName);
        this.threshold = decimalBound.value();
    }

    /**
     * Validates that the Long does not exceed the maximum.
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

        // The threshold is inclusive: a threshold of 10 accepts 10 and rejects 11. No narrowing is
        // needed, since both sides are long.
        return value.compareTo(threshold) <= 0;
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
