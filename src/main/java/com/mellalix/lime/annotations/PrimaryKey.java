package com.mellalix.lime.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that a field is part of the primary key on a database table
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {}
