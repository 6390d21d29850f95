/*
 * An AsyncTaskLoader that caches the last value from getResult and reloads when content changes.
 * Change callbacks from mObserver are posted through a handler to the loader's thread, where
 * onContentChanged clears the cache and forces a new load. onStartLoading either delivers the
 * cached value or starts a load.
 */
package com.lorlavan.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;

import java.lang.ref.WeakReference;

public abstract class GenericTaskLoader<T> extends AsyncTaskLoader<T> {

    private MyHandler<T> handler = new MyHandler<T>(this);
    private T result;
    static class MyHandler<T> extends Handler {
        /**
         * Held weakly, so a queued message does not keep the loader alive.
         */
        WeakReference<GenericTaskLoader<T>> loaderRef;

        public MyHandler(GenericTaskLoader<T> loader) {
            loaderRef = new WeakReference<GenericTaskLoader<T>>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            GenericTaskLoader<T> loader = loaderRef.get();
            if (loader != null) {
                loader.onContentChanged();
            }
        }
    };
    protected final ContentObserver mObserver;

    public GenericTaskLoader(Context context) {
        super(context);
        mObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                handler.sendEmptyMessage(0);
            }
        };
    }

    @Override
    protected void onStartLoading() {
        // A null from getResult looks the same as "not yet loaded", so each start runs another
        // load.
        if(result!=null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stops change callbacks from reaching the loader after it is reset.
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void onContentChanged() {
        result = null;
        forceLoad();
    }

    @Override
    public T loadInBackground() {
        result = getResult();
        return result;
    }

    public abstract T getResult();
}
