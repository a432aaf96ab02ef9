/*
 * Reads which field type a validator class checks from its declared generic interface.
 */
package com.huawei.wisesecurity.validation.mapping;

import com.huawei.wisesecurity.validation.Validator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 获得校验器上关联的类型
 */
public class ConstraintTypeResolver {

    public static Type getValidatedType(Class<? extends Validator<?, ?>> validatorClass) {
        // For a class declared as implementing Validator<X, String>, type argument index 1 yields
        // String.
        ParameterizedType parameterizedType = (ParameterizedType) validatorClass
                .getGenericInterfaces()[0];
        return parameterizedType.getActualTypeArguments()[1];
    }

}
