package com.mellalix.lime.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that a field should be populated with an instance of an object
 * stored in another database set where there is a 1:1 relationship between the
 * objects in the 2 data sets.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToOne {
	Class<?> child();
	
	/**
	 * Joined as parent.parentKey = alias.childKey, with the child table aliased by its field-name
	 * prefix.
	 */
	String parentKey();
	String childKey();
}
