package com.mellalix.lime.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that a field should be populated with values from multiple objects
 * stored in another database set where there are 1 or more rows in separate
 * tables that represent the relationship.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToMany {
	/**
	 * The field holding the related objects must be declared as List or a supertype to be
	 * classified as a collection.
	 */
	Class<?> child();
	
	String parentKey();
	String joinTable();
	String joinParentKey();
	String joinChildKey();
	String childKey();
}
