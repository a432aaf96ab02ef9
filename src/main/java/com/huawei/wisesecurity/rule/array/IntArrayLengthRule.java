package com.huawei.wisesecurity.rule.array;

import com.huawei.wisesecurity.lib.exception.ValidationException;
import com.huawei.wisesecurity.lib.util.ParamNames;
import com.huawei.wisesecurity.lib.validation.annotation.LengthParam;
import com.huawei.wisesecurity.validation.Validator;
import com.huawei.wisesecurity.validation.mapping.RangeChecker;

/**
 * Encapsulates the length rule for int[]
 *
 */
public class IntArrayLengthRule implements Validator<LengthParam, int[]> {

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
     * @param lengthParam   validation parameters
     */
    @Override
    public void init(String attributeName, LengthParam lengthParam) throws ValidationException {
        // The range check runs before the bounds are stored. If it throws, this rule keeps no
        // bounds from the bad parameter.
        RangeChecker.validateRange(lengthParam);
        this.minLength = lengthParam.min();
        this.maxLength = lengthParam.max();
        this.attributeName = ParamNames.resolveName(lengthParam, attributeName);
    }

    /**
     * Validates the length of the int[]
     *
     * @param array input value
     * @return true if the input value is valid else false
     */
    @Override
    public boolean validate(int[] array) {
        // A null array passes; only non-null arrays are measured.
        if (array == null) {
            return true;
        }

        // Only the length is checked; element values are not inspected.
        int arrayLength = array.length;
        // Both bounds are inclusive: with min 2 and max 4, lengths 2 through 4 pass. An empty
        // array fails whenever min is above 0.
        return !(arrayLength < minLength || arrayLength > maxLength);
    }

    /**
     * minimum length
     */
    private int minLength;

    /**
     * maximum length
     */
    private int maxLength;

    /**
     * attribute names
     */
    private String attributeName;
}
