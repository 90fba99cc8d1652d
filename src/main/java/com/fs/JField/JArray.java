package com.fs.JField;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * json array 对象标识，配合JField标识转换
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JArray {

    /**
     * 名称
     */
    String name();

    /**
     * 引用类型
     */
    Class classType();

}
