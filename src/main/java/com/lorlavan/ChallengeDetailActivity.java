/*
 * Hosts the challenge detail fragment. It opens either with an item id and entry code in the
 * extras, or from a view or NFC intent whose URI ends in a sticker id. getInitialFragment picks
 * the matching fragment factory and keeps the fragment it creates. Later scanner results and NFC
 * taps are routed to that kept fragment.
 */
package com.lorlavan;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.lorlavan.core.activity.BBQBaseActivity;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.util.NfcUriReaderUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ChallengeDetailActivity extends BBQBaseActivity {

    public static final String KEY_CHALLENGE_ITEM_ID = "challengeItemId";
    public static final String KEY_CHALLENGE_ENTRY_CODE = "challengeEntryCode";

    /**
     * -1 marks "no item id" and is also the value used when the extra is missing.
     */
    private long mChallengeItemId = -1;
    private String mChallengeCode;
    private String mStickerId;
    private ChallengeDetailViewFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_detail;
    }

    @Override
    protected BBQBaseFragment getInitialFragment() {
        ChallengeDetailViewFragment fragment;
        // A sticker id from a URI takes precedence; otherwise the item id and code from the extras
        // are used.
        if (mStickerId == null) {
            fragment = ChallengeDetailViewFragment.newInstance(mChallengeItemId, mChallengeCode);
            // save
            this.fragment = fragment;
        } else {
            fragment = ChallengeDetailViewFragment.newInstance(mStickerId);
            // save
            this.fragment = fragment;
        }
        return fragment;
    }

    @Override
    protected boolean onUpNavigationClick() {
        onBackPressed();
        return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Handling of intents from activity launches and NFC
        Intent intent = getIntent();
        // The fields are filled before super.onCreate, so they are ready if the base class asks
        // getInitialFragment for the fragment during creation. For view and NFC intents, the URI's
        // last path segment becomes the sticker id.
        if (intent != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                Uri data = intent.getData();
                mStickerId = data.getLastPathSegment();
            } else {
                mChallengeItemId = intent.getLongExtra(KEY_CHALLENGE_ITEM_ID, -1);
                mChallengeCode = intent.getStringExtra(KEY_CHALLENGE_ENTRY_CODE);
            }
        }

		super.onCreate(savedInstanceState);

        hideActionBar();
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // parseActivityResult gives a result only for a barcode scanner request, so only those
        // results reach the kept fragment; all others go to the default handling.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // A tag touched while this activity is already open arrives here, and the sticker id read
        // from it is pushed into the existing fragment instead of creating a new one.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())){
            // Touching the device to the NFC sticker for Any Challenge
            final NfcUriReaderUtil nfcUtil = new NfcUriReaderUtil(this);
            nfcUtil.handleNfcIntent(intent, new NfcUriReaderUtil.NfcReadCallbacks() {
                @Override
                public void dataRead(Uri nfcData) {
                    String id = nfcData.getLastPathSegment();

                    if (fragment != null) {
                        fragment.setStickerId(id);
                    }
                }
            });
        }
    }
}
