package com.mellalix.lime;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A SQLite database with a table for each DataSet field of the subclass
 */
public class SqlDataStore extends SQLiteOpenHelper {
	private Context context;

	public SqlDataStore(Context context, String name, int version){
		super(context, name, null, version);
		this.context = context;
	}

	/**
	 * The DataSet fields of a subclass are set after this class's constructor, so the tables are
	 * made here, when the database is first opened.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
		for (DataSet<?> set : this.getDataSets()){
			ClassInfo info = set.getClassInfo();
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(info.getTableName()).append(" (");
			String separator = "";
			for (FieldInfo field : info.getBasicFields()){
				// _rowid_ is SQLite's own rowid
				if (field.isRowId())
					continue;
				Class<?> type = field.getType();
				sql.append(separator).append(field.getName()).append(type == String.class ? " TEXT"
						: type == double.class || type == float.class ? " REAL" : " INTEGER");
				// an INTEGER PRIMARY KEY is the rowid's alias
				if (field.isPrimaryKey())
					sql.append(" PRIMARY KEY");
				separator = ", ";
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	/**
	 * The store only caches the server, so a new version rebuilds the tables
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		for (DataSet<?> set : this.getDataSets())
			db.execSQL("DROP TABLE IF EXISTS " + set.getClassInfo().getTableName());
		this.onCreate(db);
	}

	private List<DataSet<?>> getDataSets(){
		ArrayList<DataSet<?>> sets = new ArrayList<DataSet<?>>();
		try {
			for (Field field : this.getClass().getFields())
				if (DataSet.class.isAssignableFrom(field.getType()))
					sets.add((DataSet<?>) field.get(this));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return sets;
	}

	/**
	 * Gets the DataSet that holds objects of the type
	 */
	public DataSet<?> getDbSet(Class<?> type){
		for (DataSet<?> set : this.getDataSets())
			if (set.getClassInfo().getType() == type)
				return set;
		return null;
	}

	/**
	 * Stores the object, replacing the row with the same primary key, and returns its row id
	 */
	public <T extends DataEntity> long add(ClassInfo info, T item){
		return this.insert(this.getWritableDatabase(), info, item);
	}

	public <T extends DataEntity> void add(ClassInfo info, List<T> items){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T item : items)
				this.insert(db, info, item);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private long insert(SQLiteDatabase db, ClassInfo info, DataEntity item){
		ContentValues values = new ContentValues();
		for (FieldInfo field : info.getBasicFields())
			if (!field.isGenerated())
				field.frObj(values, item);
		item._rowid_ = db.insertWithOnConflict(info.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return item._rowid_;
	}

	/**
	 * Deletes the row of the object's _rowid_
	 */
	public <T extends DataEntity> int remove(ClassInfo info, T item){
		return this.getWritableDatabase().delete(info.getTableName(), "_rowid_=?",
				new String[]{ String.valueOf(item._rowid_) });
	}

	public <T extends DataEntity> void remove(ClassInfo info, List<T> items){
		for (T item : items)
			this.remove(info, item);
	}

	public void removeAll(ClassInfo info){
		this.getWritableDatabase().delete(info.getTableName(), null, null);
	}

	public void notifyChange(Uri uri){
		this.context.getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Gets content://{package}.provider/{table} for the type
	 */
	public Uri getContentUri(Class<?> type){
		return Uri.parse("content://" + this.context.getPackageName() + ".provider/"
				+ Schema.getInfo(type).getTableName());
	}
}
