package com.lorlavan.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to its listener, so a screen can move its hero
 * image and fade its action bar along with the scroll.
 */
public class HeroScrollView extends ScrollView {

    public interface ScrollViewChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollViewChangedListener mListener = null;

    public HeroScrollView(Context context) {
        super(context);
    }

    public HeroScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewChangedListener(ScrollViewChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
