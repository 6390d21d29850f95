/*
 * Lists all speakers by last name, loaded from AppDb through a DataLoader built on the speakers
 * content URI. onViewCreated creates the database helper and the inflater, then starts loader 0.
 * Each load result replaces the adapter and ends the refresh state, and pull-to-refresh requests a
 * sync of slot, speaker and session data.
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

import com.lorlavan.core.fragment.BBQBaseListFragment;
import com.lorlavan.models.Speaker;
import com.lorlavan.sync.SyncUtils;
import com.mellalix.lime.DataAdapter;
import com.mellalix.lime.babbq.DataLoader;

import java.util.List;

/**
 * Fragment containing a list of {@link Speaker} items.
 *
 */
public class SpeakerListFragment extends BBQBaseListFragment implements
        LoaderManager.LoaderCallbacks<List<Speaker>> {

    /**
     * Set in onViewCreated and used by the adapter to inflate rows, so rows depend on the view
     * having been created.
     */
    private LayoutInflater mInflater;
    private AppDb mAppDb;

    @Override
    public String getFragmentTitle() {
        return "Speakers";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        mAppDb = new AppDb(activity);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loader id 0 is scoped to this fragment's own LoaderManager, so it does not clash with
        // other fragments that use 0.
        getLoaderManager().initLoader(0, new Bundle(), this);
    }

    @Override
    protected void loadMoreItems() {
    }

    @Override
    public Loader<List<Speaker>> onCreateLoader(int i, final Bundle bundle) {
        // The DataLoader receives the speakers content URI alongside the query; getResult reads
        // every speaker row with no filter or ordering.
        return new DataLoader<List<Speaker>>(getActivity(), mAppDb.speakers.getContentUri()) {
            @Override
            public List<Speaker> getResult() {
                List<Speaker> speakers = mAppDb.speakers.query().getList();
                return speakers;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Speaker>> listLoader, List<Speaker> speakers) {
        setAdapter(new SpeakersListAdapter(speakers));
        onRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<List<Speaker>> listLoader) {
        setAdapter(null);
    }

    @Override
    protected void onRefreshStarted() {
        final Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("slots_data", true);
            bundle.putBoolean("speaker_data", true);
            bundle.putBoolean("session_data", true);
            // Requests the same three data sets as the slot list, not only speakers.
            SyncUtils.RequestSync(getActivity(), bundle, true);
        }
    }

    private class SpeakersListAdapter extends DataAdapter<Speaker> {

        public SpeakersListAdapter(List<Speaker> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, Speaker item) {
            // A standard one-line row is inflated only when no view is recycled; a reused row just
            // gets new text.
            if (convertView == null) {
                convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            // Only the speaker's last name is shown.
            ViewHolder.getHolder(convertView).getTextView(android.R.id.text1).setText(item.lastName);

            return convertView;
        }
    }
}
