/*
 * Passes null or a String equal to one of the annotation's stringValues(), checked through
 * List.contains and String.equals.
 */
package com.huawei.wisesecurity.validation.inlist;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.InList;
import com.huawei.wisesecurity.validation.Validator;

import java.util.Arrays;
import java.util.List;

public class StringInListValidator implements Validator<InList, String> {

    private List<String> values;
    private String message;

    @Override
    public void init(String name,  InList inListAnnotation) {
        // Arrays.asList gives a fixed-size list view over the array, which is enough for contains.
        // With values {"a", "b"}, "a" passes but "A" and "c" fail, because the comparison is
        // case-sensitive.
        values = Arrays.asList(inListAnnotation.stringValues());
        message = ParamNames.messageOrDefault(inListAnnotation.message(), name + " must in strArr:" + Arrays.toString(inListAnnotation.stringValues()));
    }

    @Override
    public boolean validate(String param) {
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
