package com.mellalix.lime.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that a field should be populated with an instance of an object
 * stored in another database set where there is a 1:* relationship between the
 * objects in the 2 data sets.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
	/**
	 * The field holding the related objects must be declared as List or a supertype to be
	 * classified as a collection.
	 */
	Class<?> child();
	
	String parentKey();
	String childKey();
}
