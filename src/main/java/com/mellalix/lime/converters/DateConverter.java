/*
 * Reads and writes a Date field as a long column through reflection, and keeps java.sql.Date when
 * the field is declared with that type.
 */
package com.mellalix.lime.converters;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Stores a date as its milliseconds, so the column sorts by time; null stays null
 */
public class DateConverter extends TConverter {

	public DateConverter(Field f){
		super(f);
	}

	@Override
	public void toObj(Cursor cursor, int columnIndex, Object obj) throws IllegalAccessException {
		// time is read first but is used only when the column isn't null, so a null column never
		// becomes a date at zero.
		long time = cursor.getLong(columnIndex);
		this.field.set(obj, cursor.isNull(columnIndex) ? null
				: this.field.getType() == java.sql.Date.class ? new java.sql.Date(time) : new Date(time));
	}

	@Override
	public void frObj(ContentValues values, String contentKey, Object obj) throws IllegalAccessException {
		Date date = (Date) this.field.get(obj);
		if (date == null)
			values.putNull(contentKey);
		else
			values.put(contentKey, date.getTime());
	}
}
