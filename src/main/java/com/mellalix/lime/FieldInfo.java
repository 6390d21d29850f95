package com.mellalix.lime;

import android.content.ContentValues;
import android.database.Cursor;

import com.mellalix.lime.annotations.Column;
import com.mellalix.lime.annotations.GeneratedValue;
import com.mellalix.lime.annotations.PrimaryKey;
import com.mellalix.lime.converters.TConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.Date;
import java.util.List;

/**
 * Encapsulates a single field and some additional meta about that field
 */
class FieldInfo{


	/**
	 * The value is of a basic type (int, float, string, etc) and has
	 * a direct mapping into a db column
	 */
	public static final int CLASSIFICATION_BASIC = 0;
	/**
	 * The value is related to the current object in a 1:1 relationship
	 */
	public static final int CLASSIFICATION_COMPLEX = 1;
	/**
	 * The value is related to the current object in a 1:* relationship
	 */
	public static final int CLASSIFICATION_COLLECTION = 2;
	
	// these are read-only so our class is immutable

	private Field field;
	public Field getField(){return this.field;}
	private TConverter converter;
	public TConverter getConverter(){return this.converter;}
	public Class<?> getType(){return this.field.getType();}
	
	private boolean isBasic;
	public boolean isBasic(){return this.isBasic;}
	private boolean isGenerated;
	public boolean isGenerated(){return this.isGenerated;}
	private boolean isRowId;
	public boolean isRowId(){return this.isRowId;}
	private String name;
	public String getName(){return this.name;}
	private boolean isPrimaryKey;
	public boolean isPrimaryKey(){return this.isPrimaryKey;}
	private int classification;
	public int getClassification(){return this.classification;}
	
	
	public boolean isAnnotationPresent(Class<? extends Annotation> annotationClass){
		return this.field.isAnnotationPresent(annotationClass);
	}
	
	public <T extends Annotation> T getAnnotation(Class<T> annotationClass){
		return this.field.getAnnotation(annotationClass);
	}
	
	/**
	 * Gets the value of this field on the supplied object
	 * @param instance
	 */
	public Object getValue(Object instance){
		try {
			return this.field.get(instance);
		} catch (Exception e) {
			// Reflection errors are rethrown unchecked, naming the field.
			throw new RuntimeException("Error accessing value of field " + this.field.getName(), e);
		}
	}
	
	FieldInfo(Field field){
		this.field = field;
		
		// isAssignableFrom also accepts supertypes: a field declared as Object or java.util.Date
		// counts as basic. Boxed types such as Integer do not count.
		this.isBasic = field.getType().isPrimitive()
				|| field.getType().isAssignableFrom(Date.class)
				|| field.getType().isAssignableFrom(String.class);
		
		// Matched on the Java field name, not the Column name.
		this.isRowId = field.getName().equals("_rowid_");
		// The row id is always treated as generated, even without the annotation.
		this.isGenerated = field.isAnnotationPresent(GeneratedValue.class) || this.isRowId;
		this.name = field.isAnnotationPresent(Column.class)
				? field.getAnnotation(Column.class).value()
				: field.getName();
		
		this.isPrimaryKey = field.isAnnotationPresent(PrimaryKey.class);
		
		// The converter may be null, in which case frObj and toObj do nothing for this field.
		this.converter = TConverter.get(field);
		
		if (this.isBasic){
			this.classification = CLASSIFICATION_BASIC;
		} else {
			// Only a field declared as List or a supertype is a collection. A field declared as
			// ArrayList falls through to complex.
			if (field.getType().isAssignableFrom(List.class)){
				this.classification = CLASSIFICATION_COLLECTION;
			} else {
				this.classification = CLASSIFICATION_COMPLEX;
			}
		}
	}
	
	public void frObj(ContentValues nvp, Object instance){
		if (this.converter != null){
			try {
				// The value is written under the column name, not the Java field name.
				this.converter.frObj(nvp, this.getName(), instance);
			} catch (Exception e) {
				throw new RuntimeException("could not read from object", e);
			}
		}
	}
	
	public void toObj(Cursor cursor, int index, Object instance){
		if (this.converter != null){
			try {
				this.converter.toObj(cursor, index, instance);
			} catch (Exception e) {
				throw new RuntimeException("could not write to object " + this.getName(), e);
			}
		}
	}
}
