package com.lorlavan.gcm;

import android.content.Context;

import com.lorlavan.models.Profile;
import com.lorlavan.tasks.Api;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers the device for GCM and sends the registration id to the server.
 */
public class GcmUtil {

    /**
     * Project number of the app's Google API project, the sender of its push messages.
     */
    private static final String SENDER_ID = "XXXXXXXXXXXX";

    private GoogleCloudMessaging mGcm;

    public GcmUtil(Context context) {
        mGcm = GoogleCloudMessaging.getInstance(context);
    }

    /**
     * Blocks on the network, so it runs off the main thread. The id is sent for the current
     * profile.
     */
    public void register(Context context) throws Exception {
        String registrationId = mGcm.register(SENDER_ID);
        Api.current.addGcmRegistration(registrationId, Profile.current(context));
    }
}
