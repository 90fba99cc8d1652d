/*
 * Marks a String field holding the SQL that DBChange.update runs; value lists JField names bound
 * in order.
 */
package com.fs.BDChange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 更新
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface DB_UPDATE {
	String typeName();

	String[] value();
}
