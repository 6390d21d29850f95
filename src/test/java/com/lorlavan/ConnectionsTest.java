/*
 * Checks the connections list and ConnectionActivity. The first method puts a profile, connections
 * in both directions and two of Bruno's entries on the server, then links Alice. It reads the
 * list's letter sections, taps Bruno, and reads his header and activity stream. The second method
 * opens the screen from a badge URI, which must add a connection on the server and locally and
 * post a notification. It then opens an unknown badge, which must show a dialog. open waits for
 * either the stream or a dialog.
 */
package com.lorlavan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorlavan.models.Connection;
import com.lorlavan.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionsTest extends HuntTestBase {

    @Test
    public void connectionsInLetterSectionsOpenProfileWithServerStream() throws Exception {
        // Profile 5 is Bea; row 51 connects her with Alice.
        server.data("profiles").add(json("{Id: 5, FirstName: 'Bea', LastName: 'Bell', Updated: '2015-05-01T10:00:00'}"));
        server.data("connections").add(json("{Id: 50, SelfId: 1, FriendId: 3, Updated: '2015-05-29T10:00:00'}"));
        server.data("connections").add(json("{Id: 51, SelfId: 1, FriendId: 5, Updated: '2015-05-29T10:00:00'}"));
        // Here Alice (1) is the friend rather than the self, yet it still counts as her
        // connection, giving three rows with 50 and 51.
        server.data("connections").add(json("{Id: 52, SelfId: 2, FriendId: 1, Updated: '2015-05-29T12:00:00'}"));
        server.data("entries").add(json("{Id: 53, ProfileId: 2, ChallengeId: 10, Code: 'hello42', Correct: true, Updated: '2015-05-29T11:00:00'}"));
        // a correct entry of a challenge that the server no longer lists
        server.data("entries").add(json("{Id: 54, ProfileId: 2, ChallengeId: 99, Code: 'gone', Correct: true, Updated: '2015-05-28T11:00:00'}"));
        linkAlice();
        MainActivity activity = openFromDrawer(R.id.nav_item_connections);

        ListView list = (ListView) activity.findViewById(R.id.lv_refreshable_list);
        ListAdapter adapter = list.getAdapter();
        // Three rows, Bea Bell, Bruno Baker, Carmen Cole: ordered by first name, since by last
        // name Baker would come before Bell.
        assertEquals(3, adapter.getCount());
        View bea = adapter.getView(0, null, list);
        View bruno = adapter.getView(1, null, list);
        View carmen = adapter.getView(2, null, list);
        assertEquals("Bea Bell", text(bea, R.id.name));
        assertEquals("B", text(bea, R.id.sub_header));
        // Bea opens section B: a header, no divider because B is the first section, and no footer
        // because Bruno follows in B.
        assertTrue(shown(bea, R.id.section_header) && !shown(bea, R.id.section_divider) && !shown(bea, R.id.section_footer));
        assertEquals("Bruno Baker", text(bruno, R.id.name));
        // Bruno closes section B, so he has the footer but no header.
        assertTrue(!shown(bruno, R.id.section_header) && shown(bruno, R.id.section_footer));
        assertEquals("C", text(carmen, R.id.sub_header));
        // Carmen opens section C after B, so she also gets the divider, and as the last row of C
        // the footer.
        assertTrue(shown(carmen, R.id.section_header) && shown(carmen, R.id.section_divider) && shown(carmen, R.id.section_footer));

        list.performItemClick(bruno, 1, 1);
        // The intent started by the tap is reused to build ConnectionActivity, and open waits for
        // its stream to load.
        ConnectionActivity detail = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("Bruno Baker", text(detail, R.id.name));
        assertEquals("Designer", text(detail, R.id.job));
        ListView stream = (ListView) detail.findViewById(R.id.activity_list);
        // A header row and three stream rows, newest first.
        assertEquals(4, stream.getAdapter().getCount());
        View header = stream.getAdapter().getView(0, null, stream);
        assertEquals("10", text(header, R.id.bbq_score));
        // Bruno has one connection, row 52 with Alice.
        assertEquals("1", text(header, R.id.connection_count));
        View newest = stream.getAdapter().getView(1, null, stream);
        assertEquals("Connected with Alice Archer", text(newest, R.id.status));
        // Row 52 is updated at 12:00, later than both entries, so it is listed first.
        assertEquals("Friday at 12:00pm", text(newest, R.id.timestamp));
        assertEquals("Completed Say Hello", text(stream.getAdapter().getView(2, null, stream), R.id.status));
        // Entry 54 names challenge 99, which the server no longer lists, so the row falls back to
        // a generic text.
        assertEquals("Completed a challenge", text(stream.getAdapter().getView(3, null, stream), R.id.status));
    }

    @Test
    public void newBadgeAddsConnectionAndNotifiesUnknownBadgeIsNotLinked() throws Exception {
        linkAlice();
        Intent badge = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.event-app.example/nfc/badge/B1003"));
        Context app = RuntimeEnvironment.getApplication();
        // The package manager must route the badge URL to ConnectionActivity.
        assertEquals(ConnectionActivity.class.getName(), app.getPackageManager().resolveActivity(badge, 0).activityInfo.name);
        ConnectionActivity carmen = open(badge);

        assertEquals("Carmen Cole", text(carmen, R.id.name));
        // The new connection reaches the server with Alice (1) as self and Carmen (3) as friend.
        assertTrue(server.data("connections").toString().contains("\"SelfId\":1,\"FriendId\":3"));
        boolean stored = false;
        // It must also be in the local database, found by its friend id.
        for (Connection c : new AppDb(app).connections.query().getList()) {
            stored |= c.friendId == 3;
        }
        assertTrue(stored);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Made a connection", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Connected with Carmen Cole", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // A badge that no profile holds ends in the Badge not linked dialog instead of a
        // connection.
        open(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("http://www.event-app.example/nfc/badge/" + StubServer.UNKNOWN_BADGE)));
        assertEquals("Badge not linked", text(ShadowDialog.getLatestDialog(), R.id.title));
    }

    /** Opens the connection screen and waits for its stream, or for its dialog. */
    private static ConnectionActivity open(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), ConnectionActivity.class);
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
        // The result of idleUntil is ignored here; a screen that never settles fails the callers'
        // asserts instead.
        idleUntil(() -> !shown(activity.getWindow().getDecorView(), R.id.activity_progress) || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    private static boolean shown(View row, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static JsonElement json(String lenient) {
        // JsonParser.parseString accepts the unquoted keys and single-quoted strings used in the
        // server rows above.
        return JsonParser.parseString(lenient);
    }
}
