package com.huawei.android.support.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a DbEntity field; a non-empty value names its column instead of the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbField {
    /**
     * The empty default means the field name itself is the column name.
     */
    String value() default "";
}
