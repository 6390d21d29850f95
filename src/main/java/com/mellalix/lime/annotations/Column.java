/*
 * Runtime-retained so reflection can read it; value names the column.
 */
package com.mellalix.lime.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	public String value();
}
