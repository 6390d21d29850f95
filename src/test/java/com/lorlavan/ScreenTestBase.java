package com.lorlavan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorlavan.accounts.AuthenticatorService;
import com.lorlavan.models.Profile;
import com.lorlavan.providers.DataProvider;
import com.lorlavan.start.Host;
import com.lorlavan.tasks.Api;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Launches MainActivity as the app does, with the host's part, and picks drawer items. */
public abstract class ScreenTestBase extends AppTestBase {

    protected MainActivity launch() throws Exception {
        return launchController().get();
    }

    protected ActivityController<MainActivity> launchController() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.runStartedServices();
        Host.runRequestedSync();
        return controller;
    }

    /** Stores the server's profile of this badge and makes it current, as linking a badge does. */
    protected static void signInAs(String badgeId) throws Exception {
        Profile profile = Api.current.getProfile(badgeId);
        new AppDb(RuntimeEnvironment.getApplication()).profiles.add(profile);
        Profile.setCurrent(RuntimeEnvironment.getApplication(), profile);
    }

    /** Clicks the drawer item, then lets the delayed swap and the new screen's loader run. */
    protected static void navigate(MainActivity activity, int itemId) throws Exception {
        activity.findViewById(itemId).performClick();
        settle();
    }

    /** Lets 400 ms pass (delayed messages, image batches), then what they post run. */
    protected static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.idle();
    }

    /** The extras of the sync last requested for the app's account. */
    protected static Bundle requestedSyncExtras() {
        return ShadowContentResolver.getStatus(AuthenticatorService.GetAccount(), DataProvider.AUTHORITY).syncExtras;
    }

    /** Pulls the list down: calls the listener that the screen gave its SwipeRefreshLayout. */
    protected static Bundle pullToRefresh(Activity activity) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.ptr_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        return requestedSyncExtras();
    }

    /** Shows the fragment in a plain FragmentActivity and lets its loader deliver. */
    protected static FragmentActivity host(Fragment fragment) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        Host.idle();
        return activity;
    }

    protected static String text(Activity activity, int viewId) {
        return text(activity.getWindow().getDecorView(), viewId);
    }

    protected static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString().replace('\u202f', ' ');
    }

    protected static String text(ListAdapter adapter, int position, int viewId) {
        return text(adapter.getView(position, null, null), viewId);
    }
}
