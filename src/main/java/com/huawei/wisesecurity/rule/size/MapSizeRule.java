package com.huawei.wisesecurity.rule.size;

import com.huawei.wisesecurity.lib.exception.ValidationException;
import com.huawei.wisesecurity.lib.util.ParamNames;
import com.huawei.wisesecurity.lib.validation.annotation.LengthParam;
import com.huawei.wisesecurity.validation.Validator;
import com.huawei.wisesecurity.validation.mapping.RangeChecker;

import java.util.Map;

/**
 * Encapsulates the size rule for Map.
 *
 */
public class MapSizeRule implements Validator<LengthParam, Map> {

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
     * Validates the size of the Map
     *
     * @param map input value
     * @return true if the input value is valid else false
     */
    @Override
    public boolean validate(Map map) {
        // A null map passes; only non-null values are measured.
        if (map == null) {
            return true;
        }
        // Counts key-value entries; keys and values are not inspected.
        int mapSize = map.size();
        // Both bounds are inclusive: with min 1 and max 3, sizes 1 through 3 pass. An empty map
        // fails whenever min is above 0.
        return !(mapSize < minLength || mapSize > maxLength);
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
