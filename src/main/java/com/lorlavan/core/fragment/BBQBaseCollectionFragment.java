package com.lorlavan.core.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * General BBQBaseCollectionFragment class to provide infrastructure for collection based views such
 * as the BBQBaseListFragment and BBQBaseGridFragment
 */
public abstract class BBQBaseCollectionFragment<T extends AbsListView> extends BBQBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Items from the end of the adapter within which an idle scroll triggers loadMoreItems. With
     * 50 items, a first visible position of 40 or more loads more.
     */
    private static final int AUTO_LOAD_THRESHOLD = 10;
    private ListAdapter adapter;
    private T adapterView;


    private View mEmptyView = null;
    private View mLoadingView = null;
    private SwipeRefreshLayout mPullToRefreshLayout = null;

    /**
     * Last first-visible position reported by onScroll. It is read only when scrolling stops.
     */
    private int mFirstVisibleItem = 0;

    /**
     * Must run before setEmptyView, which uses the adapter view with no null check. A stored
     * adapter is not attached here, so call setAdapter afterwards.
     */
    protected void setAdapterView(T adapterView) {
        this.adapterView = adapterView;
        this.adapterView.setOnScrollListener(this);
    }

    /**
     * Sets the provided view as the centered view displayed on a loading event. The view is
     * automatically shown and hidden by BBQBaseCollectionFragment and its children.
     * @param loadingView The content to display while the ListView is loading
     */
    protected void setLoadingView(View loadingView){
        this.mLoadingView=loadingView;
    }

    /**
     * Sets the view to display when there are no items to show. The view is also set as the
     * empty view of the adapter view.
     * @param textView The view to display while there are no items.
     */
    protected void setEmptyView(View textView){
        this.mEmptyView = textView;
        // Throws NullPointerException if setAdapterView has not been called yet.
        adapterView.setEmptyView(mEmptyView);
    }

    /**
     * Sets the layout to use for pull-to-refresh functionality.
     * @param pullToRefreshLayout A SwipeRefreshLayout for use with pull-to-refresh.
     */
    protected void setPullToRefreshLayout(SwipeRefreshLayout pullToRefreshLayout){
        this.mPullToRefreshLayout = pullToRefreshLayout;
        this.mPullToRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * With no adapter view yet, the adapter is only stored and not shown until setAdapter is
     * called again.
     */
    protected void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if(adapterView != null) {
            adapterView.setAdapter(this.adapter);
        }
    }

    protected View getEmptyView() {
        return mEmptyView;
    }

    protected View getLoadingView() {
        return mLoadingView;
    }

    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if(adapterView != null) {
            adapterView.setOnItemClickListener(listener);
        }
    }

    /**
     * Sets the refresh color scheme for the pull-to-refresh progress drawable. see
     * {@link android.support.v4.widget.SwipeRefreshLayout#setColorSchemeResources(int...)}
     * @param colorRes1 Color resource id for color 1
     * @param colorRes2 Color resource id for color 2
     * @param colorRes3 Color resource id for color 3
     * @param colorRes4 Color resource id for color 4
     */
    protected void setRefreshColorScheme(int colorRes1, int colorRes2, int colorRes3,
                                          int colorRes4){
        // Requires setPullToRefreshLayout first, because there is no null check here.
        mPullToRefreshLayout.setColorSchemeResources(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    /**
     * Starts the pull to refresh action, and potentially any other ui action that should happen
     * on load.
     */
    protected void startRefreshing(){
        // The loading view appears only when nothing is listed yet: no adapter, or an empty one. A
        // refresh over existing items keeps them visible and shows only the pull indicator.
        if(mLoadingView !=null) {
            if(adapter != null) {
                if(adapter.getCount() == 0) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }else {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

        // The empty view is hidden while loading, and onRefreshComplete does not show it again.
        if(mEmptyView!= null){
            mEmptyView.setVisibility(View.GONE);
        }

        if(mPullToRefreshLayout != null){
            mPullToRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Children should make a call to this method after updating their ListView's adapter or
     * other data.
     */
    protected void onRefreshComplete(){

        if(mLoadingView != null){
            mLoadingView.setVisibility(View.GONE);
        }

        if(mPullToRefreshLayout != null){
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called when the fragment should hit the appropriate api calls to update the element(s).
     */
    protected abstract void onRefreshStarted();

    /**
     * Called to load more items. Typically called when scrolling down.
     */
    protected abstract void loadMoreItems();

    // update list
    @Override
    public void onRefresh(){
        onRefreshStarted();
    }

    // endless scrolling
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){
        switch(scrollState){
            case(AbsListView.OnScrollListener.SCROLL_STATE_IDLE):
                // The adapter must be set before the list can scroll, or this throws. With fewer
                // than 10 items the bound is negative, so every idle event loads more. This fires
                // on each stop inside the threshold, so loadMoreItems can be called again before
                // an earlier load finishes.
                if(mFirstVisibleItem >= (adapter.getCount() - AUTO_LOAD_THRESHOLD)){
                    loadMoreItems();
                }
                break;
        }
    }
    // endless scrolling
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount){
        // Only records the position, so the load check runs once per stop rather than on every
        // scroll frame.
        this.mFirstVisibleItem = firstVisibleItem;
    }
}
