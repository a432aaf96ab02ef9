/*
 * Fails a char array of length zero and passes null or any non-empty array. The message is built
 * once in init by ParamNames.notEmptyMessage from the annotation and the parameter name.
 */
package com.huawei.wisesecurity.validation.empty.array;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.Length;
import com.huawei.wisesecurity.validation.Validator;

public class NonEmptyCharArrayValidator implements Validator<Length, char[]> {

    private String message;

    @Override
    public void init(String name,  Length lengthAnnotation) {
        message = ParamNames.notEmptyMessage(lengthAnnotation, name);
    }

    @Override
    public boolean validate(char[] param) {
        if (param == null) {
            return true;
        }
        // Only the length is checked, so {' '} passes even though it holds only a space.
        return param.length > 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
