/*
 * Passes null or an Integer equal to one of the annotation's intValues(). init copies those ints
 * into a list of boxed values so that validate can use List.contains, a linear equals scan, and
 * builds a message listing the allowed values.
 */
package com.huawei.wisesecurity.validation.inlist;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.InList;
import com.huawei.wisesecurity.validation.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntInListValidator implements Validator<InList, Integer> {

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
    public boolean validate(Integer param) {
        if (param == null) {
            return true;
        }
        // With intValues {1, 2, 3}, 2 passes and 4 fails, and the default text built in init reads
        // "<name> must in intArr:[1, 2, 3]".
        return values.contains(param);
    }

    @Override
    public String getMessage() {
        return message;
    }
}
