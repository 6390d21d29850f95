/*
 * A Picasso transformation that blurs each loaded bitmap through BlurUtil.fastblur, using the
 * given key for Picasso's cache. The context is held weakly; once it is collected, bitmaps pass
 * through unblurred.
 */
package com.lorlavan.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

public class BlurImageTransformation implements Transformation {

    private WeakReference<Context> mContext = null;
    private String mKey = null;

    public BlurImageTransformation(Context context, String key) {
        mContext = new WeakReference<Context>(context);
        mKey = key;
    }
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap b = null;
        Context context = mContext.get();
        if (context != null) {
            b = BlurUtil.fastblur(context, source, 8);
            if (b != null) {
                // Picasso's contract requires the source to be recycled when a different bitmap is
                // returned.
                source.recycle();
            }
        } else {
            b = source;
        }

        return b;
    }

    @Override
    public String key() {
       return  mKey;
    }
}
