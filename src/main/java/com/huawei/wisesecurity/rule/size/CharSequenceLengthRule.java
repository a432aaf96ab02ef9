package com.huawei.wisesecurity.rule.size;

import com.huawei.wisesecurity.lib.exception.ValidationException;
import com.huawei.wisesecurity.lib.util.ParamNames;
import com.huawei.wisesecurity.lib.validation.annotation.LengthParam;
import com.huawei.wisesecurity.validation.Validator;
import com.huawei.wisesecurity.validation.mapping.RangeChecker;

/**
 * Encapsulates the length rule for CharSequence.
 *
 */
public class CharSequenceLengthRule implements Validator<LengthParam, CharSequence> {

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
     * Validates the length of the CharSequence.
     *
     * @param charSequence input value
     * @return true if the input value is valid else false.
     */
    @Override
    public boolean validate(CharSequence charSequence) {
        // A null sequence passes; only non-null values are measured.
        if (charSequence == null) {
            return true;
        }
        // Length counts UTF-16 chars, so a character outside the BMP counts as 2.
        int charSequenceLength = charSequence.length();
        // Both bounds are inclusive: with min 2 and max 4, lengths 2 through 4 pass, and 1 and 5
        // fail. An empty sequence passes only when min is 0 or less.
        return !(charSequenceLength < minLength || charSequenceLength > maxLength);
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
