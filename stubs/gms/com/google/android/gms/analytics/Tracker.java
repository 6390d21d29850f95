/* Stand-in for Google Play services' analytics Tracker, not the real library: the app only holds it. */
package com.google.android.gms.analytics;

public class Tracker {
}
