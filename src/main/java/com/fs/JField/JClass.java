package com.fs.JField;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类的脚本名称
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JClass {

    /**
     * 名称
     */
    String name();

    /**
     * 实体类型
     */
    Class classType();

}
