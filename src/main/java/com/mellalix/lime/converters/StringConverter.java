/*
 * Moves one String between a Cursor column and the field held by TConverter: toObj reads the
 * column into an object, and frObj puts the field into ContentValues.
 */
package com.mellalix.lime.converters;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public class StringConverter extends TConverter {

	public StringConverter(Field f){
		super(f);
	}

	@Override
	public void toObj(Cursor cursor, int columnIndex, Object obj) throws IllegalAccessException {
		this.field.set(obj, cursor.getString(columnIndex));
	}

	@Override
	public void frObj(ContentValues values, String contentKey, Object obj) throws IllegalAccessException {
		// The cast throws ClassCastException if the field holds an object that is not a String.
		values.put(contentKey, (String) this.field.get(obj));
	}
}
