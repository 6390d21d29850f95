package com.mellalix.lime;

import com.mellalix.lime.annotations.GeneratedValue;

/**
 * Base class for objects that want to be stored in a Database
 */
public class DataEntity {
	/**
	 * A field to hold the rowid from the database. This is kind of
	 * like a primary key that has been stored in the object
	 */
	@GeneratedValue
	public long _rowid_ = -1;
}
