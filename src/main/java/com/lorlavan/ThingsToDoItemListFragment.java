/*
 * Lists things-to-do items that are not marked deleted, most recently updated first. onViewCreated
 * styles the list, opens the database, sets the click handler and starts a loader. Each finished
 * load replaces the adapter with a new one over the returned list and calls onRefreshComplete. A
 * refresh asks SyncUtils for a sync flagged with things_todo_data. Tapping a row opens
 * ThingsToDoItemDetailActivity with that row's item id.
 */
package com.lorlavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseListFragment;
import com.lorlavan.models.ThingsToDoItem;
import com.lorlavan.sync.SyncUtils;
import com.mellalix.lime.DataAdapter;
import com.mellalix.lime.babbq.DataLoader;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Displays the list of things to do.
 */

public class ThingsToDoItemListFragment extends BBQBaseListFragment
        implements LoaderManager.LoaderCallbacks<List<ThingsToDoItem>> {

    /**
     * The pattern gives month/day/two-digit year, the literal word "at", then 12-hour time with an
     * AM/PM marker.
     */
    public static SimpleDateFormat NEWS_DATETIME_FORMATTER = new SimpleDateFormat(
            "M/d/yy 'at' h:mm a");

    private AppDb mAppDb;

    /**
     * Null until the first load finishes, so the click listener checks it first.
     */
    private ThingsToDoListAdapter mThingsToDoListAdapter;
    private LayoutInflater mInflater;

    @Override
    public String getFragmentTitle() {
        return "Things to do";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setDividerHeight and setPadding take raw pixels, not dp, so this spacing changes with
        // screen density.
        getListView().setBackground(getResources().getDrawable(R.drawable.things_to_do_divider));
        getListView().setDividerHeight(10);
        getListView().setPadding(20, 20, 20, 20);
        Activity activity = getActivity();
        // Set before initLoader at the end of this method, because onCreateLoader reads mAppDb.
        mAppDb = new AppDb(activity);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("ThingsToDo:","Empty activity");
        setEmptyLabel("Nothing To do\nSwipe down to refresh.");

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps that arrive before the first load finishes are ignored.
                if (mThingsToDoListAdapter != null) {
                    ThingsToDoItem item = mThingsToDoListAdapter.getItem(i);
                    startThingsToDoItemDetailActivity(item);
                }
            }
        });

        getLoaderManager().initLoader(0, new Bundle(), this);
    }

    @Override
    public Loader<List<ThingsToDoItem>> onCreateLoader(int id, Bundle args) {
        DataLoader<List<ThingsToDoItem>> loader = new DataLoader<List<ThingsToDoItem>>(
                getActivity(), mAppDb.thingstodoitems.getContentUri()) {
            @Override
            public List<ThingsToDoItem> getResult() {
                // Runs on each load and returns only rows whose deleted column is 0, ordered with
                // the newest updated value first.
                return mAppDb.thingstodoitems
                        .query()
                        .where("deleted = 0")
                        .orderBy("updated DESC")
                        .getList();
            }
        };
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<ThingsToDoItem>> loader, List<ThingsToDoItem> data) {
        // A new adapter is built on every load rather than updating the old one in place.
        mThingsToDoListAdapter = new ThingsToDoListAdapter(data);
        setAdapter(mThingsToDoListAdapter);
        onRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<List<ThingsToDoItem>> loader) {
        // Drops the adapter so the list stops holding the data the loader is releasing.
        setAdapter(null);
    }

    @Override
    protected void loadMoreItems() {

    }

    @Override
    protected void onRefreshStarted() {
        Activity activity = getActivity();
        if (activity != null) {
            Bundle extras = new Bundle();
            extras.putBoolean("things_todo_data", true);
            // The things_todo_data extra marks this sync as a request for things-to-do data. In
            // this class, the refresh indicator is ended only by onRefreshComplete in
            // onLoadFinished.
            SyncUtils.RequestSync(getActivity(), extras, true);
        }
    }

    private class ThingsToDoListAdapter extends DataAdapter<ThingsToDoItem> {

        private AQuery aQuery;

        public ThingsToDoListAdapter(List<ThingsToDoItem> data) {
            super(data);
            // One AQuery is shared by all rows; recycle in getView points it at the current row.
            aQuery = new AQuery(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ThingsToDoItem item) {
            // aQuery.inflate reuses convertView when it fits. recycle then scopes the following
            // id() calls to this row's views only.
            View vg = aQuery.inflate(convertView,
                    R.layout.thingstodo_list_view_header, parent);
            aQuery.recycle(vg);
            aQuery.id(R.id.thingstodo_header_title).text(item.title);
            // The two true flags let AQuery cache the image both in memory and on disk.
            aQuery.id(R.id.thingstodo_header_background).image(item.imageUrl, true, true);
            aQuery.id(R.id.thingstodo_header_latest).text(item.subTitle);
            return vg;
        }
    }

    private void startThingsToDoItemDetailActivity(ThingsToDoItem thingsToDoItem) {
        Intent intent = new Intent(getActivity(), ThingsToDoItemDetailActivity.class);
        // The detail activity must read the id under this exact key, which is not the
        // KEY_ThingsToDo_ITEM_ID string used for the fragment's arguments.
        intent.putExtra("thingToDoItemId", thingsToDoItem.id);
        // getActivity() is assumed non-null here, since row clicks come from a list that is
        // attached.
        getActivity().startActivity(intent);
    }
}
