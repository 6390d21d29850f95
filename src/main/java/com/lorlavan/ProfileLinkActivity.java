/*
 * Links the signed-in profile to a badge, reading the badge ID from an NFC tag or from a scanned
 * QR code. onCreate picks the input: with NFC on it hides the QR button and sets up the NFC
 * reader, with NFC off it also sets up the reader and asks the person to turn it on, and with no
 * NFC it shows the QR button. onStart posts a delayed badge animation and onStop cancels it. A
 * badge ID from either source goes to LinkTask, which calls the API off the main thread and then
 * shows an error dialog or the success animation. Two flags saved in the instance state replay
 * both animations at zero duration after the activity is recreated.
 */
package com.lorlavan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.androidquery.AQuery;
import com.lorlavan.core.util.Constants;
import com.lorlavan.models.Profile;
import com.lorlavan.sync.SyncUtils;
import com.lorlavan.tasks.Api;
import com.lorlavan.util.MaterialDialogBuilder;
import com.lorlavan.util.NfcUriReaderUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

public class ProfileLinkActivity extends Activity {

  private Handler handler          = new Handler();
  /**
   * These times are in milliseconds, as given to Animation.setDuration and Handler.postDelayed.
   */
  private int badgeAnimationTime   = 500;
  private int badgeAnimationDelay  = 1000;
  private int successAnimationTime = 300;
  private NfcUriReaderUtil nfcUtil;
  private AQuery aQuery;
  private static final String KEY_BUNDLE_BADGE_ANIMATION_FINISHED = "badge_scanned";
  private static final String KEY_BUNDLE_PROFILE_LINKED = "badge_linked";
  /**
   * Set when the badge animation starts, not when it ends, so onStart does not post it again and a
   * saved state records it as done.
   */
  private boolean badgeAnimationFinished;
  /**
   * Set only after LinkTask gets a non-null profile; saved so a recreated activity shows the
   * linked state again.
   */
  private boolean isProfileLinked;
  private AppDb mAppDb;

  /**
   * Posted from onStart; any exception from the animation is printed instead of crashing the
   * activity.
   */
  private final Runnable animateBadgeMovement = new Runnable() {

    @Override
    public void run() {
      try {
        showBadgeAnimation(badgeAnimationTime);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_link);

    aQuery = new AQuery(this);
    mAppDb = new AppDb(this);

    aQuery.id(R.id.button).clicked(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    aQuery.id(R.id.button2).clicked(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    aQuery.id(R.id.qr_scan).clicked(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        IntentIntegrator integrator = new IntentIntegrator(ProfileLinkActivity.this);
        integrator.initiateScan();

      }
    });

    if (NfcUriReaderUtil.hasNfc(this)) {
      if (NfcUriReaderUtil.isNfcEnables(this)) {
        // The QR button is hidden only when tags can be read right away.
        aQuery.id(R.id.qr_scan).gone();
        nfcUtil = new NfcUriReaderUtil(this);
      } else {
        // Listening starts in onResume, once the person has turned NFC on from the dialog.
        nfcUtil = new NfcUriReaderUtil(this);
        showNfcDisabledDialog();
      }
    } else {
      // No NFC, show barcode alternative
      aQuery.id(R.id.qr_scan).visible();
    }

    // Replays the animations with a duration of 0, so the views jump straight to their end state
    // after rotation or process recreation.
    if (savedInstanceState != null) {
      if (savedInstanceState.getBoolean(KEY_BUNDLE_BADGE_ANIMATION_FINISHED, false)) {
        badgeAnimationFinished = true;
        showBadgeAnimation(0);
      }
      if (savedInstanceState.getBoolean(KEY_BUNDLE_PROFILE_LINKED, false)) {
        isProfileLinked = true;
        showSuccessAnimation(0);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (!badgeAnimationFinished) {
      // Runs badgeAnimationDelay (1000 ms) after start unless the badge animation already ran.
      // onStop cancels it, so a later onStart posts it again.
      handler.postDelayed(animateBadgeMovement, badgeAnimationDelay);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (nfcUtil != null) {
      // The reader is active only between onResume and onPause, so badge tags are taken only while
      // this activity is in the foreground. The scheme, host and path prefix given here limit
      // which tag URIs are accepted.
      nfcUtil.startNfcListening("http", "www.event-app.example", "/nfc/badge/");
    }
  }

  @Override
  protected void onPause() {
    if (nfcUtil != null) {
      nfcUtil.stopNfcListening();
    }
    super.onPause();
  }

  @Override
  protected void onStop() {
    // Drops a still-pending badge animation so it cannot run while stopped.
    handler.removeCallbacks(animateBadgeMovement);
    super.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(KEY_BUNDLE_BADGE_ANIMATION_FINISHED, badgeAnimationFinished);
    outState.putBoolean(KEY_BUNDLE_PROFILE_LINKED, isProfileLinked);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Tag intents arrive here; the badge ID handed to LinkTask is the last path segment of the URI
    // read from the tag.
    nfcUtil.handleNfcIntent(intent, new NfcUriReaderUtil.NfcReadCallbacks() {

      @Override
      public void dataRead(Uri uri) {
        new LinkTask().execute(uri.getLastPathSegment());
      }

    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    IntentResult scanResult = IntentIntegrator
        .parseActivityResult(requestCode, resultCode, intent);
    // A cancelled scan yields a result without contents
    if (scanResult != null && scanResult.getContents() != null) {
      // we have a result
      Uri uri = Uri.parse(scanResult.getContents());
      String host = uri.getHost();
      List<String> segments = uri.getPathSegments();
      // Example: a scanned path of /nfc/badge/ABC gives the segments nfc, badge, ABC, so get(1) is
      // badge and the ID is ABC. The size check keeps get(1) in range for shorter paths, and codes
      // for any other host are ignored.
      if ("www.event-app.example".equals(host) && segments.size() > 1
          && "badge".equals(segments.get(1))) {
        String badgeId = uri.getLastPathSegment();
        new LinkTask().execute(badgeId);
      }
    }
  }

  /**
   * Built from the shared generic_dialog layout; neither button does anything beyond closing it
   * unless the person chooses to enable NFC.
   */
  private void showNfcDisabledDialog() {
    View vEnableNfc = getLayoutInflater().inflate(R.layout.generic_dialog, null, false);
    AlertDialog.Builder builderEnableNfc = new AlertDialog.Builder(this);
    builderEnableNfc.setView(vEnableNfc);
    final AlertDialog dialog = builderEnableNfc.create();
    AQuery aQuery = new AQuery(vEnableNfc);

    aQuery.id(R.id.title).text("NFC disabled");
    aQuery.id(R.id.content).text("NFC is needed to link your badge.\nPlease enable it in your settings below.");
    aQuery.id(R.id.positive_button).text("ENABLE");
    aQuery.id(R.id.positive_button).clicked(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        dialog.dismiss();
        // nfcUtil already exists, so once the person returns from settings onResume starts
        // listening.
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
      }
    });

    aQuery.id(R.id.negative_button).clicked(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        dialog.dismiss();

      }
    });
    dialog.show();
  }



  /**
   * Kickoff the badge animation
   *
   * @param animationTime
   */
  private void showBadgeAnimation(int animationTime) {
    // The flag is set before the views are touched, so even a failed run is not repeated on the
    // next onStart.
    badgeAnimationFinished = true;
    View v = findViewById(R.id.image_container);
    // Resizes image_container from its current width to the profile_link_badge_together_width
    // dimension over the given time.
    Animation a = new BadgePhoneTogetherAnimation(v,
        (int) getResources().getDimension(R.dimen.profile_link_badge_together_width));
    a.setDuration(animationTime);
    v.startAnimation(a);
  }

  /**
   * Kickoff the success animation
   *
   * @param animationTime
   */
  private void showSuccessAnimation(int animationTime) {
    // Both the container background and the phone image must be TransitionDrawables, or these
    // casts throw. A time of 0 shows the end drawable at once.
    TransitionDrawable transitionDrawable = (TransitionDrawable) aQuery.id(R.id.container).getView()
        .getBackground();
    TransitionDrawable phoneTransitionDrawable = (TransitionDrawable) aQuery.id(R.id.phone)
        .getImageView().getDrawable();
    transitionDrawable.startTransition(animationTime);
    phoneTransitionDrawable.startTransition(animationTime);
    // Cross fade text
    crossFadeText(animationTime);

  }

  /**
   * Fades the success text in from alpha 0 while the normal text fades out. setListener(null)
   * clears any listener left on the view's reused ViewPropertyAnimator. Making the normal text
   * GONE at the end stops it from taking up layout space.
   */
  @SuppressLint("NewApi")
  private void crossFadeText(int animationTime) {
    // Cross fade text
    final View mNormalText = aQuery.id(R.id.normal_text).getView();
    final View mSuccessText = aQuery.id(R.id.success_text).getView();
    mSuccessText.setAlpha(0f);
    mSuccessText.setVisibility(View.VISIBLE);
    mSuccessText.animate().alpha(1f).setDuration(animationTime).setListener(null);
    mNormalText.animate().alpha(0f).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        mNormalText.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Animates a view's layout width rather than drawing a transform, so the surrounding layout
   * reflows on every frame.
   */
  public class BadgePhoneTogetherAnimation extends Animation {

    View view;
    final int targetWidth;
    final int startWidth;

    public BadgePhoneTogetherAnimation(View v, int targetWidth) {
      this.view = v;
      this.targetWidth = targetWidth;
      // The start width is read when the animation is built; a view that has not been laid out yet
      // reports 0.
      startWidth = v.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      // Linear blend between the two widths. Example: start 200, target 120 and interpolatedTime
      // 0.5 give 200 + (-80 × 0.5) = 160.
      int width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
      view.getLayoutParams().width = width;
      view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }

  /**
   * Runs the badge link request on a background thread and reports the result on the main thread;
   * a null result means failure.
   */
  public class LinkTask extends AsyncTask<String, Void, Profile> {

    @Override
    protected Profile doInBackground(String... params) {
      try {
        String badgeId = params[0];
        Profile profile = Api.current.linkBadge(Profile.current(ProfileLinkActivity.this),
            badgeId);
        // The returned profile becomes the current one before the null check, so a null return is
        // passed to setCurrent as well.
        Profile.setCurrent(ProfileLinkActivity.this, profile);
        if (profile != null) {
          mAppDb.profiles.add(profile);
          return profile;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Profile result) {
      if (result == null) {
        MaterialDialogBuilder builder = new MaterialDialogBuilder(ProfileLinkActivity.this);
        builder.setTitle("Badge Link Error");
        builder.setContent("There was an problem linking your badge. Please check your connection and try again. If the problem persists, inform the staff that the code is malfunctioning");
        builder.setPostiveButton("OK", new MaterialDialogBuilder.OnMaterialDialogItemClickListener() {

          @Override
          public void onClick(Dialog dialog) {
            dialog.dismiss();
          }
        });
        builder.create().show();
      } else {
        // The flag is set before the animation so a recreation after this point replays the linked
        // state.
        isProfileLinked = true;
        showSuccessAnimation(500);
        // Asks for a sync and broadcasts ACTION_PROFILE_LINKED so other components can react to
        // the new link.
        SyncUtils.RequestSync(ProfileLinkActivity.this, true);
        Intent intent = new Intent(Constants.ACTION_PROFILE_LINKED);
        sendBroadcast(intent);
      }
    }
  }
}
