/*
 * Rejects character sequences that are empty or only whitespace, while null passes; the failure
 * message is fixed once in init.
 */
package com.huawei.wisesecurity.validation;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.Email;

public class NotBlankValidator implements Validator<Email, CharSequence> {

    private String message;

    @Override
    public void init(String name, Email email) {
        message = ParamNames.messageOrDefault(email.message(), name + " can't be blank");
    }

    @Override
    public boolean validate(CharSequence s) {
        if (s == null) {
            return true;
        }
        // trim removes leading and trailing characters up to the space code point, so "  " becomes
        // "" and fails while " a " passes.
        return s.toString().trim().length() > 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
