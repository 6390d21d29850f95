/*
 * Declares a permission-name constant for GCM cloud-to-device messaging.
 */
package com.lorlavan;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
    }
}
