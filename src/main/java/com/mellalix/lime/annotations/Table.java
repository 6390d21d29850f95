package com.mellalix.lime.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specifies a name for a class's database table
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**
	 * Used in FROM, in joins and to qualify columns, in place of the simple class name.
	 */
	public String value();
}
