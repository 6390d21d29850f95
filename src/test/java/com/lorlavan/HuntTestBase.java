package com.lorlavan;

import android.app.Dialog;

import com.lorlavan.models.Profile;
import com.lorlavan.start.Host;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * For the challenge hunt, connections and profile: a linked profile and the drawer's screens.
 */
public abstract class HuntTestBase extends ScreenTestBase {

    /** Alice's server profile stored and made current, as a badge link does, then the full sync. */
    protected Profile linkAlice() throws Exception {
        signInAs("B1001");
        Host.sync(null);
        return Profile.current;
    }

    /** MainActivity from its launch, then a tap on a drawer item once the drawer has closed. */
    protected MainActivity openFromDrawer(int navItem) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        navigate(activity, navItem);
        return activity;
    }

    /** Lets the main thread run until the condition holds, for at most ten rounds of Host.idle(). */
    protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 10 && !condition.call(); i++) {
            Host.idle();
        }
        return condition.call();
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }
}
