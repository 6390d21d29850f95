/*
 * Moves one reflected field between a database Cursor column and a ContentValues entry. get picks
 * a subclass from the field's declared type, and each subclass uses the stored Field in its toObj
 * and frObj.
 */
package com.mellalix.lime.converters;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.sql.Date;

public abstract class TConverter{

	/**
	 * Set once by the constructor; subclasses read or write this field on the object passed to
	 * toObj or frObj.
	 */
	Field field;
	
	//need to implement each of the toObject converters
	public abstract void toObj(Cursor cursor, int columnIndex, Object obj)throws IllegalArgumentException, IllegalAccessException, InstantiationException;
	//and the fromObject converters. 
	public abstract void frObj(ContentValues values, String contentKey, Object obj)throws IllegalArgumentException, IllegalAccessException, InstantiationException;
	
	//TConverter.get(f) returns the appropriate subclass depending on the Field type.
	public TConverter(Field f){
		this.field=f;
	}
	
	/**
	 * Tests the types in order and returns the first converter whose class the field's type
	 * accepts. A boxed Integer field or any unlisted type yields null, and an Object field matches
	 * Date first.
	 */
	public static TConverter get(Field f){
		
		return f.getType().isAssignableFrom(boolean.class)?new BooleanConverter(f):
				f.getType().isAssignableFrom(Date.class)? new DateConverter(f):
					f.getType().isAssignableFrom(double.class)? new DoubleConverter(f):
						f.getType().isAssignableFrom(float.class)? new FloatConverter(f):
							f.getType().isAssignableFrom(int.class)? new IntegerConverter(f):
								f.getType().isAssignableFrom(long.class)? new LongConverter(f):
									f.getType().isAssignableFrom(short.class)?new ShortConverter(f):
										f.getType().isAssignableFrom(String.class)? new StringConverter(f):
											null;	
		
	};
	

}
