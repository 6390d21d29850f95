/*
 * Shows one challenge and lets the user enter it by a typed code, a QR scan or a code supplied at
 * creation, then reloads to show the outcome. Every entry path and the sticker factory work the
 * same way: they set stickerId and restart loader 0. The loader's getResult then either submits
 * that pending code to the API, syncs challenges and entries, adds leaderboard points and posts a
 * notification, or just looks up challengeId in the local database. onLoadFinished styles the view
 * as unlocked or reveals the entry control that matches the challenge's entry method. A null
 * result instead shows a dialog that finishes the activity.
 */
package com.lorlavan;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.androidquery.AQuery;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.models.Challenge;
import com.lorlavan.models.Entry;
import com.lorlavan.models.Profile;
import com.lorlavan.notifications.NotificationFactory;
import com.lorlavan.tasks.Api;
import com.lorlavan.tasks.ChallengeTask;
import com.lorlavan.tasks.EntryTask;
import com.lorlavan.util.MaterialDialogBuilder;
import com.lorlavan.util.NfcUriReaderUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mellalix.lime.babbq.DataLoader;

import java.util.List;

/**
 * Small detailed view about a specific challenge, including entry method.
 * Use the {@link #newInstance} factory methods to
 * create an instance of this fragment.
 */
public class ChallengeDetailViewFragment extends BBQBaseFragment implements LoaderManager.LoaderCallbacks<Challenge> {

    private static final String KEY_STICKER_ID = "sticker-id";
    private static final String KEY_CHALLENGE_ID = "challenge-id";
    public static final String KEY_CHALLENGE_ENTRY_CODE = "challengeEntryCode";

    /**
     * Compared against Challenge.entryMethod in onLoadFinished to choose which entry container
     * becomes visible.
     */
    private static final String CODE_ENTRY = "code";
    private static final String AUTO_ENTRY = "auto";
    private static final String SCAN_ENTRY = "scan";

    /**
     * Null when no arguments were set, and -1 when built with the sticker factory, because
     * onCreate then falls back to getLong's default.
     */
    private Long challengeId;
    /**
     * Pending code to submit: while non-null, the next load sends it to the API instead of reading
     * challengeId, and getResult clears it before the call.
     */
    private String stickerId;

    /**
     * Code from the id-based factory; if present and the challenge uses code entry, onLoadFinished
     * submits it without the user typing anything.
     */
    private String mPrepopulatedEntryCode;

    private AppDb mAppDb;
    private AQuery aQuery;

    /**
     * Opens an existing challenge by id; a non-empty challengeEntryCode is later submitted
     * automatically once the challenge is known to use code entry.
     */
    public static ChallengeDetailViewFragment newInstance(long challengeId, String challengeEntryCode) {
        ChallengeDetailViewFragment fragment = new ChallengeDetailViewFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_CHALLENGE_ID, challengeId);
        args.putString(KEY_CHALLENGE_ENTRY_CODE, challengeEntryCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts from a sticker code alone: the first load submits it, and the challenge shown is the
     * one the API's entry points to.
     */
    public static ChallengeDetailViewFragment newInstance(String stickerId) {
        ChallengeDetailViewFragment fragment = new ChallengeDetailViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STICKER_ID, stickerId);
        fragment.setArguments(args);
        return fragment;
    }

    public ChallengeDetailViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The -1 default applies when only a sticker id was passed, so the challenge lookup in
            // getResult is skipped in that case by the pending code.
            challengeId = getArguments().getLong(KEY_CHALLENGE_ID, -1);
            mPrepopulatedEntryCode = getArguments().getString(KEY_CHALLENGE_ENTRY_CODE, null);
            stickerId = getArguments().getString(KEY_STICKER_ID, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // AQuery is bound to this inflated view so every id lookup below searches this fragment's
        // layout.
        final View view = inflater.inflate(R.layout.fragment_challenge_detail, container, false);
        aQuery = new AQuery(view);
        aQuery.id(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        aQuery.id(R.id.share).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.festival.example/profile.html?ID=" + Profile.current(getActivity()).id;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out my challenge progress at BABBQ 5!");
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        aQuery.id(R.id.code_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored; otherwise the text becomes the pending code and
                // restarting the loader makes getResult submit it.
                String enteredCode = aQuery.id(R.id.challenge_detail_code_edit_text).getText().toString();
                if (!TextUtils.isEmpty(enteredCode)) {
                    stickerId = enteredCode;
                    getLoaderManager().restartLoader(0, new Bundle(), ChallengeDetailViewFragment.this);
                }
            }
        });

        aQuery.id(R.id.qr_scan).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do the qr scan
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                // The scanner's answer comes back through onActivityResult.
                integrator.initiateScan();
            }
        });

        aQuery.id(R.id.challenge_detail_code_edit_text).getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Hide the description while the soft keyboard takes up the screen
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root grows taller than this view when the soft keyboard shrinks it; e.g.
                // root 1920 and view 1100 give 820, above the 100-pixel threshold, so the
                // description is hidden.
                int heightDiff = view.getRootView().getHeight() - view.getHeight();
                if (heightDiff > 100) {
                    aQuery.id(R.id.challenge_detail_description).gone();
                } else {
                    aQuery.id(R.id.challenge_detail_description).visible();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must be set before initLoader, because onCreateLoader reads mAppDb.challenges for the
        // loader's content URI.
        mAppDb = new AppDb(getActivity());
        getLoaderManager().initLoader(0, new Bundle(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that did not come from the scanner; those, and scans with no
        // contents, go to the superclass.
        IntentResult scanResult =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
            // handle scan result
            final Uri parse = Uri.parse(scanResult.getContents());
            String scheme = parse.getHost();
            List<String> segments = parse.getPathSegments();

            // Compares the host and requires the second path segment to be "challenge"; a path
            // /a/challenge/XYZ gives segments [a, challenge, XYZ], so XYZ becomes the code.
            if("www.festival.example".equals(scheme) && segments.size() > 1 && "challenge".equals(segments.get(1))) {
                // Shown while the code is submitted; onLoadFinished hides it again when a
                // challenge arrives.
                aQuery.id(R.id.progress_overlay).visible();
                stickerId = parse.getLastPathSegment();
                getLoaderManager().restartLoader(0, new Bundle(), this);
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public String getFragmentTitle() {
        return "";
    }

    @Override
    public Loader<Challenge> onCreateLoader(int id, final Bundle args) {
        // The DataLoader is given the challenges content URI, and its getResult does the work for
        // every load, including restarts.
        return new DataLoader<Challenge>(getActivity(), mAppDb.challenges.getContentUri()) {
            @Override
            public Challenge getResult() {
                Challenge returnChallenge = null;
                if (stickerId != null) {
                    try {
                        // The pending code is copied and cleared first, so any later run of this
                        // loader falls back to looking up challengeId, even if the API call below
                        // throws.
                        String tempEntryCode = stickerId;
                        stickerId = null;
                        // The API reports whether the code was correct and which challenge it
                        // belongs to.
                        Entry entry = Api.current.addHuntEntryByCode(tempEntryCode, Profile.current(getActivity()));
                        if (entry.correct) {
                            // Both sync tasks run inside this load so the local database holds the
                            // updated challenge before it is looked up below.
                            ChallengeTask challengeTask = new ChallengeTask();
                            challengeTask.doWork(getActivity());
                            EntryTask entryTask = new EntryTask();
                            entryTask.doWork(getActivity());
                            try {
                                returnChallenge = mAppDb.challenges.find(entry.challengeId);
                                PlusSignInUtil.getInstance().addPointsToLeaderboard(returnChallenge.pointValue);
                                NotificationFactory.createChallengeNotification(getActivity(), returnChallenge.id);
                                // After a successful entry, later plain reloads show this
                                // challenge rather than the id from the arguments.
                                challengeId = returnChallenge.id;
                            } catch (Exception e) {
                                e.printStackTrace();
                                returnChallenge = null;
                            }
                        } else {
                            returnChallenge = null;
                        }
                    } catch (Exception e) {
                        // Any failure, from the network call or the sync, yields null, which
                        // onLoadFinished turns into the not-found dialog; a wrong code gives null
                        // the same way.
                        e.printStackTrace();
                        returnChallenge = null;
                    }
                } else {
                    // No pending code: show the stored challenge as it is.
                    returnChallenge = mAppDb.challenges.find(challengeId);
                }
                return returnChallenge;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Challenge> loader, Challenge challengeItem) {
        if (challengeItem != null) {
            aQuery.id(R.id.challenge_detail_title).text(challengeItem.title);
            aQuery.id(R.id.challenge_detail_description).text(challengeItem.description);

            // A completed challenge gets the unlocked styling, and all three entry containers are
            // hidden.
            if (challengeItem.completed) {
                aQuery.id(R.id.challenge_detail_status_icon).image(R.drawable.ic_challenge_unlocked);
                aQuery.id(R.id.challenge_detail_status_text).text(R.string.challenge_detail_unlocked).textColorId(R.color.challenge_detail_unlocked_text);
                aQuery.id(R.id.close).image(R.drawable.ic_ab_close);
                aQuery.id(R.id.challenge_detail_header).backgroundColorId(R.color.challenge_detail_unlocked_text);
                aQuery.id(R.id.challenge_detail_title).textColorId(R.color.white);
                aQuery.id(R.id.challenge_code_container).gone();
                aQuery.id(R.id.challenge_nfc_container).gone();
                aQuery.id(R.id.challenge_scan_container).gone();
            } else {
                if (CODE_ENTRY.equals(challengeItem.entryMethod)) {
                    aQuery.id(R.id.challenge_code_container).visible();
                    // A supplied code hides the text field and is submitted by restarting the
                    // loader, so the user never types it.
                    if (!TextUtils.isEmpty(mPrepopulatedEntryCode)) {
                        aQuery.id(R.id.challenge_detail_code_edit_text).gone();
                        stickerId = mPrepopulatedEntryCode;
                        getLoaderManager().restartLoader(0, new Bundle(), ChallengeDetailViewFragment.this);
                    }
                }
                if (AUTO_ENTRY.equals(challengeItem.entryMethod)) {
                    aQuery.id(R.id.challenge_automatic_container).visible();
                }
                if (SCAN_ENTRY.equals(challengeItem.entryMethod)) {
                    // The NFC container is shown only when the device has NFC and it is switched
                    // on; otherwise the QR scan container is the fallback.
                    if (NfcUriReaderUtil.hasNfc(getActivity())) {
                        if (NfcUriReaderUtil.isNfcEnables(getActivity())) {
                            aQuery.id(R.id.challenge_nfc_container).visible();
                        } else {
                            aQuery.id(R.id.challenge_scan_container).visible();
                        }
                    } else {
                        aQuery.id(R.id.challenge_scan_container).visible();
                    }
                }
            }
            // Turn off progress no matter what
            aQuery.id(R.id.progress_overlay).gone();
        } else {
            // Shown when the load returns null; dismissing it also finishes the activity.
            MaterialDialogBuilder builder = new MaterialDialogBuilder(getActivity());
            builder.setTitle("Challenge not found");
            builder.setContent("We couldn't find a challenge connected to this code. Please check your connection and try again. If the problem persists, inform the staff that the code is malfunctioning");
            builder.setPostiveButton("DISMISS", new MaterialDialogBuilder.OnMaterialDialogItemClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Challenge> loader) {

    }

    /**
     * Lets the host hand in a code; restarting the loader submits it on the next getResult.
     */
    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
        getLoaderManager().restartLoader(0, new Bundle(), this);
    }
}
