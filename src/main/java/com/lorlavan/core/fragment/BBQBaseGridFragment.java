package com.lorlavan.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavan.R;
import com.lorlavan.core.widget.HeaderGridView;

/**
 * General BBQBaseGridFragment class to provide auto-loading and pull-to-refresh support
 */
public abstract class BBQBaseGridFragment extends BBQBaseCollectionFragment<HeaderGridView> {

    private HeaderGridView gridView;
    /**
     * Also handed to the parent, so startRefreshing and onRefreshComplete toggle this spinner.
     */
    private SwipeRefreshLayout mPullToRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {

        // Overridden layouts must still provide gv_refreshable_list, ptr_layout, tv_empty and
        // progress_loading with these view types, or the casts and calls below fail.
        View view = inflater.inflate(getLayoutId(), container, false);

        gridView = (HeaderGridView) view.findViewById(R.id.gv_refreshable_list);
        mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        setPullToRefreshLayout(mPullToRefreshLayout);
        // Must come before setEmptyView, which needs the adapter view.
        setAdapterView(gridView);
        setEmptyView(view.findViewById(R.id.tv_empty));
        setLoadingView(view.findViewById(R.id.progress_loading));
        mPullToRefreshLayout.setColorSchemeResources(R.color.refresh_color_1,
            R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
        return view;
    }

    protected HeaderGridView getGridView() {
        return gridView;
    }

    protected void setNumberOfColumns(int numberOfColumns) {
        // Valid only after onCreateView; before that gridView is null.
        gridView.setNumColumns(numberOfColumns);
    }

    /**
     * Sets the given string to the empty view and appears if the empty view is appearing.
     * @param emptyLabel The text to display if there are no elements. If this fragment is showing
     * its empty view, this label will show.
     */
    protected void setEmptyLabel(String emptyLabel){
        // Does nothing unless the empty view is a TextView.
        if(getEmptyView() != null && getEmptyView() instanceof TextView){
            ((TextView) getEmptyView()).setText(emptyLabel);
        }
    }

    /**
     * Sets {@link android.widget.TextView#setTextAppearance(android.content.Context, int)} for the
     * Empty View. Should be a TextView.
     * @param context context to pass to TextView.setTextAppearance()
     * @param resid The styling to apply to the empty text.
     */
    protected void setEmptyLabelAppearance(Context context, int resid){
        if(getEmptyView() != null && getEmptyView() instanceof TextView){
            ((TextView) getEmptyView()).setTextAppearance(context, resid);
        }
    }

    /**
     * Enable/disables swipe-to-refresh
     * @param swipeToRefreshEnabled if swipe-to-refresh should be enabled
     */
    protected void setSwipeToRefreshEnabled(boolean swipeToRefreshEnabled){
        // Throws if called before onCreateView, while the layout field is still null.
        mPullToRefreshLayout.setEnabled(swipeToRefreshEnabled);
    }

    /**
     * @return the resource id for your layout
     */
    protected int getLayoutId() {
        return R.layout.base_grid_fragment;
    }
}
