package com.huawei.wisesecurity.validation.mapping;

import com.huawei.wisesecurity.validation.Validator;

import java.lang.annotation.Annotation;

/**
 * lookup类型，根据不同的注解类型返回不同的校验器
 */
public interface ValidatorResolver<A extends Annotation> {
    /**
     * find a validator for the given type
     *
     * @param fieldType field type
     * @return validator
     */
    Class<? extends Validator<A, ?>> resolveValidator(Class<?> fieldType);
}
