/*
 * Checks a String against the regular expression from the annotation's regex(), and null fails.
 * The name passed to init is not used, so the failure messages do not name the parameter.
 */
package com.huawei.wisesecurity.validation;

import com.huawei.wisesecurity.kit.exception.ValidationException;
import com.huawei.wisesecurity.kit.validation.constraints.NotBlank;

public class RegexValidator implements Validator<NotBlank, String> {

    private String regex;
    private String message;

    @Override
    public void init(String name, NotBlank notBlank) throws ValidationException {
        regex = notBlank.regex();
    }

    @Override
    public boolean validate(String str) {
        if (str == null) {
            message = "string is null";
            return false;
        }
        // String.matches requires the whole string to match: with regex "[0-9]+", "123" passes but
        // "12a" fails. A malformed pattern makes matches throw PatternSyntaxException.
        if (str.matches(regex)) {
            return true;
        }
        message = "value is not match";
        return false;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
