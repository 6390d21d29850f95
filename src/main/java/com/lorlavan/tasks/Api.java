/*
 * Declares the remote operations the app's sync tasks call, one abstract method per server call,
 * and holds the implementation in use in a static field. Subclasses supply the transport. The two
 * protected helpers give them a shared way to read a response stream into a string and to write
 * debug log lines.
 */
package com.lorlavan.tasks;

import android.util.Log;

import com.lorlavan.models.Achievement;
import com.lorlavan.models.Challenge;
import com.lorlavan.models.Connection;
import com.lorlavan.models.Earning;
import com.lorlavan.models.Entry;
import com.lorlavan.models.Feedback;
import com.lorlavan.models.NewsItem;
import com.lorlavan.models.Profile;
import com.lorlavan.models.Schedule;
import com.lorlavan.models.Session;
import com.lorlavan.models.Slot;
import com.lorlavan.models.Speaker;
import com.lorlavan.models.Sponsor;
import com.lorlavan.models.ThingsToDoItem;
import com.google.android.gms.plus.model.people.Person;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public abstract class Api {

    /**
     * Every sync task calls through this field, so it must hold an implementation before any task
     * runs; while it is null, those calls throw NullPointerException.
     */
    public static Api current;
    public abstract List<Schedule> getSchedules(long profileId) throws Exception;
    public abstract List<Session> getSessions() throws Exception;
    public abstract List<Speaker> getSpeakers() throws Exception;
    public abstract List<Sponsor> getSponsors() throws Exception;
    public abstract List<NewsItem> getNews() throws Exception;
    public abstract List<ThingsToDoItem> getThingToDo() throws Exception;
    public abstract List<Slot> getSlots() throws Exception;
    public abstract Profile getProfile(String badgeId) throws Exception;
    public abstract void addSchedule(Schedule item) throws Exception;
    public abstract void removeSchedule(Schedule item) throws Exception;
    public abstract void addFeeedback(Feedback item) throws Exception;
    public abstract Entry addHuntEntry(Entry item) throws Exception;
    public abstract Entry addHuntEntryByCode(String code, Profile profile) throws Exception;
    public abstract void addGcmRegistration(String registrationId, Profile profile) throws Exception;
    public abstract Profile createOrGetProfile(Person plusUser, String email) throws Exception;
    public abstract Profile linkBadge(Profile profile, String id) throws Exception;
    public abstract List<Challenge> getHuntItems() throws Exception;
    public abstract List<Entry> getEntries(long profileId) throws Exception;
    public abstract List<Achievement> getAchievements() throws Exception;
    /**
     * Unlike its siblings, this declares only IOException, so an implementation may not throw any
     * other checked exception here.
     */
    public abstract List<Profile> getProfiles() throws IOException;
    public abstract Profile assignBadge(Profile profile, String id) throws Exception;
    public abstract List<Challenge> getChallenges() throws Exception;
    public abstract List<Challenge> getChallengesMarked(long profileId) throws Exception;
    public abstract List<Connection> getConnections(long profileId) throws Exception;
    public abstract Profile addConnection(Connection connection) throws Exception;
    public abstract Connection addConnectionByBadge(Profile profile, String badgeIdOfConnection) throws Exception;
    public abstract List<Earning> getEarnings(long profileId) throws Exception;
    public abstract void addPhotoToProfile(Profile profile) throws Exception;

    /**
     * Reads the whole stream line by line and joins the lines with no separator, so line breaks
     * are dropped: a body of two lines "[1," and "2]" becomes "[1,2]". The reader uses the
     * platform default charset. The stream is not closed here; the caller owns it.
     */
    protected String streamToString(InputStream stream)  {
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure is rethrown unchecked, so it escapes even callers that declare only
            // IOException.
            throw new RuntimeException(e);
        }
        return total.toString();
    }

    protected void log(String msg) {
        Log.d("babbq", msg);
    }

}
