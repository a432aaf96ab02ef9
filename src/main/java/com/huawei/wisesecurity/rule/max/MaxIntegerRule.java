package com.huawei.wisesecurity.rule.max;

import com.huawei.wisesecurity.lib.util.ParamNames;
import com.huawei.wisesecurity.lib.validation.annotation.DecimalBound;
import com.huawei.wisesecurity.validation.Validator;

/**
 * Encapsulates the maximum rule for Integer.
 *
 */
public class MaxIntegerRule implements Validator<DecimalBound, Integer> {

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
     * Validates that the Integer does not exceed the maximum.
     *
     * @param value input value
     * @return true if the input value is valid else false.
     */
    @Override
    public boolean validate(Integer value) {
        // A null value passes; presence is left to some other rule.
        if (value == null) {
            return true;
        }

        // Every Integer is at most Integer.MAX_VALUE, so a threshold at or above it accepts all
        // values. This also keeps the long out of the int parse below.
        if (threshold >= Integer.MAX_VALUE) {
            return true;
        } else {
            // The threshold is parsed back to int through its decimal text. A threshold below
            // Integer.MIN_VALUE makes parseInt throw NumberFormatException.
            return value.compareTo(Integer.parseInt(threshold + "")) <= 0;
        }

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
