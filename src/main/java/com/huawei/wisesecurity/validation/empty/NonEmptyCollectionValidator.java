/*
 * Fails a Collection with no elements and passes null or any collection holding at least one
 * element. The message is built once in init by ParamNames.notEmptyMessage from the annotation and
 * the parameter name.
 */
package com.huawei.wisesecurity.validation.empty;

import com.huawei.wisesecurity.kit.util.ParamNames;
import com.huawei.wisesecurity.kit.validation.constraints.Length;
import com.huawei.wisesecurity.validation.Validator;

import java.util.Collection;

public class NonEmptyCollectionValidator implements Validator<Length, Collection> {

    private String message;

    @Override
    public void init(String name,  Length lengthAnnotation) {
        message = ParamNames.notEmptyMessage(lengthAnnotation, name);
    }

    @Override
    public boolean validate(Collection param) {
        if (param == null) {
            return true;
        }
        // A collection holding a single null element has size 1 and passes.
        return param.size() > 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
