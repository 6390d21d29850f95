package com.lorlavan.core.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base ListFragment class to provide the basis for other fragments including auto-loading and
 * pull-to-refresh support
 */
public abstract class BBQBaseListFragment extends BBQBaseCollectionFragment<ListView> {

    private ListView mListView = null;
    private List<View> headers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout is fixed and must contain lv_refreshable_list, ptr_layout, tv_empty and
        // progress_loading.
        View view = inflater.inflate(R.layout.base_list_fragment, container, false);
        mListView = (ListView)view.findViewById(R.id.lv_refreshable_list);

        // Order matters. The adapter view must be set before the empty view, and the pull layout
        // before the color scheme, since neither later call checks for null.
        setAdapterView(mListView);
        setEmptyView(view.findViewById(R.id.tv_empty));
        setLoadingView(view.findViewById(R.id.progress_loading));
        setPullToRefreshLayout((SwipeRefreshLayout)view.findViewById(R.id.ptr_layout));
        setRefreshColorScheme(
                R.color.refresh_color_1,
                R.color.refresh_color_2,
                R.color.refresh_color_3,
                R.color.refresh_color_4
        );
        // Created only here. Before onCreateView, setListViewHeader finds mListView null and
        // returns without touching this list.
        headers = new ArrayList<>(1);
        return view;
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
     * @param textStyle The styling to apply to the empty text.
     */
    protected void setEmptyLabelAppearance(Context context, int textStyle){
        if(getEmptyView() != null && getEmptyView() instanceof TextView){
            ((TextView) getEmptyView()).setTextAppearance(context, textStyle);
        }
    }

    /**
     * Set the drawable to use as the list item divider
     * @param divider a Drawable to draw between list items
     */
    protected void setListViewDivider(Drawable divider){
        if(mListView != null){
            mListView.setDivider(divider);
        }
    }

    protected void setListViewHeader(View view) {
        if(mListView != null) {
            // At most one header is kept. The previous header is removed before the new one is
            // added, so repeated calls replace it rather than stack headers.
            if (headers.size() == 1) {
                mListView.removeHeaderView(headers.get(0));
                headers.remove(headers.get(0));
            }
            headers.add(view);
            mListView.addHeaderView(view);
        }
    }

    protected ListView getListView(){
        return mListView;
    }

}
