/*
 * Shows news items from the local database as a list, most recently updated first, drawing the
 * first row as a large header with a background image and the rest as compact rows. onViewCreated
 * sets up the database, the inflater, the empty label and the click handler before it starts the
 * loader, because onCreateLoader reads mAppDb. Each finished load replaces the adapter and ends
 * the refresh indicator. A swipe-to-refresh asks for a sync carrying a news flag, and tapping a
 * row opens the detail screen for that item's id.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseListFragment;
import com.lorlavan.models.NewsItem;
import com.lorlavan.sync.SyncUtils;
import com.mellalix.lime.DataAdapter;
import com.mellalix.lime.babbq.DataLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsItemListFragment extends BBQBaseListFragment implements LoaderManager.LoaderCallbacks<List<NewsItem>> {
	private AppDb mAppDb;
	private LayoutInflater mInflater;
	/**
	 * Full month name, unpadded day and four-digit year; the adapter uses this one shared instance
	 * for both header and item rows.
	 */
	public static SimpleDateFormat NEWS_DATETIME_FORMATTER = new SimpleDateFormat("MMMM d, yyyy");
	/**
	 * Stays null until the first load finishes, which is why the click handler checks it before
	 * reading an item.
	 */
	private NewsListAdapter mNewsListAdapter;

	@Override
	public String getFragmentTitle() {
		return "News";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Activity activity = getActivity();

		// Must be assigned before initLoader below, since the loader's query dereferences mAppDb.
		mAppDb = new AppDb(activity);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setEmptyLabel("No news at the time\nSwipe down to refresh.");

		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A tap that arrives before any load has finished is ignored.
				if (mNewsListAdapter != null) {
					final NewsItem newsItem = mNewsListAdapter.getItem(position);
					startNewsItemDetailActivity(newsItem);
				}
			}
		});

		// Loader id 0 with an empty bundle; if a loader with this id already exists, LoaderManager
		// reuses it instead of calling onCreateLoader again.
		getLoaderManager().initLoader(0, new Bundle(), this);

	}

	@Override
	public Loader<List<NewsItem>> onCreateLoader(int loaderId, Bundle bundle) {
		return new DataLoader<List<NewsItem>>(getActivity(), mAppDb.newsitems.getContentUri()) {
			@Override
			public List<NewsItem> getResult() {
				// Leaves out rows flagged deleted and sorts by updated descending, so position 0,
				// which the adapter draws as the header, is the newest item.
				return mAppDb.newsitems.query().where("deleted = 0").orderBy("updated DESC").getList();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<NewsItem>> loader, List<NewsItem> newsItems) {
		// A new adapter is built for every result rather than updating the old one;
		// onRefreshComplete then stops the indicator a swipe started.
		mNewsListAdapter = new NewsListAdapter(newsItems);
		setAdapter(mNewsListAdapter);
		onRefreshComplete();
	}

	@Override
	public void onLoaderReset(Loader<List<NewsItem>> loader) {
		// Drops the adapter so the list no longer shows data from the reset loader.
		setAdapter(null);
	}

	@Override
	protected void loadMoreItems() {

	}

	@Override
	protected void onRefreshStarted() {
		Activity activity = getActivity();
		// The fragment may already be detached when the refresh fires, so no sync is requested
		// then.
		if (activity != null) {
			Log.d("SHIT", "Only syncing news!");
            Bundle bundle = new Bundle();
            // The extras bundle passed to the sync request carries news_data set to true.
            bundle.putBoolean("news_data", true);
			SyncUtils.RequestSync(getActivity(),bundle , true);
		}
	}

	private void startNewsItemDetailActivity(NewsItem newsItem) {
		Intent sessionsIntent = new Intent(getActivity(), NewsItemDetailActivity.class);
		// The detail activity must read the item under this same "newsItemId" key.
		sessionsIntent.putExtra("newsItemId", newsItem.id);
		getActivity().startActivity(sessionsIntent);
	}

	private class NewsListAdapter extends DataAdapter<NewsItem> {
		/**
		 * One AQuery serves every row; recycle in getView points it at the current row before the
		 * image load.
		 */
		private AQuery aQuery = new AQuery(getActivity());
		private final static int TYPE_SECTION_HEADER = 0;
		private final static int TYPE_ITEM = 1;

		public NewsListAdapter(List<NewsItem> items) {
			super(items);
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 is a header, so the list keeps two separate recycling pools,
			// matching the count of 2 below.
			return position == 0 ? TYPE_SECTION_HEADER : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent, NewsItem item) {
			int rowType = getItemViewType(position);
			boolean isSectionHeader = false;
			switch(rowType) {
				case TYPE_SECTION_HEADER:
					isSectionHeader = true;
					if (convertView == null || convertView.getId() != R.layout.news_list_view_header) {
						convertView = mInflater.inflate(R.layout.news_list_view_header, parent, false);
					}
					break;
				case TYPE_ITEM:
					if (convertView == null || convertView.getId() != R.layout.news_list_view_item) {
						convertView = mInflater.inflate(R.layout.news_list_view_item, parent, false);
					}
					isSectionHeader = false;
					break;
				default:
					break;
			}

			aQuery.recycle(convertView);
			if (isSectionHeader) {

				HeaderViewHolder vh;
				// Reuses the holder cached in the tag to skip findViewById; the instanceof check
				// also rejects a view tagged with the other holder type.
				if(convertView.getTag() instanceof  HeaderViewHolder){
					vh = (HeaderViewHolder)convertView.getTag();
				}
				else{
					 vh = new HeaderViewHolder();
					vh.headerTitle = (TextView)convertView.findViewById(R.id.news_header_title);
					vh.headerTimestamp = (TextView)convertView.findViewById(R.id.news_header_time);
					vh.headerBackground = (ImageView)convertView.findViewById(R.id.news_header_background);
                    convertView.setTag(vh);
				}

				vh.headerTitle.setText( item.title);
				vh.headerTimestamp.setText(NEWS_DATETIME_FORMATTER.format(item.updated));

				// Loads the header background from the item's URL, with AQuery's memory and file
				// caching both enabled.
				aQuery.id(vh.headerBackground).image(item.imageUrl,true,true);
			} else {
                ItemViewHolder vh;
                if(convertView.getTag() instanceof  ItemViewHolder){
                    vh = (ItemViewHolder)convertView.getTag();
                }
                else{
                    vh = new ItemViewHolder();
                    vh.itemTitle = (TextView)convertView.findViewById(R.id.news_item_title);
                    vh.itemTimestamp = (TextView)convertView.findViewById(R.id.news_item_time);
                    convertView.setTag(vh);
                }
                vh.itemTitle.setText(item.title);
                vh.itemTimestamp.setText(NEWS_DATETIME_FORMATTER.format(item.updated));
			}

			return convertView;
		}
	}


    /**
     * Cached child views for a header row, stored in the row's tag.
     */
    class HeaderViewHolder{
        TextView headerTitle;
        TextView headerTimestamp;
        ImageView headerBackground;
    }
    /**
     * Cached child views for an ordinary news row, stored in the row's tag.
     */
    class ItemViewHolder{
        TextView itemTimestamp;
        TextView itemTitle;
    }

}
