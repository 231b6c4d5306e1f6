/*
 * An SQLite key/value cache for BedrockSupport: each database that OpenDb opens holds one table of
 * keys and their bytes. Every call acts on the database that OpenDb last opened; before that, or
 * after CloseDb, they fail with false or null.
 */
package com.misatix.cp.bedrock;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;

public class BedRockDb {

	private static final String TABLE = "cache";
	private static final String KEY = "key";
	private static final String VALUE = "value";

	private Activity m_Activity;
	private SQLiteDatabase m_Db;

	public BedRockDb(Activity currentActivity) {
		m_Activity = currentActivity;
	}

	public boolean OpenDb(String dbname) {
		CloseDb();
		try {
			m_Db = m_Activity.openOrCreateDatabase(dbname, Activity.MODE_PRIVATE, null);
			m_Db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " BLOB)");
			return true;
		} catch (RuntimeException e) {
			Log.i("BedRockDb", "(ewh) OpenDb failed for " + dbname + ": " + e);
			m_Db = null;
			return false;
		}
	}

	public void CloseDb() {
		if (m_Db != null) m_Db.close();
		m_Db = null;
	}

	/** Stores the first datalength bytes of data under key, replacing an earlier value. */
	public void setCachedValueAsString(String key, byte[] data, int datalength) {
		if (m_Db == null) return;
		ContentValues values = new ContentValues();
		values.put(KEY, key);
		values.put(VALUE, Arrays.copyOf(data, datalength));
		m_Db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Returns the bytes stored under key, or null when there are none. */
	public byte[] getCachedValueAsString(String key, int datalength) {
		if (m_Db == null) return null;
		Cursor cursor = m_Db.query(TABLE, new String[] { VALUE }, KEY + " = ?", new String[] { key }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		} finally {
			cursor.close();
		}
	}

	public boolean hasCachedValue(String key, int datalength) {
		return m_Db != null && DatabaseUtils.queryNumEntries(m_Db, TABLE, KEY + " = ?", new String[] { key }) > 0;
	}

	public boolean deleteCachedValue(String key, int datalength) {
		return m_Db != null && m_Db.delete(TABLE, KEY + " = ?", new String[] { key }) > 0;
	}

	public boolean DeleteAllRecords(int datalength) {
		if (m_Db == null) return false;
		m_Db.delete(TABLE, null, null);
		return true;
	}

	public boolean DeleteDb(String dbname) {
		return m_Activity.deleteDatabase(dbname);
	}

	/** Writes a known value under key, reads it back and removes it; true when all of that worked. */
	public boolean TestingDb(String key) {
		byte[] known = "BedRockDb test value".getBytes();
		setCachedValueAsString(key, known, known.length);
		boolean same = Arrays.equals(known, getCachedValueAsString(key, known.length));
		return deleteCachedValue(key, known.length) && same;
	}
}
