package com.dravaren.prediction.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravaren.prediction.constants.CurrentlyLoggedUser;
import com.dravaren.prediction.helper.DBHelper;
import com.dravaren.prediction.util.AnnieTiangLog;

import java.util.HashMap;

/**
 * Reads and writes the currentlyloggeduser table, which holds the logged in user's id and fb id;
 * every method opens its own database and closes it before returning.
 */
public class CurrentlyLoggedUserDAO implements CurrentlyLoggedUser {

	/**
	 * Created on the first getInstance call.
	 */
	private static CurrentlyLoggedUserDAO instance = null;
	private DBHelper dbHelper;

	/**
	 * Selects every row. The readers below expect the table to hold at most one user.
	 */
	String SELECT_CURRENT_USER = new StringBuffer(" select *")
			.append(" from ").append(DB_TABLE_NAME).toString();

	private static final String TAG = CurrentlyLoggedUserDAO.class.getSimpleName();

	/**
	 * Creates an instance
	 */
	public CurrentlyLoggedUserDAO() {
		this.dbHelper = DBHelper.getInstance();
	}

	/********************************************************************************
	 * Returns instance of DAO instance is not created yet else return already
	 * available instance of DAO
	 ********************************************************************************/
	public static CurrentlyLoggedUserDAO getInstance() {
		if (instance == null) {
			instance = new CurrentlyLoggedUserDAO();
		}

		return instance;
	}

	/********************************************************************************
	 * Returns true when the table holds a logged in user
	 ********************************************************************************/
	public boolean isAnyUserInCurrentTable() {
		// Every method here opens, uses and closes the database under DBHelper.lock, so none of
		// them closes it while another is mid query.
		synchronized (DBHelper.lock) {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(this.SELECT_CURRENT_USER, null);
			try {
				return cursor.getCount() > 0;
			} finally {
				cursor.close();
				sqLiteDatabase.close();
			}
		}
	}

	public void insertCurrentlyLoggedUserDetails(String user_id, String fbid) {
		synchronized (DBHelper.lock) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			try {
				// If the insert fails, the error is only logged and setTransactionSuccessful is
				// skipped, so endTransaction rolls back. The caller is not told.
				database.beginTransaction();
				ContentValues contentValues = new ContentValues();
				contentValues.put(USER_USERID, user_id);
				contentValues.put(FB_ID, fbid);
				// Adds a row without removing earlier ones. With several rows,
				// getCurrentUserDetails keeps the last one read.
				database.insert(DB_TABLE_NAME, null, contentValues);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				if(AnnieTiangLog.IS_ERROR_ENABLED){
					Log.e(TAG, "Exception while inserting in to currentlyloggeduser table", e);
				}
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/********************************************************************************
	 * Returns the logged in user's id, which stands for the session (the table has
	 * no session column), or null when no user is stored
	 ********************************************************************************/
	public String getSessionId() {
		// Null when the table is empty, because the map then has no such key.
		return getCurrentUserDetails().get(USER_USERID);
	}

	/********************************************************************************
	 * Returns the logged in user's row as a map keyed by column name (user_id, fbid);
	 * empty when no user is stored
	 ********************************************************************************/
	public HashMap<String, String> getCurrentUserDetails() {
		synchronized (DBHelper.lock) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(this.SELECT_CURRENT_USER, null);
			try {
				// Each row overwrites the same two keys, so the last row read wins.
				while (cursor.moveToNext()) {
					hashMap.put(USER_USERID, cursor.getString(cursor.getColumnIndex(USER_USERID)));
					hashMap.put(FB_ID, cursor.getString(cursor.getColumnIndex(FB_ID)));
				}
			} catch (Exception exception) {
				if(AnnieTiangLog.IS_ERROR_ENABLED){
					Log.e(TAG, "Exception in dao" + exception);
				}
			} finally {
				cursor.close();
				sqLiteDatabase.close();
			}
			return hashMap;
		}
	}
}
