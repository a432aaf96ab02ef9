/*
 * Binds one constraint annotation on one field to a validator instance and runs it against that
 * field's value. The constructor asks ConstraintRegistry for the validator class that matches the
 * annotation type and the field's declared type, then creates an instance of it reflectively.
 * validate re-initialises that instance with the field name and annotation before every check, and
 * turns a failed check into a ValidationException that carries the validator's message.
 */
package com.huawei.wisesecurity.validation.field;

import com.huawei.wisesecurity.core.exception.ValidationException;
import com.huawei.wisesecurity.validation.Validator;
import com.huawei.wisesecurity.validation.mapping.ConstraintRegistry;

import java.lang.annotation.Annotation;

/**
 * 属性校验
 */
public class ConstraintCheck {
    /**
     * 字段名称
     */
    private final String fieldName;
    /**
     * 委方定义约束注解
     */
    private final Annotation annotation;
    /**
     * 具体实现校验器
     */
    private final Validator constraintValidator;

    /**
     * constructor
     *
     * @param fieldName 字段名
     * @param annotation 注解
     * @param fieldClass 字段类型
     * @throws ValidationException
     */
    public ConstraintCheck(String fieldName, Annotation annotation, Class<?> fieldClass)
            throws ValidationException {
        try {
            this.fieldName = fieldName;
            this.annotation = annotation;
            Class<? extends Validator<?, ?>> validatorClass =
                    ConstraintRegistry.findValidatorClass(annotation.annotationType(), fieldClass);
            // Class.newInstance needs an accessible no-argument constructor, and each check gets
            // its own validator instance. A ValidationException from the registry lookup is not
            // caught here and reaches the caller unchanged.
            this.constraintValidator = validatorClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new ValidationException(
                    "create constraint meta data for field:" + fieldName + " failed, " +
                            e.getMessage());
        }
    }

    /**
     * 校验对象
     *
     * @param obj 对象实例
     * @throws ValidationException 校验异常
     */
    public <T> void validate(T obj) throws ValidationException {
        if (this.constraintValidator == null) {
            // 如果没有具体处理委，则直接返回
            return;
        }
        constraintValidator.init(fieldName, annotation);
        if (!constraintValidator.validate(obj)) {
            throw new ValidationException(this.constraintValidator.getMessage());
        }
    }
}
