package com.huawei.wisesecurity.rule.min;

import com.huawei.wisesecurity.lib.util.ParamNames;
import com.huawei.wisesecurity.lib.validation.annotation.Bound;
import com.huawei.wisesecurity.validation.Validator;

/**
 * Encapsulates the minimum rule for Integer.
 *
 */
public class MinIntegerRule implements Validator<Bound, Integer> {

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
     * Validates that the Integer is not below the minimum.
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

        // Keeps a long threshold above Integer.MAX_VALUE or below Integer.MIN_VALUE out of the int
        // parse below.
        if (threshold > Integer.MAX_VALUE) {
            return false;
        } else if (threshold < Integer.MIN_VALUE) {
            return true;
        } else {
            // The bound is inclusive: a threshold of 5 accepts 5 and rejects 4.
            return value.compareTo(Integer.parseInt(threshold + "")) >= 0;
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
