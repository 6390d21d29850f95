package com.mellalix.lime;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Manages the reading of an object from a row of data in a cursor
 */
class ObjectReader<T extends DataEntity>{

	private ArrayList<FieldReader> fieldReaders = new ArrayList<FieldReader>();
	
	// whether or not any of the fields actually have data in the cursor
	private boolean isValid = false;
	
	// the type that we are building from the cursor
	private Class<T> type;
	
	public ObjectReader(String prefix, Cursor cursor, Class<T> type){
		this.type = type;
		
		ClassInfo info = Schema.getInfo(type);
		ObjectReader<?> childReader;
		FieldReader fr;
		String cname, newpfx;
		int index;
		for (FieldInfo field : info.getFields()){
			switch (field.getClassification()){
			case FieldInfo.CLASSIFICATION_BASIC:
				cname = prefix + field.getName();
				// getColumnIndex returns -1 when the column is absent. Such fields are skipped and
				// keep the values set at construction.
				index = cursor.getColumnIndex(cname); // precalculate index
				if (index != -1){
					// The reader is valid once at least one basic column is found.
					this.isValid = true;
					fr = new BasicFieldReader(field, index);
					this.fieldReaders.add(fr);
				}
				break;
			case FieldInfo.CLASSIFICATION_COMPLEX:
				// see if we have already created this sub-object up the stack by 
				// looking at the prefix ... if the prefixed name contains a class
				// that we are adding now, then we have already processed at least
				// one level of it up the stack. Prevents infinite recursion when
				// complex fields have relationships back to the parent
				if (!prefix.contains(field.getName())){ 
					// Child columns are looked up as prefix + field name + child field name. For
					// example, "owner" + "age" gives "ownerage", the form produced by
					// ClassInfo.getBasicFieldNames(alias).
					newpfx = prefix + field.getName();
					childReader = new ObjectReader<DataEntity>(newpfx, cursor, (Class<DataEntity>)field.getType());
					// if the child reader isn't valid, the data wasn't in the cursor
					// in which case we can skip this complex field
					if (childReader.isValid){
						fr = new ComplexFieldReader(field, childReader);
						this.fieldReaders.add(fr);
					}
				}
			case FieldInfo.CLASSIFICATION_COLLECTION:
			}
		}
	}
	public ObjectReader(Cursor cursor, Class<T> type){
		// Top-level columns are looked up with no prefix.
		this("", cursor, type);
	}
	
	/**
	 * Builds an object based on the current row of the cursor
	 * @param cursor
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public T read(Cursor cursor) throws
		InstantiationException,
		IllegalAccessException{
		
		// Returns null when no column matched, so callers must handle a null result.
		T item = null;
		if (this.isValid){
			// Needs an accessible no-argument constructor. Its failures propagate to the caller.
			item = this.type.newInstance();
			for (FieldReader fr : this.fieldReaders){
				fr.read(cursor, item);
			}
		}
		
		return item;
	}
	
	interface FieldReader{
		void read(Cursor cursor, Object instance)
				throws InstantiationException, IllegalAccessException;
	}
	
	class BasicFieldReader implements FieldReader{
		private FieldInfo info;
		private int columnIndex;
		public BasicFieldReader(FieldInfo info, int columnIndex){
			this.info = info;
			this.columnIndex = columnIndex;
		}
		
		public void read(Cursor cursor, Object instance){
			this.info.toObj(cursor, this.columnIndex, instance);
		}
	}
	
	class ComplexFieldReader implements FieldReader{
		private ObjectReader<?> reader;
		private FieldInfo info;
		
		public ComplexFieldReader(FieldInfo info, ObjectReader<?> reader){
			this.reader = reader;
			this.info = info;
		}
		
		public void read(Cursor cursor, Object instance)
				throws InstantiationException, IllegalAccessException{
			
			// The child reader was valid when added, so this always builds a new child from the
			// same cursor row.
			Object child = this.reader.read(cursor);
			this.info.getField().set(instance, child);
		}
	}
}
