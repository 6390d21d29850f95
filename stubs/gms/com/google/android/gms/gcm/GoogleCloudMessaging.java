/* Stand-in for Google Play services' GoogleCloudMessaging, not the real library: GCM message types and registration. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The "message_type" extra of a received message; a plain message has none and is MESSAGE_TYPE_MESSAGE.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * A registration id for this app and these senders, the same on every call.
     */
    public String register(String... senderIds) throws IOException {
        return UUID.nameUUIDFromBytes((mContext.getPackageName() + Arrays.toString(senderIds)).getBytes()).toString();
    }
}
