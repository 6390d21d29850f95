package com.mellalix.lime;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellalix.lime.annotations.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Encapsulates the reflection work for a class
 */
public class ClassInfo {
	private Class<?> type;
	private String tableName;
	private ArrayList<FieldInfo> fields;
	private ArrayList<FieldInfo> basicFields;
	private Hashtable<String, FieldInfo> byName;

	public Class<?> getType(){
		return this.type;
	}
	
	/**
	 * Gets the name of the table in the database that stores objects of this class
	 */
	public String getTableName(){
		return this.tableName;
	}

	/**
	 * Gets a list of all fields on the class
	 */
	public ArrayList<FieldInfo> getFields(){
		return this.fields;
	}
	
	public FieldInfo getFieldByName(String name){
		return this.byName.get(name);
	}
	
	/**
	 * Gets a list of all the basic fields on the class
	 */
	public ArrayList<FieldInfo> getBasicFields(){
		return this.basicFields;
	}
	
	/**
	 * Gets a fully qualified (Table.FieldName AS FieldName) list of field names
	 */
	public String[] getBasicFieldNames(){
		// For table Person with basic field age this yields "Person.age AS age", so the cursor
		// column names equal the FieldInfo names with no prefix.
		String[] names = new String[this.basicFields.size()];
		for (int i = 0; i<this.basicFields.size(); i++){	
			names[i] = new StringBuilder(this.tableName).append(".").append(this.basicFields.get(i).getName())
				.append(" AS ").append(this.basicFields.get(i).getName()).toString();
		}
		
		return names;
	}
	
	/**
	 * Gets a fully qualified (Alias.FieldName AS PrefixFieldName) list of
	 * field names where prefix is the specified alias.
	 */
	public String[] getBasicFieldNames(String alias){
		// With alias "owner" and field age this yields "owner.age AS ownerage". The alias is glued
		// on with no separator, matching the prefix + name lookup in ObjectReader. A null alias
		// becomes "null".
		String[] names = new String[this.basicFields.size()];
		for (int i = 0; i<this.basicFields.size(); i++){
			names[i] = new StringBuilder(String.valueOf(alias)).append(".").append(this.basicFields.get(i).getName())
					.append(" AS ").append(alias).append(this.basicFields.get(i).getName()).toString();
		}

		return names;
	}
	
	ClassInfo(Class<?> type){
		this.type = type;
		// The Table annotation wins; otherwise the simple class name is used as the table name.
		this.tableName = type.isAnnotationPresent(Table.class)
				? type.getAnnotation(Table.class).value()
				: type.getSimpleName();
		
		this.fields = new ArrayList<FieldInfo>();
		this.basicFields = new ArrayList<FieldInfo>();
		this.byName = new Hashtable<String, FieldInfo>();
		
		FieldInfo nfo;
		// getFields lists only public fields, inherited ones included, so DataEntity's _rowid_ is
		// always mapped. A later field with the same column name replaces the earlier one in
		// byName, but both stay in fields.
		for (Field field : type.getFields()){
			if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue; // columns are instance fields only
			nfo = new FieldInfo(field);
			this.fields.add(nfo);
			if (nfo.isBasic())
				this.basicFields.add(nfo);
			
			this.byName.put(nfo.getName(), nfo);
		}
	}
	
	public <T extends DataEntity> ObjectReader<T> getReader(Cursor cursor){
		return new ObjectReader<T>(cursor, (Class<T>)this.getType());
	}
	
	public <T extends DataEntity> ObjectReader<T> getReader(SQLiteDatabase db, Cursor cursor){
		ObjectReader<T> reader = new ObjectReader<T>(cursor, (Class<T>)this.getType());
		return reader;
	}
}
