/*
 * Shows one things-to-do item chosen by id. onCreate reads the id from the arguments that
 * newInstance builds, and onViewCreated opens the database and starts a loader whose background
 * query finds that id. onLoadFinished then fills the hero image, title, website link, HTML body
 * and a location that opens a map. The loaded item is kept in a field so click handlers and the
 * scroll listener can read it later. As the HeroScrollView scrolls, onScrollChanged raises the
 * alpha of the action bar background and title, and moves the hero image at half the scroll speed.
 */
package com.lorlavan;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.core.widget.HeroScrollView;
import com.lorlavan.models.ThingsToDoItem;
import com.mellalix.lime.babbq.DataLoader;

/**
 * Presents the details of a single things-to-do item.
 */

public class ThingsToDoItemDetailFragment extends BBQBaseFragment implements
        LoaderManager.LoaderCallbacks<ThingsToDoItem>, HeroScrollView.ScrollViewChangedListener {

    /**
     * Argument key written by newInstance and read by onCreate; its value is a long item id.
     */
    public static final String KEY_ThingsToDo_ITEM_ID = "ThingsToDoItemId";

    private View view;
    private ImageView mIvHeroImage;
    private TextView mLocation;
    private AQuery mViewAQuery;
    private HeroScrollView mScrollViewThingsToDo;
    private LinearLayout mThingsToDoheader;

    /**
     * -1 means no id was given. It stays -1 when there are no arguments or the key is absent, and
     * the loader then looks up -1.
     */
    private long mThingsToDoItemId = -1L;
    /**
     * Set only when a load returns a non-null item. Until then the title fade in onScrollChanged
     * is skipped.
     */
    private ThingsToDoItem mThingsToDoItem = null;

    private AppDb mAppDb;

    /**
     * The id travels in the arguments Bundle rather than a constructor, so the framework can
     * rebuild the fragment with the same id.
     */
    public static ThingsToDoItemDetailFragment newInstance(long itemId) {
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_ThingsToDo_ITEM_ID, itemId);
        ThingsToDoItemDetailFragment fragment = new ThingsToDoItemDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mThingsToDoItemId = args.getLong(KEY_ThingsToDo_ITEM_ID, -1L);
        }
    }


    @Override
    public String getFragmentTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_thingstodo_item_detail, container, false);

        if (v != null) {
            mViewAQuery = new AQuery(v);
            mIvHeroImage = (ImageView) v.findViewById(R.id.iv_hero_image);
            mThingsToDoheader = (LinearLayout) v.findViewById(R.id.thingstodo_block_titlewebsite);
            mScrollViewThingsToDo = (HeroScrollView) v.findViewById(R.id.scroll_view_thingstodo_item);
            // Registers this fragment so scrolls of the detail view reach onScrollChanged.
            mScrollViewThingsToDo.setScrollViewChangedListener(this);
            view = v;
        }

        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // mAppDb must be set before initLoader, because initLoader may call onCreateLoader at once
        // and that reads mAppDb.
        mAppDb = new AppDb(getActivity());
        // Loader id 0. If a loader with this id already exists, the LoaderManager reuses it rather
        // than calling onCreateLoader again.
        getLoaderManager().initLoader(0, new Bundle(), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            Toast.makeText(getActivity(), "Share article", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ThingsToDoItem> onCreateLoader(int id, Bundle args) {
        // DataLoader gets the table's content URI together with getResult. getResult finds the row
        // by the mThingsToDoItemId value read at load time.
        DataLoader<ThingsToDoItem> mLoader = new DataLoader<ThingsToDoItem>(getActivity(),
                mAppDb.thingstodoitems.getContentUri()) {
            @Override
            public ThingsToDoItem getResult() {
                return mAppDb.thingstodoitems.find(mThingsToDoItemId);
            }
        };
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<ThingsToDoItem> loader, ThingsToDoItem data) {
        // A null result, such as no row for the id, leaves every view as inflated.
        if (data != null) {
            mThingsToDoItem = data;

            if (data.imageUrl != null) {
                mViewAQuery.id(R.id.iv_hero_image).image(data.imageUrl);
            }
            mViewAQuery.id(R.id.thingstodo_item_title).text(data.title);

            // isEmpty treats null and "" alike, so either one hides the website row.
            if (!TextUtils.isEmpty(data.eventUrl)) {
                mViewAQuery.id(R.id.thingstodo_item_website).text("Tap to visit website").visible();

                mViewAQuery.id(R.id.thingstodo_item_website).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                        // Reads the field rather than data, so a tap uses the most recently loaded
                        // item.
                        launchBrowser.setData(Uri.parse(mThingsToDoItem.eventUrl));
                        startActivity(launchBrowser);
                    }
                });
            }
            else{
                mViewAQuery.id(R.id.thingstodo_item_website).gone();
            }
            
            if (!TextUtils.isEmpty(data.description)) {
                // The description is parsed as HTML, so its markup shows as styled text rather
                // than raw tags.
                mViewAQuery.id(R.id.thingstodo_item_body).text(Html.fromHtml(data.description));
            }

            if(!TextUtils.isEmpty(data.location)){
                mViewAQuery.id(R.id.thingstodo_item_location).text(data.location);
                mViewAQuery.id(R.id.thingstodo_item_location).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The location is encoded for the geo query, so "Main St #2" gives
                        // "geo:0,0?q=Main%20St%20%232".
                        String uri = "geo:0,0?q=" + Uri.encode(mThingsToDoItem.location);
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri)));
                    }
                });
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ThingsToDoItem> loader) {

    }


    /**
     * The action bar alpha follows scroll across the hero height minus the bar height. With a
     * 600px image and 100px bar, headerHeight is 500. A scrollY of 250 gives ratio 0.5 and alpha
     * 127. Negative scrolls clamp to 0, and scrolls past 500 clamp to 500, which gives 255.
     */
    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The host must be a ThingsToDoItemDetailActivity; any other host makes this cast throw
        // ClassCastException.
        ThingsToDoItemDetailActivity activity = (ThingsToDoItemDetailActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null && mIvHeroImage != null) {
                int headerHeight = mIvHeroImage.getHeight() - actionBar.getHeight();
                float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
                int newAlpha = (int) (ratio * 255);
                // A new drawable is built on each scroll event, colored babq_blue and then given
                // the computed alpha.
                ColorDrawable colorDrawable = new ColorDrawable(
                        getResources().getColor(R.color.babq_blue));
                colorDrawable.setAlpha(newAlpha);
                actionBar.setBackgroundDrawable(colorDrawable);

                // Set the action bar title alpha
                if (mThingsToDoItem != null) {
                    // Plain white with the same alpha as the background, so the title appears
                    // together with the bar.
                    int color = Color.argb(newAlpha, Color.red(Color.WHITE),
                            Color.green(Color.WHITE), Color.blue(Color.WHITE));
                    Spannable text = new SpannableString(mThingsToDoItem.title);
                    text.setSpan(new ForegroundColorSpan(color), 0, mThingsToDoItem.title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actionBar.setTitle(text);
                }

                // Parallax the hero image
                mIvHeroImage.setTranslationY(-scrollY / 2);
            }
        }
    }
}
