/*
 * Moves one double between a Cursor column and the field held by TConverter: toObj reads the
 * column into an object, and frObj puts the field into ContentValues.
 */
package com.mellalix.lime.converters;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public class DoubleConverter extends TConverter {

	public DoubleConverter(Field f){
		super(f);
	}

	@Override
	public void toObj(Cursor cursor, int columnIndex, Object obj) throws IllegalAccessException {
		// Field.setDouble only takes a double field; any other field type throws
		// IllegalArgumentException.
		this.field.setDouble(obj, cursor.getDouble(columnIndex));
	}

	@Override
	public void frObj(ContentValues values, String contentKey, Object obj) throws IllegalAccessException {
		values.put(contentKey, this.field.getDouble(obj));
	}
}
