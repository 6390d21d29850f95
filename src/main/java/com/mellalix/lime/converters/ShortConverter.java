/*
 * Moves one short between a Cursor column and the field held by TConverter: toObj reads the column
 * into an object, and frObj puts the field into ContentValues.
 */
package com.mellalix.lime.converters;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public class ShortConverter extends TConverter {

	public ShortConverter(Field f){
		super(f);
	}

	@Override
	public void toObj(Cursor cursor, int columnIndex, Object obj) throws IllegalAccessException {
		// Field.setShort widens into short, int, long, float or double fields; other types throw
		// IllegalArgumentException.
		this.field.setShort(obj, cursor.getShort(columnIndex));
	}

	@Override
	public void frObj(ContentValues values, String contentKey, Object obj) throws IllegalAccessException {
		values.put(contentKey, this.field.getShort(obj));
	}
}
