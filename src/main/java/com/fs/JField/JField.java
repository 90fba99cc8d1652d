package com.fs.JField;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段标识
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JField {

    /**
     * 字段名
     */
    String name();

    /**
     * 字段类型
     */
    String field() default "";

    /**
     * 字段大小
     */
    int size() default 0;

    /**
     * 默认值
     */
    String defaultValue() default "";

    /**
     * 是否可以为空
     */
    boolean isNull() default  true;

    /**
     * 是否是主键  0-非主键  非0-联合主键
     */
    int key() default 0;

}
