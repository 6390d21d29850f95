/*
 * Backs a BaseAdapter with a caller's list. The count and items come from the list, each id equals
 * its position, and getView fetches the item before the subclass builds its view.
 */
package com.mellalix.lime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of objects; subclasses build the view of each item
 */
public abstract class DataAdapter<T> extends BaseAdapter {
	private List<T> items;

	public DataAdapter(List<T> items){
		// The list is held, not copied, so changes to it show on the next getCount.
		this.items = items;
	}

	@Override
	public int getCount(){
		return this.items.size();
	}

	@Override
	public T getItem(int position){
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		return this.getView(position, convertView, parent, this.getItem(position));
	}

	public abstract View getView(int position, View convertView, ViewGroup parent, T item);
}
