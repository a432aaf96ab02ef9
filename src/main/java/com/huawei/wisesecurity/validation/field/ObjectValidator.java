package com.huawei.wisesecurity.validation.field;

import com.huawei.wisesecurity.core.exception.ValidationException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 对象校验
 */
public class ObjectValidator<T> {
    /**
     * 类名
     */
    private final String className;
    /**
     * 字段约束元数据集合
     */
    private final List<FieldConstraints> fieldConstraints
        = new ArrayList<>();

    /**
     * constructor
     *
     * @param clazz validate class
     * @throws ValidationException exception
     */
    public ObjectValidator(Class<T> clazz) throws ValidationException {
        // A top-level object uses its simple class name as the prefix of every field name in
        // messages.
        this(null, clazz);
    }

    /**
     * constructor
     *
     * @param parent    parent name, may be null
     * @param clazz     validate class
     * @throws ValidationException exception
     */
    public ObjectValidator(String parent, Class<?> clazz) throws ValidationException {
        if (parent == null) {
            this.className = clazz.getSimpleName();
        } else {
            // Nested objects are prefixed with the parent path, e.g. parent "Order" and class Item
            // give "Order.Item".
            this.className = parent + '.' + clazz.getSimpleName();
        }
        collectFields(clazz);
    }

    /**
     * 收集所有字段元数据
     */
    private void collectFields(Class<?> clazz) throws ValidationException {
        // Recursion stops after Object, whose superclass is null.
        if (clazz == null) {
            return;
        }

        // collect fields in super class
        collectFields(clazz.getSuperclass());

        for (Field field : clazz.getDeclaredFields()) {
            FieldConstraints constraints = new FieldConstraints(this.className, field);
            if (constraints.hasConstraints()) {
                this.fieldConstraints.add(constraints);
            }
        }
    }

    /**
     * 校验对象
     *
     * @param obj 对象实例
     * @throws ValidationException exception
     */
    public void validate(T obj) throws ValidationException {
        // A null object passes; rejecting null is left to a constraint on the enclosing field.
        if (obj == null) {
            return;
        }
        for (FieldConstraints fieldConstraints: this.fieldConstraints) {
            if (fieldConstraints.hasConstraints()) {
                fieldConstraints.validate(obj);
            }
        }
    }

    /**
     * 是否有约束，后续所有校验逻辑会根据这个信息判断，避免无约束情况下的无效校验
     * @return 是否有约束
     */
    public boolean hasConstraints() {
        // True only when at least one field has a direct constraint or a nested validator.
        return this.fieldConstraints.size() > 0;
    }
}
