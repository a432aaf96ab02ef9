/*
 * Passes null or a Short whose value appears in the annotation's intValues(). The allowed values
 * stay as Integers, and validate widens the argument to match them.
 */
package com.huawei.wisesecurity.validation.inlist;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.InList;
import com.huawei.wisesecurity.validation.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortInListValidator implements Validator<InList, Short> {

    private List<Integer> values;
    private String message;

    @Override
    public void init(String name,  InList inListAnnotation) {
        values = new ArrayList<>();
        for (int value : inListAnnotation.intValues()) {
            values.add(value);
        }
        message = ParamNames.messageOrDefault(inListAnnotation.message(), name + " must in intArr:" + Arrays.toString(inListAnnotation.intValues()));
    }

    @Override
    public boolean validate(Short param) {
        if (param == null) {
            return true;
        }
        // Widening is required because Short.equals is false for an Integer, so without it
        // contains would reject every value. For example, (short) 3 becomes Integer 3 and matches
        // intValues {3}. Allowed values outside the short range can never match.
        Integer value = (int)param;
        return values.contains(value);
    }

    @Override
    public String getMessage() {
        return message;
    }
}
