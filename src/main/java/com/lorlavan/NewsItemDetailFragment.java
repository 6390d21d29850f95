/*
 * Shows one news item from the app database and fades the action bar in as the user scrolls.
 * newInstance puts the ID in the arguments and onCreate reads it back. onViewCreated creates the
 * database and starts a loader whose getResult looks that ID up. onLoadFinished fills the hero
 * image, title, time and HTML body, and keeps the item for sharing and for the bar title.
 * onScrollChanged turns scroll position into bar opacity and moves the hero image; it casts the
 * host to NewsItemDetailActivity, so no other activity can host this fragment.
 */
package com.lorlavan;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.core.widget.HeroScrollView;
import com.lorlavan.models.NewsItem;
import com.squareup.picasso.Picasso;
import com.mellalix.lime.babbq.DataLoader;

public class NewsItemDetailFragment extends BBQBaseFragment implements LoaderManager.LoaderCallbacks<NewsItem>,
        HeroScrollView.ScrollViewChangedListener{

    public static final String KEY_NEWS_ITEM_ID = "newsItemId";

    private AppDb mAppDb;

    private ImageView mIvHeroImage;

    private TextView mTvNewsTitle;
    private TextView mTvNewsTimestamp;
    private TextView mTvNewsBody;

    private LinearLayout mNewsLayout;

    private HeroScrollView mScrollViewNews;

    /**
     * -1 stays when the arguments lack the key, and find is then called with -1.
     */
    private long mNewsItemId = -1;
    /**
     * Stays null until a load succeeds; sharing and the title tint skip their work while it is
     * null.
     */
    private NewsItem mNewsItem = null;

    public static NewsItemDetailFragment newInstance(long newsItemId) {
        Bundle args = new Bundle();
        args.putLong(NewsItemDetailFragment.KEY_NEWS_ITEM_ID, newsItemId);
        NewsItemDetailFragment fragment = new NewsItemDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // tell the fragment that the options menu is to be shown when requested
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mNewsItemId = args.getLong(KEY_NEWS_ITEM_ID, -1);
        }
    }

    @Override
    public String getFragmentTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
// use layout inflater to inflate the layout
        View view = inflater.inflate(R.layout.fragment_news_item_detail, container, false);
        if (view == null) {
            return null;
        }
        mIvHeroImage = (ImageView) view.findViewById(R.id.iv_hero_image);
        mNewsLayout = (LinearLayout) view.findViewById(R.id.layout_news);
        mTvNewsTitle = (TextView) view.findViewById(R.id.news_item_title);
        mTvNewsTimestamp = (TextView) view.findViewById(R.id.news_item_time);
        mTvNewsBody = (TextView) view.findViewById(R.id.news_item_body);
        mScrollViewNews = (HeroScrollView) view.findViewById(R.id.scroll_view_news_item);
        // Without this listener the action bar would stay transparent and the hero image would
        // never shift.
        mScrollViewNews.setScrollViewChangedListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // instantiate the appDb
        mAppDb = new AppDb(getActivity());
        // mAppDb is created first because onCreateLoader reads mAppDb.newsitems; the empty bundle
        // and loader id 0 are not used by onCreateLoader.
        getLoaderManager().initLoader(0, new Bundle(), this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_item_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping share before the item has loaded does nothing. Either way the result comes from
        // the base class.
        if (item.getItemId() == R.id.menu_item_share) {
            // show the share dialog for news item
            if (mNewsItem != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_share_msg_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, mNewsItem.permaLink);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.lbl_share_news)));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<NewsItem> onCreateLoader(int id, Bundle args) {
        // The loader is built on the news items' content URI, and its result is a single row found
        // by mNewsItemId.
        return new DataLoader<NewsItem>(getActivity(), mAppDb.newsitems.getContentUri()) {
            @Override
            public NewsItem getResult() {
                return mAppDb.newsitems.find(mNewsItemId);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<NewsItem> newsItemLoader, NewsItem newsItem) {
        // A null result leaves the views as they were inflated and mNewsItem unchanged.
        if (newsItem != null) {
            mNewsItem = newsItem;
            Picasso.with(getActivity()).load(newsItem.imageUrl).into(mIvHeroImage);
            mTvNewsTitle.setText(newsItem.title);
            // Uses the list screen's formatter, so both screens show times in the same form.
            mTvNewsTimestamp.setText(NewsItemListFragment.NEWS_DATETIME_FORMATTER.format(newsItem.updated));
            mTvNewsBody.setText(Html.fromHtml(newsItem.body));
        }
    }

    @Override
    public void onLoaderReset(Loader<NewsItem> newsItemLoader) {

    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        NewsItemDetailActivity activity = (NewsItemDetailActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null && mIvHeroImage != null) {
                // Fade distance is the image height less the bar height. For example, a 600 px
                // image under a 100 px bar gives 500.
                final int newsImageHeight = mIvHeroImage.getHeight();
                final int actionBarHeight = actionBar.getHeight();
                final int headerHeight = newsImageHeight - actionBarHeight;
                // y is clamped to 0..headerHeight before dividing. With 500: y=250 gives 0.5,
                // y=-20 gives 0, and y=900 gives 1.
                float ratio = (float) Math.min(Math.max(y, 0), headerHeight) / headerHeight;
                // A ratio of 0.5 gives alpha 127 after truncation; 1 gives 255, a fully opaque
                // bar.
                int newAlpha = (int) (ratio * 255);
                ColorDrawable actionBarColorDrawable = new ColorDrawable(getResources().getColor(R.color.babq_blue));
                actionBarColorDrawable.setAlpha(newAlpha);
                actionBar.setBackgroundDrawable(actionBarColorDrawable);
                if (mNewsItem != null) {
                    // The title uses white at the same alpha, so it fades in together with the
                    // bar.
                    int newTextColor = Color.argb(newAlpha, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
                    Spannable titleColorSpannable = new SpannableString(mNewsItem.title);
                    titleColorSpannable.setSpan(new ForegroundColorSpan(newTextColor), 0, mNewsItem.title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actionBar.setTitle(titleColorSpannable);
                }
                // Integer division moves the image up by half the scroll, so y=250 shifts it by
                // -125 for a parallax effect.
                mIvHeroImage.setTranslationY(-y / 2);
            }
        }
    }
}
