package com.lorlavan.core.util;

import android.content.Context;

/**
 * Helpers for screen resources.
 */
public class ResourceUtil {

    /**
     * Converts density-independent pixels to pixels for the screen of {@code context}, rounded to
     * the nearest pixel.
     */
    public static int convertToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
