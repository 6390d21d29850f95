/*
 * The start command (README): starts the replacement conference server on 127.0.0.1, then launches
 * the app in Robolectric, its host, as Android does (the App and MainActivity from the manifest), does
 * the host's part for what the app asks at launch, and prints what the main screen shows.
 */
package com.lorlavan.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavan.MainActivity;
import com.lorlavan.R;
import com.lorlavan.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class Start {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(StubServer.PORT);
        Result result = JUnitCore.runClasses(Launch.class);
        server.stop();
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.runStartedServices();
            Host.runRequestedSync();

            System.out.println("== " + activity.getTitle());
            System.out.println("-- drawer:");
            print(activity.findViewById(R.id.menu_drawer), "   ");
            System.out.println("-- news:");
            ListView list = (ListView) activity.findViewById(R.id.lv_refreshable_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), "   ");
            }
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
