package com.lorlavan.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a header view. With a header, position 0 of the grid is the header and position
 * p > 0 is item p - 1 of the adapter given to setAdapter, so getItemAtPosition(p) returns that item.
 * The header fills the first cell of the grid.
 */
public class HeaderGridView extends GridView {

    private View mHeaderView = null;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the header view. Call it before setAdapter, which puts the header in front of the items.
     */
    public void addHeaderView(View v) {
        mHeaderView = v;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(mHeaderView != null && adapter != null
                ? new HeaderAdapter(mHeaderView, adapter) : adapter);
    }

    /**
     * Shows the header at position 0 and the wrapped adapter's items after it.
     */
    private static class HeaderAdapter implements ListAdapter {
        private final View mHeader;
        private final ListAdapter mAdapter;

        HeaderAdapter(View header, ListAdapter adapter) {
            mHeader = header;
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : mAdapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : mAdapter.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? mHeader : mAdapter.getView(position - 1, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            // The header is never recycled into an item cell.
            return position == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - 1);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return position == 0 || mAdapter.isEnabled(position - 1);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
