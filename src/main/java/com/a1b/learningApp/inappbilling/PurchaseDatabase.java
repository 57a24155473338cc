/*
 * Keeps a one-column SQLite table of purchased product ids, created on first open, with the
 * product id as its primary key.
 */
package com.a1b.learningApp.inappbilling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items this device has bought, by product id.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String TABLE = "purchased";

	private final SQLiteOpenHelper mHelper;

	public PurchaseDatabase(Context context) {
		// Version 1 with an empty onUpgrade: the schema is created once and never migrated.
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void addPurchasedItem(String productId) {
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		// CONFLICT_IGNORE turns a repeated purchase of the same product into a no-op rather than a
		// constraint error, so each product is stored at most once.
		mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** One row per purchased item; column _id holds its product id. */
	public Cursor queryAllPurchasedItems() {
		return mHelper.getReadableDatabase().query(TABLE, new String[] { "_id" }, null, null, null, null, null);
	}

	public void close() {
		mHelper.close();
	}
}
