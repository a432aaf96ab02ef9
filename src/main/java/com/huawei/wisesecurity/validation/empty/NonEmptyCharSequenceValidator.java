/*
 * Fails a CharSequence of length zero and passes null or any non-empty value, including
 * whitespace-only text. The message is built once in init by ParamNames.notEmptyMessage from the
 * annotation and the parameter name.
 */
package com.huawei.wisesecurity.validation.empty;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.Length;
import com.huawei.wisesecurity.validation.Validator;

public class NonEmptyCharSequenceValidator implements Validator<Length, CharSequence> {

    private String message;

    @Override
    public void init(String name,  Length lengthAnnotation) {
        message = ParamNames.notEmptyMessage(lengthAnnotation, name);
    }

    @Override
    public boolean validate(CharSequence charSequence) {
        // Null passes, so only a value that exists but has no characters fails.
        if (charSequence == null) {
            return true;
        }
        return charSequence.length() > 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
