package com.mellalix.lime;

import android.database.Cursor;

import com.mellalix.lime.sql.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * A query over the objects of one type
 *
 * @param <T>
 *            The type of objects returned
 */
public class Query<T extends DataEntity> {
	private SqlDataStore store;
	private ClassInfo classInfo;
	private Select select;
	private String where;
	private String[] values;
	private String orderBy;

	Query(SqlDataStore store, ClassInfo classInfo){
		this.store = store;
		this.classInfo = classInfo;
		this.select = SelectBuilder.build(classInfo);
	}

	/**
	 * Sets the where clause; each ? takes the next value
	 */
	public Query<T> where(String clause, String... values){
		this.where = clause;
		this.values = values;
		return this;
	}

	public Query<T> orderBy(String orderBy){
		this.orderBy = orderBy;
		return this;
	}

	/**
	 * Left joins the table of info under alias on parentKey = childKey; an unqualified childKey is
	 * taken from the alias
	 */
	public Query<T> include(String alias, ClassInfo info, String parentKey, String childKey){
		this.select.addColumns(info.getBasicFieldNames(alias));
		this.select.leftJoin(info.getTableName() + " AS " + alias,
				parentKey + "=" + (childKey.contains(".") ? childKey : alias + "." + childKey));
		return this;
	}

	public List<T> getList(){
		Cursor cursor = this.store.getReadableDatabase()
				.rawQuery(this.select.getSql(this.where, this.orderBy), this.values);
		try {
			ObjectReader<T> reader = this.classInfo.getReader(cursor);
			ArrayList<T> items = new ArrayList<T>();
			while (cursor.moveToNext())
				items.add(reader.read(cursor));
			return items;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Gets the first matching object, or null when no row matches
	 */
	public T getSingle(){
		List<T> items = this.getList();
		return items.isEmpty() ? null : items.get(0);
	}

	public T getSingleOrNull(){
		return this.getSingle();
	}
}
