package com.lorlavan.analytics;

/**
 * A series of trackers within the application.
 *
 */
public enum TrackerName {

	/**
	 * Tracker of the app.
	 */
	APP_TRACKER
}
