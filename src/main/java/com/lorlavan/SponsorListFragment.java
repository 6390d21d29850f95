/*
 * Lists sponsor logos loaded from AppDb through a DataLoader tied to the sponsors content URI,
 * with a sponsor-specific divider between rows. onViewCreated sets the divider, starts loader 0
 * and then calls startRefreshing straight away, so stored sponsors are shown while a refresh is
 * under way. Each load result replaces the adapter and ends the refresh, and onRefreshStarted
 * requests a sync of sponsor data only.
 */
package com.lorlavan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseListFragment;
import com.lorlavan.models.Sponsor;
import com.lorlavan.sync.SyncUtils;
import com.mellalix.lime.DataAdapter;
import com.mellalix.lime.babbq.DataLoader;

import java.util.List;

/**
 * Fragment containing a list of {@link com.lorlavan.models.Sponsor} items.
 *
 */
public class SponsorListFragment extends BBQBaseListFragment implements
        LoaderManager.LoaderCallbacks<List<Sponsor>> {

    private LayoutInflater mInflater;
    private AppDb mAppDb;

    @Override
    public String getFragmentTitle() {
        return "Sponsors";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Divider drawable and height both come from resources, replacing the list's default
        // divider.
        setListViewDivider(getResources().getDrawable(R.drawable.sponsor_divider));
        getListView().setDividerHeight((int) getResources().getDimension(R.dimen.sponsor_divider_height));
        final Activity activity = getActivity();

        mAppDb = new AppDb(activity);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getLoaderManager().initLoader(0, new Bundle(), this);

        // Refreshing begins as soon as the view exists, alongside the loader reading the sponsors
        // already stored.
        startRefreshing();
    }

    @Override
    protected void loadMoreItems() {
    }

    @Override
    public Loader<List<Sponsor>> onCreateLoader(int loaderId, final Bundle bundle) {
        // getResult reads every sponsor row with no filter or ordering; the content URI is handed
        // to the DataLoader with it.
        return new DataLoader<List<Sponsor>>(getActivity(), mAppDb.sponsors.getContentUri()) {
            @Override
            public List<Sponsor> getResult() {
                List<Sponsor> sponsors = mAppDb.sponsors.query().getList();
                return sponsors;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Sponsor>> listLoader, List<Sponsor> sponsors) {
        setAdapter(new SponsorListAdapter(sponsors));
        onRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<List<Sponsor>> listLoader) {
        setAdapter(null);
    }

    @Override
    protected void onRefreshStarted() {
        final Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            // Only sponsor data is requested, unlike the slot and speaker lists, which sync slots,
            // speakers and sessions.
            bundle.putBoolean("sponsor_data", true);
            SyncUtils.RequestSync(getActivity(), bundle, true);
        }
    }

    private class SponsorListAdapter extends DataAdapter<Sponsor> {

        /**
         * One AQuery per adapter, pointed at each row in turn by recycle in getView.
         */
        AQuery aQuery = new AQuery(getActivity());

        public SponsorListAdapter(List<Sponsor> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, Sponsor item) {
            View view = aQuery.inflate(convertView, R.layout.sponsors_list_view_item, parent);
            aQuery.recycle(view);
            ViewHolder.getHolder(view);

            // Loads the logo from its URL into the row's image, with AQuery's memory and file
            // caching both enabled.
            aQuery.id(R.id.tv_sponsor_logo).image(item.logoUrl, true, true);
            return view;
        }
    }
}
