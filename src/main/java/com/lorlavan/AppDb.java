/*
 * Declares the app's SQL store through the lime library. Each field binds one model class to this
 * store, and every instance opens the same database file. App and AchievementListFragment each
 * build their own AppDb, and SyncManager.init receives the one App creates.
 */
package com.lorlavan;

import android.content.Context;

import com.lorlavan.models.Achievement;
import com.lorlavan.models.Award;
import com.lorlavan.models.Challenge;
import com.lorlavan.models.Connection;
import com.lorlavan.models.Entry;
import com.lorlavan.models.Feedback;
import com.lorlavan.models.NewsItem;
import com.lorlavan.models.Profile;
import com.lorlavan.models.Schedule;
import com.lorlavan.models.Session;
import com.lorlavan.models.Slot;
import com.lorlavan.models.Speaker;
import com.lorlavan.models.Sponsor;
import com.lorlavan.models.SyncOperation;
import com.lorlavan.models.ThingsToDoItem;
import com.mellalix.lime.DataSet;
import com.mellalix.lime.SqlDataStore;

public class AppDb extends SqlDataStore {
	/**
	 * The Class argument tells each DataSet which model type it reads and writes through this
	 * store.
	 */
	public DataSet<Achievement> achievements = new DataSet<Achievement>(this, Achievement.class);
	public DataSet<Award> awards = new DataSet<Award>(this, Award.class);
	public DataSet<Challenge> challenges = new DataSet<Challenge>(this, Challenge.class);
	public DataSet<Connection> connections = new DataSet<Connection>(this, Connection.class);
	public DataSet<Entry> entries = new DataSet<Entry>(this, Entry.class);
	public DataSet<Feedback> feedbacks = new DataSet<Feedback>(this, Feedback.class);
	public DataSet<NewsItem> newsitems = new DataSet<NewsItem>(this, NewsItem.class);
	public DataSet<ThingsToDoItem> thingstodoitems = new DataSet<ThingsToDoItem>(this, ThingsToDoItem.class);
	public DataSet<Profile> profiles = new DataSet<Profile>(this, Profile.class);
	public DataSet<Schedule> schedules = new DataSet<Schedule>(this, Schedule.class);
	public DataSet<Session> sessions = new DataSet<Session>(this, Session.class);
	public DataSet<Slot> slots = new DataSet<Slot>(this, Slot.class);
	public DataSet<Speaker> speakers = new DataSet<Speaker>(this, Speaker.class);
	public DataSet<Sponsor> sponsors = new DataSet<Sponsor>(this, Sponsor.class);
	public DataSet<SyncOperation> syncOperations = new DataSet<SyncOperation>(this, SyncOperation.class);

	public AppDb(Context context) {
		// Every instance passes the same file name and the number 36 to SqlDataStore, so all
		// instances work on one database.
		super(context, "babbq.db", 36);
	}
}
