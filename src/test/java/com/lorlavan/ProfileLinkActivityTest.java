/*
 * Checks that linking a badge to the signed-in profile works from a QR scan and from an NFC tag,
 * and that the badge then appears on the server, in the local database and on the current profile.
 * Before each test, signedIn stores profile 4 and makes it current. assertLinked waits for the
 * success text and then compares the badge id in all three places. The QR test also moves
 * MainActivity through the lifecycle Android would give it behind the link screen, and checks that
 * a sync is requested and that the profile screen shows after closing. The NFC test goes through
 * the enable-NFC dialog, then checks that a ticket path links nothing and that a failed server
 * call shows an error.
 */
package com.lorlavan;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lorlavan.accounts.AuthenticatorService;
import com.lorlavan.models.Profile;
import com.lorlavan.providers.DataProvider;
import com.lorlavan.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileLinkActivityTest extends AppTestBase {
    /**
     * Set in signedIn before each test and used by the assertions to reach the database and the
     * current profile.
     */
    private Application app;

    /** Profile 4 (no badge) is the signed-in profile, as after sign-in. */
    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        Profile profile = new Profile();
        profile.id = 4;
        new AppDb(app).profiles.add(profile);
        Profile.setCurrent(app, profile);
    }

    /** Lets the link task's network call and its result on the main thread finish. */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        // Bounded at 30 rounds, so a link that never completes ends the loop and the following
        // assertion fails instead of the test hanging.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Host.idle();
        }
    }

    private void assertLinked(final ProfileLinkActivity activity, String badge) throws Exception {
        idleUntil(() -> activity.findViewById(R.id.success_text).getVisibility() == View.VISIBLE);
        // Picks the server record whose Id is 4, the profile signedIn made current; if none
        // matches, onServer stays null and reading BadgeId throws.
        JsonObject onServer = null;
        for (JsonElement profile : server.data("profiles")) {
            if (profile.getAsJsonObject().get("Id").getAsLong() == 4) {
                onServer = profile.getAsJsonObject();
            }
        }
        assertEquals(badge, onServer.get("BadgeId").getAsString());
        assertEquals(badge, new AppDb(app).profiles.find(4).badgeId);
        assertEquals(badge, Profile.current(app).badgeId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_text).getVisibility());
    }

    @Test
    public void drawerLinkBadgeByQrScanLinksAndShowsProfile() throws Exception {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        Host.runStartedServices();
        // The request count is zeroed after startup, so the later check counts only the syncs
        // requested after linking.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(AuthenticatorService.GetAccount(), DataProvider.AUTHORITY);
        sync.syncRequests = 0;

        main.findViewById(R.id.nav_item_link_badge).performClick();
        // The drawer click starts the activity after a delay, so 300 ms of main-looper time are
        // run before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileLinkActivity.class.getName(), started.getComponent().getClassName());
        // As Android does: MainActivity pauses, and stays started only under a translucent or floating window.
        mainController.pause();
        ActivityController<ProfileLinkActivity> link = Robolectric.buildActivity(ProfileLinkActivity.class, started).setup();
        ProfileLinkActivity activity = link.get();
        TypedArray window = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        // MainActivity is stopped only when the link screen's theme is neither floating nor
        // translucent, that is, when it fully covers MainActivity.
        boolean covered = !window.getBoolean(0, false) && !window.getBoolean(1, false);
        window.recycle();
        if (covered) {
            mainController.stop();
        }

        Intent scan = new Intent().putExtra("SCAN_RESULT", "http://www.event-app.example/nfc/badge/B1004");
        // -1 is Activity.RESULT_OK, and the scan result travels in the SCAN_RESULT extra.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, -1, scan);

        assertLinked(activity, "B1004");
        Host.idle();
        // The extra idle lets work posted after the link run before the sync count is read.
        assertTrue(sync.syncRequests > 0);

        activity.findViewById(R.id.button2).performClick();
        assertTrue(activity.isFinishing());
        link.pause();
        // Mirrors the earlier stop: MainActivity is restarted only if it was stopped.
        if (covered) {
            mainController.restart();
        }
        mainController.resume();
        link.stop().destroy();
        Host.idle();
        // Once the link screen is gone, MainActivity is expected to show the profile screen.
        assertTrue(main.getCurrentFragment() instanceof ProfileFragment);
    }

    @Test
    public void nfcBadgeTagLinksAndFailureShowsError() throws Exception {
        // Declares the NFC feature so that a default adapter is available to shadow and to the
        // activity.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        ActivityController<ProfileLinkActivity> controller = Robolectric.buildActivity(ProfileLinkActivity.class).setup();
        // NFC off at the start: the person turns it on in the settings that the dialog opens, then comes back.
        Dialog enable = ShadowDialog.getLatestDialog();
        assertEquals("NFC disabled", ((TextView) enable.findViewById(R.id.title)).getText().toString());
        enable.findViewById(R.id.positive_button).performClick();
        controller.pause().stop();
        nfc.setEnabled(true);
        controller.restart().resume();
        // Once resumed with NFC on, the link screen is the activity the adapter was enabled for.
        assertEquals(controller.get(), nfc.getEnabledActivity());

        // These keys are the extras an NDEF tag technology carries: one read-only message with a
        // single URI record.
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createUri("http://www.event-app.example/nfc/badge/B1005")));
        ndef.putInt("ndefmaxlength", 1024);
        ndef.putInt("ndefcardstate", Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt("ndeftype", Ndef.TYPE_2);
        // The extras bundle pairs with the NDEF technology at the same index.
        Tag tag = Tag.createMockTag(new byte[] {1}, new int[] {6 /* TagTechnology.NDEF */}, new Bundle[] {ndef}, 0L);
        // Delivering ACTION_NDEF_DISCOVERED through newIntent hands the tag to the screen that is
        // already resumed.
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertLinked(controller.get(), "B1005");

        // A scanned code of another path is no badge: nothing is linked.
        controller.get().onActivityResult(IntentIntegrator.REQUEST_CODE, -1,
                new Intent().putExtra("SCAN_RESULT", "http://www.event-app.example/nfc/ticket/B1007"));
        // Lets the ignored scan's work finish before the server stops, so its effects cannot mix
        // with the failing call.
        Host.idle();
        // With the fake server stopped, the next link's network call fails.
        server.stop();
        controller.get().onActivityResult(IntentIntegrator.REQUEST_CODE, -1,
                new Intent().putExtra("SCAN_RESULT", "http://www.event-app.example/nfc/badge/B1006"));
        // Waits for any dialog other than the NFC one, so the dialog read next is the error
        // dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != enable);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Badge Link Error", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The failed link leaves the badge from the NFC tag on the current profile.
        assertEquals("B1005", Profile.current(app).badgeId);
    }
}
