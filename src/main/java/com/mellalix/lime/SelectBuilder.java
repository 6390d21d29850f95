/*
 * Builds a Select for a class from its basic columns, then left-joins each complex field annotated
 * OneToOne, aliasing the child table by the chain of field names and prefixing its columns with
 * that alias. Each table's own children are searched only the first time that table is joined,
 * which stops endless recursion on cyclic relations.
 */
package com.mellalix.lime;

import com.mellalix.lime.annotations.OneToOne;
import com.mellalix.lime.sql.Select;

import java.util.ArrayList;

class SelectBuilder{
	private Select select;
	private ArrayList<String> tables;
	
	public SelectBuilder(){
		this.select = new Select();
		this.tables = new ArrayList<String>();
	}
	
	public static Select build(ClassInfo info){
		SelectBuilder builder = new SelectBuilder();
		return builder.buildSelect(info);
	}
	
	public Select buildSelect(ClassInfo info){
		this.select.from(info.getTableName());
		this.select.addColumns(info.getBasicFieldNames());

		this.findChildren("", info);
		
		return this.select;
	}
	
	private void findChildren(String prefix, ClassInfo info){
		ClassInfo childInfo;
		OneToOne anno;
		String s;
		for (FieldInfo field : info.getFields()){
			if (field.getClassification() == FieldInfo.CLASSIFICATION_COMPLEX){
				if (field.isAnnotationPresent(OneToOne.class)){
					anno = field.getAnnotation(OneToOne.class);
					childInfo = Schema.getInfo(anno.child());

					// At top level the parent key is qualified by the root table, deeper by the
					// parent's alias.
					s = prefix == ""
							? info.getTableName() + "." + anno.parentKey()
							: prefix + "." + anno.parentKey();

					this.addChild(prefix + field.getName(), childInfo, s, anno.childKey());
				}
			}
		}
	}
	
	private void addChild(String prefix, ClassInfo child, String parentKey, String childKey){
		// ensure child is in select columns
		this.select.addColumns(child.getBasicFieldNames(prefix));

		String table = child.getTableName();
		// For example parent key "Order.cust", alias "cust" and child key "_rowid_" give
		// "Order.cust=cust._rowid_".
		String expression = parentKey + "=" + prefix + "." + childKey;

		this.select.leftJoin(table + " AS " + prefix, expression);

		// if this table hasn't been examined for children yet
		if (!this.tables.contains(table)){
			this.tables.add(table);
			// look for children of the newly-added table
			findChildren(prefix, child);
		}
	}
}
