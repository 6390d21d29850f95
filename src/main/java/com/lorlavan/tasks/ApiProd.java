/*
 * Implements the server calls over HTTP, sending and receiving JSON. Each method builds a URL from
 * the configured server root plus a path and query, and issues a GET or a JSON POST through the
 * two private helpers. It then turns the response body into model objects with a shared Gson
 * instance. That Gson is static but built in the constructor, so an instance must exist before any
 * call, and each new instance replaces it for all. Text query values go through URLEncoder;
 * numeric ids are appended as they are.
 */
package com.lorlavan.tasks;

import android.content.Context;
import android.util.Log;

import com.lorlavan.App;
import com.lorlavan.R;
import com.lorlavan.accounts.PlusSignInUtil;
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
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApiProd extends Api {

    /**
     * Read once when the class loads, from the app's string resources, so the app context must be
     * available before this class is first touched. Every path below is appended straight after
     * it.
     */
    private final static String baseUrl = App.getAppContext().getResources().getString(R.string.api_server);

    private static Gson gson;

    public ApiProd(Context context) {
        GsonBuilder builder = new GsonBuilder();
        // UPPER_CAMEL_CASE maps Java field names to JSON keys with a capital first letter, so a
        // field profileId is read and written as ProfileId.
        builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        // Dates are written with seconds precision and no zone or fraction part, and this pattern
        // is used when reading them.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gson = builder.create();
    }
    /**
     * get the list of sessions..
     *
     * @return List<Session>
     * @throws IOException
     */
    @Override
    public List<Session> getSessions() throws IOException {
        // A Collection type token makes Gson build an ArrayList, which is why the result can be
        // handed back as a List. An empty response body makes fromJson return null rather than an
        // empty list; the same holds for every list getter below.
        Type sessionCollectionType = new TypeToken<Collection<Session>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/sessions");
        List<Session> items = gson.fromJson(responseBody, sessionCollectionType);
        return items;
    }

    @Override
    public List<Speaker> getSpeakers() throws IOException {
        Type speakerCollectionType = new TypeToken<Collection<Speaker>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/speakers");
        List<Speaker> items = gson.fromJson(responseBody, speakerCollectionType);
        return items;
    }

    @Override
    public List<Sponsor> getSponsors() throws IOException {
        Type collectionType = new TypeToken<Collection<Sponsor>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/sponsors");
        List<Sponsor> items = gson.fromJson(responseBody, collectionType);
        return items;
    }

    @Override
    public List<NewsItem> getNews() throws IOException {
        Type collectionType = new TypeToken<Collection<NewsItem>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/news");
        List<NewsItem> items = gson.fromJson(responseBody, collectionType);
        return items;

    }

    @Override
    public List<ThingsToDoItem> getThingToDo() throws IOException {
        Type collectionType = new TypeToken<Collection<ThingsToDoItem>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/todos");
        // Logs only a fixed tag line; the body itself is already logged by doGetRequest.
        Log.d("ApiProd", "ThingsToDo");

        List<ThingsToDoItem> items = gson.fromJson(responseBody, collectionType);
        return items;
    }

    @Override
    public List<Slot> getSlots() throws IOException {
        Type collectionType = new TypeToken<Collection<Slot>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/slots");
        List<Slot> items = gson.fromJson(responseBody, collectionType);
        return items;
    }

    @Override
    public Profile getProfile(String badgeId) throws IOException {
        // The badge id is form-encoded, so a space becomes + and & becomes %26: "A B&C" is sent as
        // A+B%26C.
        String responseBody = doGetRequest(baseUrl + "/profile?badgeId=" + URLEncoder.encode(badgeId, "utf-8"));
        return gson.fromJson(responseBody, Profile.class);
    }

    @Override
    public void addSchedule(Schedule item) throws Exception {
        // Posts the schedule as JSON; the response body is ignored.
        doPost(gson.toJson(item), baseUrl + "/addschedule");
    }

    @Override
    public void removeSchedule(Schedule item) throws Exception {
        // Removal is a GET with the schedule's id in the query; the response body is discarded.
        doGetRequest(baseUrl + "/removeschedule?Id=" + item.id);
    }

    @Override
    public void addFeeedback(Feedback item) throws Exception {
        doPost(gson.toJson(item), baseUrl + "/addfeedback");
    }

    @Override
    public Entry addHuntEntry(Entry item) throws Exception {
        // The reply is parsed as an Entry and returned, so the caller gets the server's version
        // rather than the object it passed in.
        String body = doPost(gson.toJson(item), baseUrl + "/addhuntentry");
        return gson.fromJson(body, Entry.class);
    }

    /**
     * add an entry by code, returns the entry added..
     *
     * @param code code for the challenge
     * @param profile profile the entry is added for
     * @return new Entry item
     * @throws Exception
     */
    @Override
    public Entry addHuntEntryByCode(String code, Profile profile) throws Exception {
        // The code is encoded, so a space or & in it stays part of the value.
        String body = doGetRequest(baseUrl + "/addentrybycode?code=" + URLEncoder.encode(code, "utf-8") + "&profileId=" + profile.id);
        return gson.fromJson(body, Entry.class);
    }

    @Override
    public void addGcmRegistration(String registrationId, Profile profile) throws Exception {
        // A map is serialised with its keys as written, because Gson's naming policy applies to
        // fields only. So this posts "value" and "profileId" with lowercase first letters, unlike
        // the model objects posted elsewhere.
        Map<String, Object> map = new HashMap<>();
        map.put("value", registrationId);
        map.put("profileId", profile.id);
        doPost(gson.toJson(map), baseUrl + "/registergcm");

    }

    @Override
    public Profile createOrGetProfile(Person plusUser, String email) throws Exception {

        // Each of the five values is form-encoded; a null from any of the getters or a null email
        // makes URLEncoder throw before any request is sent.
        String params = "?firstname=" + URLEncoder.encode(plusUser.getName().getGivenName(), "utf-8")
                + "&lastname=" + URLEncoder.encode(plusUser.getName().getFamilyName(), "utf-8")
                + "&gplus=" + URLEncoder.encode(plusUser.getUrl(), "utf-8")
                + "&photourl=" + URLEncoder.encode(plusUser.getImage().getUrl(), "utf-8")
                + "&email=" + URLEncoder.encode(email, "utf-8");

        String responseBody = doGetRequest(baseUrl + "/getorcreateprofilebyemail" + params);
        return gson.fromJson(responseBody, Profile.class);

    }

    @Override
    public Profile linkBadge(Profile profile, String badgeId) throws Exception {
        // Returns the profile the server sends back after linking, not the profile passed in.
        String responseBody = doGetRequest(baseUrl + "/linkbadge?badgeId=" + URLEncoder.encode(badgeId, "utf-8") + "&profileId=" + profile.id);
        return gson.fromJson(responseBody, Profile.class);
    }

    @Override
    public List<Challenge> getHuntItems() throws Exception {
        Type hunItemCollectionType = new TypeToken<Collection<Challenge>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/huntitems");
        List<Challenge> items = gson.fromJson(responseBody, hunItemCollectionType);
        return items;
    }

    @Override
    public List<Achievement> getAchievements() throws Exception {
        Type achievementsCollectionType = new TypeToken<Collection<Achievement>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/achievements");
        List<Achievement> items = gson.fromJson(responseBody, achievementsCollectionType);
        return items;

    }

    @Override
    public List<Challenge> getChallenges() throws Exception {
        Type challengeCollectionType = new TypeToken<Collection<Challenge>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/challenges");
        List<Challenge> items = gson.fromJson(responseBody, challengeCollectionType);
        return items;
    }

    @Override
    public List<Challenge> getChallengesMarked(long profileId) throws Exception {
        Type challengeCollectionType = new TypeToken<Collection<Challenge>>() {
        }.getType();
        // Takes the profile id as a query value; the parse is the same as in getChallenges.
        String responseBody = doGetRequest(baseUrl + "/challengesmarked?profileId=" + profileId);
        List<Challenge> items = gson.fromJson(responseBody, challengeCollectionType);
        return items;
    }

    @Override
    public List<Connection> getConnections(long profileId) throws Exception {
        Type connectionCollectionType = new TypeToken<Collection<Connection>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/getconnections?profileId=" + profileId);
        List<Connection> items = gson.fromJson(responseBody, connectionCollectionType);
        return items;
    }

    @Override
    public Profile addConnection(Connection item) throws Exception {
        // The reply to adding a connection is read as a Profile, not a Connection.
        String body = doPost(gson.toJson(item), baseUrl + "/addconnection");
        return gson.fromJson(body, Profile.class);
    }

    @Override
    public Connection addConnectionByBadge(Profile profile, String badgeIdOfConnection) throws Exception {
        String body = doGetRequest(baseUrl + "/addconnectionbybadge?profileId=" + profile.id + "&badgeId=" + URLEncoder.encode(badgeIdOfConnection, "utf-8"));
        return gson.fromJson(body, Connection.class);
    }

    @Override
    public List<Earning> getEarnings(long profileId) throws Exception {
        Type earningCollectionType = new TypeToken<Collection<Earning>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/earnings?profileId=" + profileId);
        List<Earning> items = gson.fromJson(responseBody, earningCollectionType);
        return items;
    }

    @Override
    public void addPhotoToProfile(Profile profile) throws Exception {
        // The photo URL comes from the signed-in Google+ person held by PlusSignInUtil rather than
        // from the profile argument, whose id is the only part used. The URL is encoded because
        // its : / ? & characters would otherwise break the query.
        String url = URLEncoder.encode(PlusSignInUtil.getInstance().getPerson().getImage().getUrl(), "utf-8");
        doGetRequest(baseUrl + "/setphotourl?profileId=" + profile.id + "&url=" + url);

    }

    @Override
    public List<Schedule> getSchedules(long profileId) throws IOException {
        Type scheduleCollectionType = new TypeToken<Collection<Schedule>>() {
        }.getType();
        // This path has a slash before the query string, unlike most others here.
        String responseBody = doGetRequest(baseUrl + "/schedules/?profileId=" + String.valueOf(profileId));
        List<Schedule> items = gson.fromJson(responseBody, scheduleCollectionType);
        return items;
    }

    @Override
    public List<Entry> getEntries(long profileId) throws IOException {
        Type collectionType = new TypeToken<Collection<Entry>>() {
        }.getType();
        String responseBody = doGetRequest(baseUrl + "/entries/?profileId=" + String.valueOf(profileId));
        List<Entry> items = gson.fromJson(responseBody, collectionType);
        return items;
    }

    @Override
    public List<Profile> getProfiles() throws IOException {
        Type collectionType = new TypeToken<Collection<Profile>>() {
        }.getType();
        // Profiles are listed from the registrations endpoint.
        String responseBody = doGetRequest(baseUrl + "/registrations");
        List<Profile> items = gson.fromJson(responseBody, collectionType);
        return items;
    }

    @Override
    public Profile assignBadge(Profile profile, String badgeId) throws Exception {
        String responseBody = doGetRequest(baseUrl + "/assignbadgeid?badgeId=" + URLEncoder.encode(badgeId, "utf-8") + "&profileId=" + profile.id);
        return gson.fromJson(responseBody, Profile.class);
    }

    /**
     * Opens a fresh HTTP client for each request, executes the GET, reads the entire body into a
     * string, closes the stream and logs the body. The status code is not looked at, so whatever
     * body comes back is what callers parse.
     */
    private String doGetRequest(String url) throws IOException {

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response = httpClient.execute(httpGet);
        InputStream is = response.getEntity().getContent();
        String responseBody = streamToString(is);

        is.close();
        log("RESPONSE "+responseBody);
        return responseBody;
    }

    /**
     * Posts body as UTF-8 JSON to url and returns the response body; the body comes before the url
     * in the parameter list. Both request and response are written to the debug log.
     */
    private String doPost(String body, String url) throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getCookieStore().clear();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
        log("REQUEST " + body);
        // The entity is encoded as UTF-8 to match the charset declared in the header above.
        httpPost.setEntity(new StringEntity(body, "UTF-8"));
        HttpResponse response = httpClient.execute(httpPost);
        InputStream is = response.getEntity().getContent();
        String responseBody = streamToString(is);
        is.close();
        log("RESPONSE "+ responseBody);
        return responseBody;
    }
}
