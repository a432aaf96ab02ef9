package com.huawei.wisesecurity.validation.field;

import com.huawei.wisesecurity.core.exception.ValidationException;
import com.huawei.wisesecurity.core.validation.constraint.ConstraintAnnotation;
import com.huawei.wisesecurity.core.validation.constraint.Valid;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 字段校验
 */
public class FieldConstraints {
    /**
     * 父类名称
     */
    private final String className;
    /**
     * 字段定义
     */
    private final Field field;
    /**
     * 字段约束元数据集合
     */
    private final List<ConstraintCheck> constraints = new ArrayList<>();
    /**
     * 嵌套对象是否也需要校验
     */
    private boolean nested;
    /**
     * 嵌套对象校验器，首次校验时创建，避免类型引用自身时无限递归
     */
    private ObjectValidator nestedValidator;

    /**
     * constructor
     *
     * @param className name of class
     * @param field field definition
     * @throws ValidationException exception
     */
    public FieldConstraints(String className, Field field)
            throws ValidationException {
        this.className = className;
        this.field = field;
        // Made accessible so private fields can be read with get during validation.
        field.setAccessible(true);

        for (Annotation annotation : field
                .getDeclaredAnnotations()) {
            // Only annotations whose type is itself marked with ConstraintAnnotation are handled;
            // others on the field are skipped.
            if (annotation.annotationType().getAnnotation(ConstraintAnnotation.class) == null) {
                continue;
            }

            // Valid marks a nested object: its class's own field constraints are collected instead
            // of looking up a validator for Valid.
            if (annotation.annotationType() != Valid.class) {
                constraints.add(new ConstraintCheck(qualifiedName(), annotation, field.getType()));
            } else {
                // nested field, its validator is built at the first validate so a class that leads
                // back to itself does not recurse here
                nested = true;
            }
        }
    }

    /**
     * 获取字段的全限定名称
     *
     * @return 字段的全限定名称
     */
    private String qualifiedName() {
        return this.className + "." + this.field.getName();
    }

    /**
     * 字段校验
     *
     * @param obj 包含属性的对象
     * @throws ValidationException 校验异常
     */
    public <T> void validate(T obj) throws ValidationException {
        try {
            // The value is read once and the same value is passed to every constraint and to the
            // nested validator.
            Object fieldValue = field.get(obj);

            for (ConstraintCheck constraint: constraints) {
                // Constraints run in annotation order and the first failure throws, so later
                // constraints and the nested check are skipped.
                constraint.validate(fieldValue);
            }

            // nested check
            if (nested) {
                if (nestedValidator == null) {
                    nestedValidator = new ObjectValidator(this.className, field.getType());
                }
                // A null nested value is passed through and returns without error inside
                // ObjectValidator.
                nestedValidator.validate(fieldValue);
            }
        } catch (IllegalAccessException e) {
            throw new ValidationException("field validate failed:" + e.getMessage());
        }
    }

    /**
     * 是否有约束，这里有两个约束：
     * 1）要么是字段上的约束
     * 2）要么是嵌套对象上的约束
     * @return 是否有约束
     */
    public boolean hasConstraints() {
        return this.constraints.size() > 0 || this.nested;
    }
}
