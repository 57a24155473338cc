/*
 * Stores favourite plans and free-text entries in two SQLite tables, Plans keyed by plan_id and
 * Others with five text columns. Callers must call open() or openToWrite() before any insert or
 * query, because those set the static mDb that all instances share. close() closes that connection
 * through the helper. Favourites are inserted, tested with a count query, copied into a
 * MatrixCursor with renamed columns, and deleted by id. Raising the schema version drops and
 * recreates both tables.
 */
package com.a1b.learningApp.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class ReadDbAdapter {

	public static String INFO_ID = "_id";
	public static String INFO_IMAGE = "imageValue";
	private static final String DATABASE_NAME = "data";
	/**
	 * Raising this number makes onUpgrade run on the next open, which empties both tables.
	 */
	private static final int DATABASE_VERSION = 12;
	private final Context mCtx;
	private static final String TAG = "ReadDbAdapter";
	private DatabaseHelper mDbHelper;
	/**
	 * Static, so the latest open() or openToWrite() on any instance decides which connection every
	 * instance uses.
	 */
	private static SQLiteDatabase mDb;
	private static final String TABLENAME = "Plans";
	private static final String TABLENAME_OTHERS = "Others";
	private static String CREATE_TABLE_PLAN = "CREATE TABLE " + TABLENAME
			+ " (plan_id INTEGER PRIMARY KEY  NOT NULL ,plan_name VARCHAR,"
			+ "description VARCHAR,image VARCHAR)";
	private static String CREATE_TABLE_OTHERS = "CREATE TABLE "
			+ TABLENAME_OTHERS + " (Subject TEXT, Starter TEXT, Main TEXT,"
			+ " Plenary TEXT, Assessment TEXT)";

	public ArrayList<String> fetchChecked = null;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls onCreate only when the database file has no schema yet.
			db.execSQL(CREATE_TABLE_PLAN);
			db.execSQL(CREATE_TABLE_OTHERS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG,
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_OTHERS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
			// Recreating through onCreate leaves both tables empty, so every favourite and Others
			// row is lost.
			onCreate(db);
		}
	}

	public ReadDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Differs from open() only in using the four-argument constructor with an explicit null
	 * CursorFactory; both leave a writable connection in mDb.
	 */
	public ReadDbAdapter openToWrite() throws SQLException {

		mDbHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null,
				DATABASE_VERSION);
		mDb = mDbHelper.getWritableDatabase();

		return this;
	}

	public ReadDbAdapter open() throws SQLException {

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		return this;
	}

	public void close() {
		// Requires a prior open() or openToWrite(), since mDbHelper is only assigned there.
		mDbHelper.close();
	}

	public void insertPlanFavorite(String plan_id, String plan_name,
			String description, String image) {
		try {
			ContentValues initialValues = new ContentValues();

			initialValues.put("plan_id", plan_id);
			initialValues.put("plan_name", plan_name);
			initialValues.put("description", description);
			initialValues.put("image", image);

			// A repeated plan_id breaks the primary key; insert reports that by returning -1
			// instead of throwing, so the table is left unchanged.
			mDb.insert(TABLENAME, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean checkPlanFavote(String _id) {
		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = mDb.rawQuery("select count(*) from Plans where plan_id=?",
					new String[] { _id });
			// count(*) always yields exactly one row, so moveToLast lands on it; one matching row
			// gives temp 1 and a true result.
			if (mCursor.moveToLast()) {
				int temp = mCursor.getInt(0);

				if (temp > 0) {
					result = true;
					if (mCursor != null)
						mCursor.close();
					return result;
				}
			}
			if (mCursor != null)
				mCursor.close();
		} catch (Exception e) {
			if (mCursor != null)
				mCursor.close();
			e.printStackTrace();
		}

		return result;
	}

	public Cursor getDataForFavorites() {
		// The "_id" column name lets list adapters bind the result; copying the rows allows the
		// table cursor to be closed before returning.
		MatrixCursor mc = new MatrixCursor(new String[] { "_id", "name",
				"desc", "image" });
		Cursor mCursor = mDb.query(TABLENAME, new String[] { "plan_id",
				"plan_name", "description", "image" }, null, null, null, null,
				null);

		if (mCursor.moveToFirst()) {
			do {
				// plan_id is read as an int although inserted as a String, because INTEGER
				// affinity stores a numeric string such as "12" as the integer 12.
				mc.addRow(new Object[] { mCursor.getInt(0), mCursor.getString(1),
							 mCursor.getString(2), mCursor.getString(3) });

			} while (mCursor.moveToNext());
		}
		if (mCursor != null)
			mCursor.close();
		return mc;
	}

	public void deletePlanFromFavorites(String plan_id) {
		try {
			// Removes every row with this plan_id; when no row matches, nothing happens and no
			// error occurs.
			mDb.delete(TABLENAME, "plan_id=?",
					new String[] { plan_id });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	

	/**
	 * Keys in cv must be Others column names (Subject, Starter, Main, Plenary, Assessment); any
	 * other key makes the insert fail and return -1.
	 */
	public void insertDataOthers(ContentValues cv) {
		try {
			mDb.insert(TABLENAME_OTHERS, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the non-blank values of one Others column in row order. For example, the values
	 * "Maths", null and "  " give a one-element array. An empty table gives a zero-length array.
	 */
	public String[] getDataFromOthers(String column) {
		String[] data = null;
		Cursor c = mDb.rawQuery("select " + column + " from " + TABLENAME_OTHERS, null);
		ArrayList<CharSequence> charArr = new ArrayList<CharSequence>();
		for (int i = 0; i < c.getCount(); i++){
			if (c.moveToPosition(i)){
				String result = c.getString(0);
				if (result != null && !result.trim().equals(""))
					charArr.add(c.getString(0));
			}
		}
		c.close();
		data = new String[charArr.size()];
		charArr.toArray(data);
		return data;
	}


}
