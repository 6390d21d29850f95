/*
 * A unit of background work that runs with an Android context and may throw.
 */
package com.lorlavan.tasks;

import android.content.Context;

public interface Task {
    void doWork(Context context) throws Exception;
}
