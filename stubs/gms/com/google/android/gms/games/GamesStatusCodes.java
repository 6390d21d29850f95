/* Stand-in for Google Play services' GamesStatusCodes, not the real library. */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
