/*
 * Fails a Map with no entries and passes null or any map holding at least one entry. The message
 * is built once in init by ParamNames.notEmptyMessage from the annotation and the parameter name.
 */
package com.huawei.wisesecurity.validation.empty;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.Length;
import com.huawei.wisesecurity.validation.Validator;

import java.util.Map;

public class NonEmptyMapValidator implements Validator<Length, Map> {

    private String message;

    @Override
    public void init(String name,  Length lengthAnnotation) {
        message = ParamNames.notEmptyMessage(lengthAnnotation, name);
    }

    @Override
    public boolean validate(Map param) {
        if (param == null) {
            return true;
        }
        // Only the entry count is checked, so a map whose only value is null still passes.
        return param.size() > 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
