/*
 * Stores server replies keyed by URL in a one-table SQLite database and reads them back as
 * DDCacheBean. open() creates the table on first use and returns a writable handle, which the
 * caller passes to readCache and saveCache.
 */
package com.alsavo.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsavo.commons.dbbean.DDCacheBean;

/**
 * Replies cached by URL in a small database table.
 */
public class DDCacheUtils {

	public static SQLiteDatabase open(Context context) {
		return new SQLiteOpenHelper(context.getApplicationContext(), "dd_cache.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE cache(url TEXT PRIMARY KEY, data TEXT, savetime TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** The cached reply for url, or null. */
	public static DDCacheBean readCache(SQLiteDatabase db, String url) {
		if (db == null || url == null) {
			return null;
		}
		// try-with-resources closes the cursor; only the first row is read, since url is the
		// primary key.
		try (Cursor c = db.rawQuery("SELECT data, savetime FROM cache WHERE url = ?", new String[] { url })) {
			return c.moveToFirst() ? new DDCacheBean(url, c.getString(0), c.getString(1)) : null;
		}
	}

	/** Saves (or replaces) the reply for its URL, stamped now. */
	public static void saveCache(SQLiteDatabase db, DDCacheBean bean) {
		if (db == null || bean.getUrl() == null || bean.getData() == null) {
			return;
		}
		// INSERT OR REPLACE on the url key overwrites an earlier entry for the same URL; savetime
		// is epoch milliseconds stored as text.
		db.execSQL("INSERT OR REPLACE INTO cache(url, data, savetime) VALUES (?, ?, ?)",
				new Object[] { bean.getUrl(), bean.getData(), String.valueOf(System.currentTimeMillis()) });
	}
}
