/*
 * Rejects null and zero-length strings using Android's TextUtils.isEmpty. The failure message is
 * fixed once in init from the annotation's message or a default naming the parameter.
 */
package com.huawei.wisesecurity.validation;

import android.text.TextUtils;

import com.huawei.wisesecurity.kit.exception.ValidationException;
import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.NotEmptyString;

public class NotEmptyStringValidator implements Validator<NotEmptyString, String> {

    private String message;

    @Override
    public void init(String name, NotEmptyString notEmptyString) throws ValidationException {
        message = ParamNames.messageOrDefault(notEmptyString.message(), name + " can't be empty");
    }

    @Override
    public boolean validate(String s) {
        // Whitespace counts as content here: " " passes, while null and "" fail.
        return !TextUtils.isEmpty(s);
    }

    @Override
    public String getMessage() {
        return message;
    }
}
