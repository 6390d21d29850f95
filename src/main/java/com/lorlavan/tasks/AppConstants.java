package com.lorlavan.tasks;

/**
 * AppConstants
 * <p/>
 * Common constants for the application
 */
public class AppConstants {

    /**
     * Key for an id carried as an Intent extra. It is namespaced by the app package.
     */
    public static final String EXTRA_ID = "com.lorlavan.EXTRAS.ID";
}
