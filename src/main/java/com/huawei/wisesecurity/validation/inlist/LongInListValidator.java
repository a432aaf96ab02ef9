/*
 * Passes null or a Long equal to one of the annotation's intValues(). init widens those values to
 * long and builds a message listing them.
 */
package com.huawei.wisesecurity.validation.inlist;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.InList;
import com.huawei.wisesecurity.validation.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LongInListValidator implements Validator<InList, Long> {

    private List<Long> values;
    private String message;

    @Override
    public void init(String name,  InList inListAnnotation) {
        values = new ArrayList<>();
        for (int value : inListAnnotation.intValues()) {
            // The cast is needed because List.contains uses equals, and Long.equals is false for
            // an Integer, so without it 5L would never match 5. Only Long values within int range
            // can match.
            values.add((long) value);
        }
        message = ParamNames.messageOrDefault(inListAnnotation.message(), name + " must in intArr:" + Arrays.toString(inListAnnotation.intValues()));
    }

    @Override
    public boolean validate(Long param) {
        if (param == null) {
            return true;
        }
        return values.contains(param);
    }

    @Override
    public String getMessage() {
        return message;
    }
}
