package com.lorlavan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlavan.models.Profile;
import com.lorlavan.start.Host;
import com.lorlavan.tasks.Api;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the challenge hunt, connections and profile: a linked profile and the drawer's screens.
 */
public abstract class HuntTestBase extends AppTestBase {

    /** Alice's server profile stored and made current, as a badge link does, then the full sync. */
    protected Profile linkAlice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Profile alice = Api.current.getProfile("B1001");
        new AppDb(app).profiles.add(alice);
        Profile.setCurrent(app, alice);
        Host.sync(null);
        return alice;
    }

    /** MainActivity from its launch, then a tap on a drawer item once the drawer has closed. */
    protected MainActivity openFromDrawer(int navItem) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawer(activity, navItem);
        return activity;
    }

    protected static void tapDrawer(MainActivity activity, int navItem) throws Exception {
        activity.findViewById(navItem).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.idle();
    }

    /** Lets the main thread run until the condition holds, for at most ten rounds of Host.idle(). */
    protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 10 && !condition.call(); i++) {
            Host.idle();
        }
        return condition.call();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }
}
