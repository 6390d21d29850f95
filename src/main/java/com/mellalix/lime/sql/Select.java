package com.mellalix.lime.sql;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The text of a SELECT: columns, a table, its left joins, and a where and order given at the end
 */
public class Select {
	private String from;
	private ArrayList<String> columns = new ArrayList<String>();
	private StringBuilder joins = new StringBuilder();

	public void from(String table){
		this.from = table;
	}

	public void addColumns(String[] columns){
		Collections.addAll(this.columns, columns);
	}

	public void leftJoin(String table, String on){
		this.joins.append(" LEFT JOIN ").append(table).append(" ON ").append(on);
	}

	/**
	 * Gets the SQL text; a null where or orderBy is left out
	 */
	public String getSql(String where, String orderBy){
		StringBuilder sql = new StringBuilder("SELECT ").append(TextUtils.join(", ", this.columns))
				.append(" FROM ").append(this.from).append(this.joins);
		if (where != null)
			sql.append(" WHERE ").append(where);
		if (orderBy != null)
			sql.append(" ORDER BY ").append(orderBy);
		return sql.toString();
	}
}
