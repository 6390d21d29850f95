/*
 * Checks Api.current against the server's wire format in both directions. Reading sessions, slots,
 * news, connections and profiles must map the server's field names and dates onto the model
 * fields. Writing feedback, a new profile and hunt entries must send names, a date and awkward
 * text that come back unchanged. wire is the one date pattern used for both expected reads and
 * expected writes.
 */
package com.lorlavan.tasks;

import com.google.android.gms.plus.model.people.Person;
import com.google.gson.JsonObject;
import com.lorlavan.AppTestBase;
import com.lorlavan.models.Connection;
import com.lorlavan.models.Entry;
import com.lorlavan.models.Feedback;
import com.lorlavan.models.Profile;
import com.lorlavan.models.Session;
import com.lorlavan.models.Slot;
import com.lorlavan.stubserver.StubServer;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApiProdTest extends AppTestBase {
    /**
     * Locale.US keeps the digits and pattern independent of the machine's locale; no zone suffix
     * is part of the pattern.
     */
    private final SimpleDateFormat wire = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    @Test
    public void readsTheServersNamesAndDates() throws Exception {
        // get(4) is the fifth session in the order the API returns them.
        Session session = Api.current.getSessions().get(4);
        assertEquals("Lunch on the Lawn", session.title);
        assertEquals(3, session.speakerId);
        assertEquals(4, session.slotId);
        assertEquals("event", session.tags);
        assertEquals("Main Lawn", session.location);
        assertEquals(wire.parse("2015-05-01T10:00:00"), session.updated);
        Slot slot = Api.current.getSlots().get(1);
        // The hour is decimal, so 11.25 stands for 11:15; a delta of 0 requires the exact value.
        assertEquals(11.25, slot.hour, 0);
        assertEquals(45, slot.durationMinutes);
        assertEquals("http://www.festival.example/news/3", Api.current.getNews().get(2).permaLink);

        Connection connection = Api.current.getConnections(1).get(0);
        assertEquals(2, connection.friendId);
        assertEquals("Bruno", connection.friend.firstName);
        assertEquals(wire.parse("2015-05-28T12:00:00"), connection.updated);
        Profile alice = Api.current.getProfile("B1001");
        assertEquals(1, alice.id);
        assertEquals(5001, alice.formStackId);
        assertEquals("https://plus.google.com/101", alice.googlePlus);
        // A badge the server doesn't know yields null, not an exception.
        assertNull(Api.current.getProfile(StubServer.UNKNOWN_BADGE));
    }

    @Test
    public void sendsTheServersNamesDatesAndEncodedValues() throws Exception {
        Feedback feedback = new Feedback();
        feedback.sessionId = 3;
        feedback.rating = 4;
        // An ampersand, an accented letter and a symbol outside Latin-1 make any lossy encoding on
        // the way show up as a changed string.
        feedback.comment = "Clear & short, très ✓";
        feedback.updated = wire.parse("2015-05-29T14:30:00");
        Api.current.addFeeedback(feedback);
        JsonObject posted = server.data("addfeedback").get(0).getAsJsonObject();
        assertEquals(3, posted.get("SessionId").getAsLong());
        assertEquals(4, posted.get("Rating").getAsInt());
        assertEquals("Clear & short, très ✓", posted.get("Comment").getAsString());
        // The date is sent in the wire pattern, with no zone suffix.
        assertEquals("2015-05-29T14:30:00", posted.get("Updated").getAsString());

        // The person's fields contain spaces, an apostrophe, ampersands and query strings, and
        // each must come back unchanged; the new id only has to be at least 1000.
        Profile created = Api.current.createOrGetProfile(new Person("Ana María", "O'Neil & Co",
                "https://plus.google.com/7?a=b", "http://127.0.0.1:8089/img/ana.png?sz=50", null), "ana+x@example.com");
        assertTrue(created.id >= 1000);
        assertEquals("Ana María", created.firstName);
        assertEquals("O'Neil & Co", created.lastName);
        assertEquals("https://plus.google.com/7?a=b", created.googlePlus);
        assertEquals("http://127.0.0.1:8089/img/ana.png?sz=50", created.photoUrl);
        assertEquals("ana+x@example.com", created.email);

        Profile alice = Api.current.getProfile("B1001");
        Entry right = Api.current.addHuntEntryByCode("hello42", alice);
        assertTrue(right.correct);
        assertEquals(10, right.challengeId);
        assertEquals(1, right.profileId);
        // An unknown code still returns an Entry, marked not correct.
        assertFalse(Api.current.addHuntEntryByCode("nothing", alice).correct);
    }
}
