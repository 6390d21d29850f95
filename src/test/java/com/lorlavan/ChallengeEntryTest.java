/*
 * Checks how ChallengeDetailActivity takes a code: as an extra with the challenge id, as a QR scan
 * result, or from a sticker or NFC URI that ends with the code. Each method links Alice first. It
 * builds the activity from an explicit intent and waits for the status text to read Unlocked, or
 * for a dialog. It then looks at the server's entries, the local AppDb and the posted
 * notifications. A wrong code or an unknown challenge id ends in the Challenge not found dialog.
 */
package com.lorlavan;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonElement;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lorlavan.accounts.PlusSignInUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.lorlavan.ChallengeDetailActivity.KEY_CHALLENGE_ENTRY_CODE;
import static com.lorlavan.ChallengeDetailActivity.KEY_CHALLENGE_ITEM_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChallengeEntryTest extends HuntTestBase {

    @Test
    public void rightCodeCompletesChallengeAddsPointsAndNotifies() throws Exception {
        linkAlice();
        // A known score of 10 makes the leaderboard score submitted on completion show what the
        // completion added.
        PlusSignInUtil.getInstance().setLeaderboardScore(10);
        Activity activity = open(new Intent().putExtra(KEY_CHALLENGE_ITEM_ID, 93L).putExtra(KEY_CHALLENGE_ENTRY_CODE, "dategg"));

        assertTrue(unlocked(activity));
        assertTrue(correctOnServer(93));
        assertTrue(new AppDb(activity).challenges.find(93).completed);
        // The one submitted score is 60 in place of the 10 set before, so completing challenge 93
        // added 50.
        assertEquals("[60]", GoogleApiClient.sScores.values().toString());
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Challenge completed", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Completed The One and Only ERD", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void qrScanAndStickerUrisSubmitTheirCodes() throws Exception {
        linkAlice();
        ChallengeDetailActivity scan = open(new Intent().putExtra(KEY_CHALLENGE_ITEM_ID, 11L));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.challenge_scan_container).getVisibility());
        // Delivers a scan as the ZXing integrator would, under its request code with the decoded
        // text in SCAN_RESULT; the code stk11 at the end of the URL completes challenge 11.
        scan.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://www.festival.example/hunt/challenge/stk11"));
        assertTrue(unlocked(scan));
        assertTrue(correctOnServer(11));

        Intent sticker = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.festival.example/hunt/challenge/auto12"));
        // The package manager must route the sticker URL to ChallengeDetailActivity, though open
        // then sets the class explicitly anyway.
        assertEquals(ChallengeDetailActivity.class.getName(),
                scan.getPackageManager().resolveActivity(sticker, 0).activityInfo.name);
        // No challenge id extra here: the code auto12 in the URI alone completes challenge 12.
        assertTrue(unlocked(open(sticker)));
        assertTrue(correctOnServer(12));
        // An NFC intent with the same URL form and dategg completes challenge 93, as the code
        // given in the extra did.
        assertTrue(unlocked(open(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("http://www.festival.example/hunt/challenge/dategg")))));
        assertTrue(correctOnServer(93));
    }

    @Test
    public void wrongCodeOrUnknownChallengeShowsNotFound() throws Exception {
        linkAlice();
        Activity typed = open(new Intent().putExtra(KEY_CHALLENGE_ITEM_ID, 93L));
        ((EditText) typed.findViewById(R.id.challenge_detail_code_edit_text)).setText("nope");
        typed.findViewById(R.id.code_submit).performClick();
        // The dialog appears only after the submission has an answer, so the main thread is idled
        // until exactly one is shown.
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().size() == 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Challenge not found", text(dialog, R.id.title));
        assertFalse(new AppDb(typed).challenges.find(93).completed);
        // Confirming the dialog finishes the screen.
        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(typed.isFinishing());

        open(new Intent().putExtra(KEY_CHALLENGE_ITEM_ID, 999L));
        // ShadowDialog keeps every dialog shown during the method, so the count is now 2; the
        // second comes from id 999, which matches no challenge.
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2));
        assertEquals("Challenge not found", text(ShadowDialog.getLatestDialog(), R.id.title));
    }

    private static ChallengeDetailActivity open(Intent intent) {
        // The explicit class makes the VIEW and NDEF intents start this activity directly rather
        // than being resolved.
        intent.setClass(RuntimeEnvironment.getApplication(), ChallengeDetailActivity.class);
        return Robolectric.buildActivity(ChallengeDetailActivity.class, intent).setup().get();
    }

    private static boolean unlocked(Activity activity) throws Exception {
        // False means the status did not read Unlocked within the ten rounds of idleUntil.
        return idleUntil(() -> "Unlocked".equals(text(activity, R.id.challenge_detail_status_text)));
    }

    private boolean correctOnServer(long challengeId) {
        // An entry counts only when the challenge id matches and Correct is true; a wrong try for
        // the same challenge is skipped, and no match returns false.
        for (JsonElement e : server.data("entries")) {
            if (e.getAsJsonObject().get("ChallengeId").getAsLong() == challengeId && e.getAsJsonObject().get("Correct").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
