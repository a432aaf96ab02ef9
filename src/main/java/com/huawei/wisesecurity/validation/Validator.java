package com.huawei.wisesecurity.validation;

import com.huawei.wisesecurity.kit.exception.ValidationException;

import java.lang.annotation.Annotation;

/**
 * Contract for one constraint check: init is called first with the parameter name and its
 * annotation, then validate, then getMessage to read why it failed.
 */
public interface Validator<A extends Annotation, T> {

    /**
     * 初始化
     * @param name 参数名
     * @param annotation 注解
     * @throws ValidationException 异常
     */
    void init(String name, A annotation) throws ValidationException;

    /**
     * 执行校验
     * @param t 待校验对象
     * @return 是否通过校验
     */
    boolean validate(T t);

    /**
     * 获取错误消息
     * @return message
     */
    String getMessage();
}
