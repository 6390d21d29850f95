/*
 * Shows the user's saved connections as an alphabetical list with letter section headers, and
 * opens a connection's profile on tap. A loader reads connections from the local database,
 * attaches each friend profile, and sorts them by first name. It hands the list to onLoadFinished,
 * which builds a new adapter each time. The adapter groups items by the upper-cased first letter
 * of the friend's first name, so it can tell which rows start and end a section. Pull-to-refresh
 * asks the sync layer to fetch connection data.
 */
package com.lorlavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseListFragment;
import com.lorlavan.models.Connection;
import com.lorlavan.models.Profile;
import com.lorlavan.sync.SyncUtils;
import com.mellalix.lime.DataAdapter;
import com.mellalix.lime.babbq.DataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionListFragment extends BBQBaseListFragment
    implements LoaderManager.LoaderCallbacks<List<Connection>>{


    /**
     * Created in onViewCreated and read by the loader, so the loader must not start before this is
     * set.
     */
    private AppDb mAppDb;
    /**
     * Replaced on every load finish; onScroll reads it, so it holds whichever list was loaded
     * last.
     */
    private ConnectionListAdapter adapter;
    private LayoutInflater mInflater;

    /**
     * Holds the first visible position from the last scroll callback so that work runs only when
     * it changes.
     */
    private int currentFirstVisibleItem;

    public static ConnectionListFragment newInstance() {
        ConnectionListFragment c = new ConnectionListFragment();
        return c;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();

        mAppDb = new AppDb(activity);
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        setEmptyLabel("Scan someone's badge\nto connect with them.");
        setListViewDivider(getResources().getDrawable(R.drawable.profile_activity_list_divider));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is cleared on loader reset, so a click then does nothing.
                if(adapterView.getAdapter() != null) {
                    Connection connection = (Connection)adapterView.getAdapter().getItem(i);
                    Intent intent = new Intent(getActivity(), ConnectionActivity.class);
                    // The target screen gets the friend's profile id, not the connection's own id.
                    intent.putExtra("profile_id", connection.friend.id);
                    startActivity(intent);
                }
            }
        });


        // Loader id 0 with an empty bundle; onCreateLoader ignores both arguments.
        getLoaderManager().initLoader(0, new Bundle(), this);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (currentFirstVisibleItem != firstVisibleItem) {
            currentFirstVisibleItem = firstVisibleItem;
            Connection connection = adapter.getItem(firstVisibleItem);

        }

    }

    @Override
    protected void onRefreshStarted() {
        Activity activity = this.getActivity();
        // The fragment may already be detached when refresh fires, and syncData needs a live
        // activity.
        if (activity != null) {
            syncData();
        }
    }

    @Override
    protected void loadMoreItems() {
        // nothing to do
    }

    @Override
    public String getFragmentTitle() {
        return "Connections";
    }


    @Override
    public Loader<List<Connection>> onCreateLoader(int i, Bundle bundle) {
        // The loader is bound to the connections table's content URI and builds its list in
        // getResult.
        return new DataLoader<List<Connection>>(getActivity(), mAppDb.connections.getContentUri()) {
            @Override
            public List<Connection> getResult() {
                List<Connection> connectionList;
                // On KitKat and below, the sort is done in SQL by joining profiles and ordering by
                // first name, ignoring case. Newer versions load plain rows and sort them in
                // memory by the friend's first name, also ignoring case.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    connectionList = mAppDb.connections.query()
                            .include("friends", mAppDb.profiles.getClassInfo(), "Connection.friendId", "id")
                            .orderBy("friends.firstName COLLATE NOCASE")
                            .getList();
                } else {
                    List<Connection> temp = mAppDb.connections.query().getList();
                    // The rows are copied into a new ArrayList so that the sort works on a list
                    // this code owns.
                    connectionList = new ArrayList<Connection>();
                    connectionList.addAll(temp);
                    Collections.sort(connectionList, new Comparator<Connection>() {
                        @Override
                        public int compare(final Connection lhs, final Connection rhs) {
                            return lhs.friend.firstName.compareToIgnoreCase(rhs.friend.firstName);
                        }
                    });
                }

                // Query all profiles, then attach each connection's friend profile
                mAppDb.profiles.query().getList();
                for(Connection connection : connectionList) {
                    // Each connection's friend field is replaced by the profile looked up by
                    // friendId.
                    connection.friend = mAppDb.profiles.find(connection.friendId);
                }



                return connectionList;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Connection>> listLoader, List<Connection> connections) {
        // A fresh adapter is built each time, so the section map always matches the current list.
        adapter = new ConnectionListAdapter(connections);
        setAdapter(adapter);
        // Ends the refresh indicator once the new data is shown.
        onRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<List<Connection>> listLoader) {
        setAdapter(null);
    }


    /**
     * Relies on the list arriving sorted by first name. Each section list then keeps adapter
     * order, so its first and last elements are the rows that start and end that letter.
     */
    private class ConnectionListAdapter extends DataAdapter<Connection> {
        private final AQuery aQuery = new AQuery(getActivity());
        private Map<Character, List<Connection>> sections =
                new HashMap<Character, List<Connection>>();

        public ConnectionListAdapter(List<Connection> data) {
            super(data);

            // For example, with friends "adam", "Amy" and "Bob", the map becomes A: [adam, Amy]
            // and B: [Bob].
            for(Connection connection : data) {
                Character key = getFirstCharOfName(connection.friend);
                if (!sections.containsKey(key)) {
                    sections.put(key,new ArrayList<Connection>());
                }
                sections.get(key).add(connection);
            }
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent, Connection item) {
            View view = aQuery.inflate(convertView, R.layout.connections_list_item, parent);
            aQuery.recycle(view);

            aQuery.id(R.id.name).text(item.friend.firstName + " " + item.friend.lastName);

            if (item.friend.photoUrl != null) {
                aQuery.id(R.id.image).image(item.friend.photoUrl);
            } else {
                aQuery.id(R.id.image).image(R.drawable.bg_profile_placeholder);
            }

            Character firstChar = getFirstCharOfName(item.friend);
            // Every section view is hidden first, because recycled rows may still show parts left
            // from an earlier position.
            aQuery.id(R.id.sub_header).text(firstChar.toString()).gone();
            aQuery.id(R.id.section_divider).gone();
            aQuery.id(R.id.section_header).gone();
            aQuery.id(R.id.section_footer).gone();
            // Continuing the example, "adam" shows the A header with no divider because it is at
            // position 0. "Bob" shows the B header and a divider because its position is 2.
            if (sections.get(firstChar).get(0).equals(item)){
                aQuery.id(R.id.sub_header).text(firstChar.toString()).visible();
                aQuery.id(R.id.section_header).visible();
                if (i != 0) {
                    aQuery.id(R.id.section_divider).visible();
                }

            }

            // The last item of a section gets the footer; "Amy" and "Bob" both do, and a
            // single-item section shows both header and footer.
            if (sections.get(firstChar).get(sections.get(firstChar).size()-1).equals(item)){
                aQuery.id(R.id.section_footer).visible();
            }

            return view;
        }

        private Character getFirstCharOfName(Profile item){

            // Upper-casing makes "adam" and "Amy" share the key 'A'.
            return item.firstName.toUpperCase().charAt(0);
        }
    }


    private void syncData() {
        Bundle bundle = new Bundle();
        // The flag in the bundle marks this sync request as one for connection data.
        bundle.putBoolean("connections_data", true);
        SyncUtils.RequestSync(getActivity(), bundle, true);
    }



}
