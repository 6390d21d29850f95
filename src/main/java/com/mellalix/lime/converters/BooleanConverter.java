/*
 * Maps a boolean field of an entity to an integer column, through reflection on the field given at
 * construction.
 */
package com.mellalix.lime.converters;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * Stores true as 1 and false as 0
 */
public class BooleanConverter extends TConverter {

	public BooleanConverter(Field f){
		super(f);
	}

	@Override
	public void toObj(Cursor cursor, int columnIndex, Object obj) throws IllegalAccessException {
		// Any nonzero value reads as true, for example 2 or -1.
		this.field.setBoolean(obj, cursor.getInt(columnIndex) != 0);
	}

	@Override
	public void frObj(ContentValues values, String contentKey, Object obj) throws IllegalAccessException {
		values.put(contentKey, this.field.getBoolean(obj) ? 1 : 0);
	}
}
