package com.fs.JField;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * list对象标识，配合JField标识转换
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JList {

    /**
     * 名称
     */
    String name();

    /**
     * 数据类型
     */
    Class<?> classType();

}
