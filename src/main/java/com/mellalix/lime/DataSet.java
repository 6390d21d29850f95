package com.mellalix.lime;

import android.net.Uri;

import java.util.List;

/**
 * Manages the retrieval of, and query for, values of a particular type from the
 * database
 * 
 * @param <T>
 *            The type of objects stored in the set
 */
public class DataSet<T extends DataEntity> {
	private SqlDataStore store;
	private ClassInfo classInfo;
	
	/**
	 * Create a new DataSet of the specified type
	 * @param type
	 */
	public DataSet(SqlDataStore store, Class<T> type){
		this.store = store;
		this.classInfo = Schema.getInfo(type);
	}
	
	public ClassInfo getClassInfo(){
		return this.classInfo;
	}
	
	public Uri getContentUri(){
		return this.store.getContentUri(this.classInfo.getType());
	}
	
	/**
	 * Load an object by it's primary key. This will only check against the row id
	 * @param id
	 */
	public T find(long id){
		// Only the _rowid_ column is compared, bound as a string. Fields marked PrimaryKey are not
		// consulted.
		return this.query()
				.where(this.classInfo.getTableName() + "._rowid_=?", String.valueOf(id))
				.getSingle();
	}
	
	/**
	 * Create a query to search this set
	 */
	public Query<T> query(){
		// Each call returns a fresh Query, so conditions added to one query never affect another.
		return new Query<T>(this.store, this.classInfo);
	}
	
	/**
	 * Store a new object of this type
	 * @param item
	 */
	public long add(T item){
		return this.store.add(this.classInfo, item);
	}
	
	/**
	 * Store a collection of objects
	 * @param items
	 */
	public void add(List<T> items){
		this.store.add(classInfo, items);
	}
	
	/**
	 * Remove the supplied item from the set
	 * @param item
	 */
	public long remove(T item){
		return this.store.remove(classInfo, item);
	}
	
	/**
	 * Removes a collection of items from the set
	 * @param items
	 */
	public void remove(List<T> items){
		this.store.remove(this.classInfo, items);
	}
	
	/**
	 * Removes all objects in the data set from the database
	 */
	public void removeAll(){
		this.store.removeAll(classInfo);
	}
	
	public void notifyChange(){
		// Notifies on the store's content URI for this type, so observers of that type's URI are
		// told of changes.
		this.store.notifyChange(this.getContentUri());
	}
}
