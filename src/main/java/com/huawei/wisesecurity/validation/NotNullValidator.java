/*
 * Passes any non-null value. The message for getMessage is fixed in init from the annotation's
 * message or the default "<name> can't be null".
 */
package com.huawei.wisesecurity.validation;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.NotNull;

public class NotNullValidator implements Validator<NotNull, Object> {

    private String message;

    @Override
    public void init(String name, NotNull notNull) {
        message = ParamNames.messageOrDefault(notNull.message(), name + " can't be null");
    }

    @Override
    public boolean validate(Object object) {
        return object != null;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
