package com.mellalix.lime.babbq;

import android.content.Context;
import android.net.Uri;

import com.lorlavan.util.GenericTaskLoader;

/**
 * A loader that loads again when its content URI is notified
 */
public abstract class DataLoader<T> extends GenericTaskLoader<T> {

	public DataLoader(Context context, Uri uri){
		super(context);
		// GenericTaskLoader unregisters this observer from the same resolver on reset.
		getContext().getContentResolver().registerContentObserver(uri, true, mObserver);
	}
}
