/*
 * Reads and writes the locally stored user profile in the user table through DBHelper. Each
 * database method holds DBHelper.lock, opens the database, runs one insert, update, query or
 * delete, and closes the database in a finally block, so these calls run one at a time. Writes
 * copy only the UserObject fields that pass a null check, so columns for absent fields keep their
 * stored values. Reads walk every row and keep the last one. Errors raised inside the try blocks
 * are logged and turned into false, an empty map, zero or an empty UserObject.
 */
package com.dravaren.prediction.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dravaren.prediction.constants.User;
import com.dravaren.prediction.helper.DBHelper;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.AnnieTiangLog;
import com.dravaren.prediction.util.UtilValidate;

import java.util.HashMap;

public class UserDAO implements User{

	/**
	 * Created on the first getInstance call; the public constructor can still make further
	 * instances, and each one gets its helper from DBHelper.getInstance().
	 */
	private static UserDAO instance = null;
	private DBHelper dbHelper;
	/**
	 * The text ends with "where ", so a caller must append a condition; getUserDetails(int)
	 * appends the user id match.
	 */
	String SELECT_ALL_ROWS_BY_USERID = new StringBuffer(" select *")
			.append(" from ").append(DB_TABLE_NAME).append(" where ")
			.toString();
	
	/**
	 * Has no WHERE clause, so the query returns every row of the user table.
	 */
	String SELECT_USER_DETAILS = new StringBuffer(" select *")
	.append(" from ").append(DB_TABLE_NAME).toString();
	
	private static final String TAG = UserDAO.class.getSimpleName();

	/**
	 * Creates an instance
	 */
	public UserDAO() {
		this.dbHelper = DBHelper.getInstance();
	}

	/********************************************************************************
	 * Returns instance of DAO instance is not created yet else return already
	 * available instance of DAO
	 ********************************************************************************/
	public static UserDAO getInstance() {
		if (instance == null) {
			instance = new UserDAO();
		}

		return instance;
	}

	public void insertUserDetails( UserObject userObject){
		// Holding the shared lock keeps this method's open and close from interleaving with
		// another method here that is using the database.
		synchronized (DBHelper.lock) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			try {
				// The row is committed only if setTransactionSuccessful is reached; otherwise
				// endTransaction in the finally block rolls it back.
				database.beginTransaction();
				ContentValues contentValues = new ContentValues();
			
				// Each column is written only when its field passes the null check. Cover image,
				// square picture URL, phone number and profile description are never written by
				// this method.
				if (UtilValidate.isNotNull(userObject.getId())) {
					contentValues.put(USER_ID, userObject.getId());				
				}
				if (UtilValidate.isNotNull(userObject.getFb_id())) {
					contentValues.put(FB_ID, userObject.getFb_id());				
				}
				
				if (UtilValidate.isNotNull(userObject.getEmail())) {
					contentValues.put(EMAIL, userObject.getEmail());				
				}
				if (UtilValidate.isNotNull(userObject.getFirst_name())) {
					contentValues.put(FIRST_NAME, userObject.getFirst_name());				
				}
				
				if (UtilValidate.isNotNull(userObject.getLast_name())) {
					contentValues.put(LAST_NAME, userObject.getLast_name());				
				}
				if (UtilValidate.isNotNull(userObject.getPic_url())) {
					contentValues.put(PIC_URL, userObject.getPic_url());				
				}
				if (UtilValidate.isNotNull(userObject.getFb_token())) {
					contentValues.put(ACCESS_TOKEN, userObject.getFb_token());				
				}
				if (UtilValidate.isNotNull(userObject.getCoins())) {
					contentValues.put(COINS, userObject.getCoins());				
				}
				if (UtilValidate.isNotNull(userObject.getPoints())) {
					contentValues.put(POINTS, userObject.getPoints());				
				}
				if (UtilValidate.isNotNull(userObject.getRank())) {
					contentValues.put(RANK, userObject.getRank());				
				}
				Log.e(TAG,"fb id inserting into tabel"+userObject.getFb_id());
				// The insert always adds a new row and does not check for an existing one. After
				// two inserts the table holds two rows, and the read methods report whichever row
				// the cursor returns last.
				database.insert(DB_TABLE_NAME, null, contentValues);
				database.setTransactionSuccessful();
				Log.e(TAG,
						"################################ inserted in insertUserDetails");
			} catch (Exception e) {
				// Failures are logged only when AnnieTiangLog.IS_ERROR_ENABLED is set, and the
				// method has no return value to report them.
				if(AnnieTiangLog.IS_ERROR_ENABLED){
					Log.e(TAG, "Exception while inserting in to user table", e);
				}

			}finally{
				// endTransaction must run before close; here it also rolls back whenever the
				// success mark was not set.
				database.endTransaction();
				database.close();
			}
		}		
	}
	/**
	 * Builds the values for UpdateUser using plain != null checks. Unlike the insert, it includes
	 * the cover image and never includes the Facebook id, picture URL or token. An object with
	 * only points and rank set yields exactly two entries, so only those two columns change.
	 */
	private ContentValues parseFields(UserObject userObject) {
		ContentValues contentValues = new ContentValues();		
		if(userObject.getCoverimage() != null) {
			contentValues.put(COVER_IMAGE, userObject.getCoverimage());
		}
		if(userObject.getEmail()!=null){
			contentValues.put(EMAIL, userObject.getEmail());
		}
		if(userObject.getFirst_name()!=null){
			contentValues.put(FIRST_NAME, userObject.getFirst_name());
		}
		if(userObject.getLast_name()!=null){
			contentValues.put(LAST_NAME, userObject.getLast_name());
		}
		if(userObject.getPoints()!=null){
			contentValues.put(POINTS, userObject.getPoints());
		}
		if(userObject.getRank() != null){
			contentValues.put(RANK, userObject.getRank());
		}
		if(userObject.getCoins() != null){
			contentValues.put(COINS, userObject.getCoins());
		}
		return contentValues;
	}
	/**
	 * Updates the non-null fields of the user row matching the user's fb id.
	 * 
	 * @param userObject
	 * @return true if the update ran without error
	 * @throws SQLiteException
	 */
	public boolean UpdateUser(UserObject userObject) throws SQLiteException {
		boolean result = false;
		// A null object or a null Facebook id skips the update entirely, and the method returns
		// false.
		if (null != userObject && null != userObject.getFb_id()) {
			synchronized (DBHelper.lock) {
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				try {
					Log.e(TAG, "Going to update user table with cover image");
					// The row is matched by its Facebook id through a bound argument. If no field
					// was set, the values are empty, SQLiteDatabase.update throws, and the catch
					// turns that into false.
					int rows = database.update(DB_TABLE_NAME,
							parseFields(userObject), FB_ID + "= ?",
							new String[] { userObject.getFb_id() });
					Log.i(TAG, "Number of rows affected " + rows);
					// True means the update ran without an exception, even when the logged row
					// count is 0.
					result = true;
				} catch (Exception e) {
					Log.e(TAG, "Exception while updating user table", e);
					result = false;
				} finally {
					database.close();
				}
			}
		}
		return result;
	}

	/**
	 * Updates the cover image of the user row matching the fb id.
	 * 
	 * @param coverImage
	 * @param fbId
	 * @return true if the update ran without error
	 * @throws SQLiteException
	 */
	public boolean UpdateCoverimage(String coverImage, String fbId) throws SQLiteException{
		synchronized (DBHelper.lock) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			try {
				Log.e(TAG, "Going to update user table with cover image");
				ContentValues contentValues = new ContentValues();
				// The value is stored even when it is null, which clears the cover image column of
				// the matched row.
				contentValues.put(COVER_IMAGE, coverImage);
				int row = database.update(DB_TABLE_NAME, contentValues,
						FB_ID + "= ?", new String[] { fbId });
				Log.i(TAG, "updated cover image : " + coverImage);
				Log.i(TAG, "fbid : "+fbId);
				Log.i(TAG, "Number of rows affected " + row);
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating user table", e);
				// The finally block still closes the database before this false is returned.
				return false;
			}finally{
				database.close();
			}
			// Returns true even when no row matched the Facebook id.
			return true;
		}
	}
	
	/********************************************************************************
	 * @param userid
	 *            Returns the user's details as a map keyed by column name
	 ********************************************************************************/
	public HashMap<String, String> getUserDetails(int userid) {
		synchronized (DBHelper.lock) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			
			// The int id is joined into the SQL as a quoted literal; with userid 7, the query ends
			// in "user_id = '7'".
			Cursor cursor = sqLiteDatabase.rawQuery(
					this.SELECT_ALL_ROWS_BY_USERID + USER_ID + " = " + "'" + userid+ "'", null);

			if(AnnieTiangLog.IS_ERROR_ENABLED){
				Log.e(TAG, "cursor , userid " + cursor + " " + userid);
			}
			try {
				// With no matching row, the method falls through to the final return and gives
				// back an empty map.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {					
						// A missing column makes getColumnIndex return -1, and the read then
						// throws. The catch lets the method return the map filled so far. The id,
						// rank and points are read as ints and stored as strings.
						hashMap.put(USER_ID, String.valueOf((cursor.getInt(cursor.getColumnIndex(USER_ID)))));
						hashMap.put(EMAIL, cursor.getString(cursor.getColumnIndex(EMAIL)));
						hashMap.put(FIRST_NAME, cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
						hashMap.put(LAST_NAME, cursor.getString(cursor.getColumnIndex(LAST_NAME)));	
						hashMap.put(PIC_URL, cursor.getString(cursor.getColumnIndex(PIC_URL)));	
						hashMap.put(SQUARE_PIC_URL, cursor.getString(cursor.getColumnIndex(SQUARE_PIC_URL)));
						hashMap.put(PHONE_NUMBER, cursor.getString(cursor.getColumnIndex(PHONE_NUMBER)));
						hashMap.put(PROFILE_DESCRIPTION, cursor.getString(cursor.getColumnIndex(PROFILE_DESCRIPTION)));						
						hashMap.put( RANK, String.valueOf((cursor.getInt(cursor.getColumnIndex(RANK)))));							
						hashMap.put( POINTS, String.valueOf((cursor.getInt(cursor.getColumnIndex(POINTS)))));							
					}				
					// Returning here still runs the finally block, which closes the cursor and the
					// database.
					return hashMap;
				}
			} catch (Exception exception) {
				if(AnnieTiangLog.IS_ERROR_ENABLED){
					Log.e("UserDao", "Exception in dao" + exception);
				}
			}finally {
				cursor.close();
				sqLiteDatabase.close();

			}

			return hashMap;
		}

	}
	
	/********************************************************************************
	 * @param userObject
	 *            updates the user row matching the user id
	 ********************************************************************************/
	public boolean UpdateUserTable(UserObject userObject) throws SQLiteException {		
		// Unlike UpdateUser, this matches the row by user id, writes the picture URL, and never
		// writes coins or the cover image.
		synchronized (DBHelper.lock) {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			try {
				if (AnnieTiangLog.IS_DEBUG_ENABLED) {
					Log.d(TAG, "Going to update member table");
				}
				ContentValues contentValues = new ContentValues();
				if (UtilValidate.isNotNull(userObject.getEmail())) {
					contentValues.put(EMAIL, userObject.getEmail());
				}				

				if (UtilValidate.isNotNull(userObject.getFirst_name())) {
					contentValues.put(FIRST_NAME, userObject.getFirst_name());
				}

				if (UtilValidate.isNotNull(userObject.getLast_name())) {
					contentValues.put(LAST_NAME, userObject.getLast_name());
				}	

				if (UtilValidate.isNotNull(userObject.getPic_url())) {
					contentValues.put(PIC_URL, userObject.getPic_url());
				}	
				

				if (UtilValidate.isNotNull(userObject.getPoints())) {
					contentValues.put(POINTS, userObject.getPoints());
				}
				if (UtilValidate.isNotNull(userObject.getRank())) {
					contentValues.put(RANK, userObject.getRank());
				}
				// A null id becomes the text "null" through String.valueOf, so no row matches and
				// the method still returns true. Empty values make update throw, which gives
				// false.
				sqLiteDatabase.update(DB_TABLE_NAME, contentValues,
						USER_ID + "= ?",
						new String[] { String.valueOf(userObject.getId()) });

			} catch (Exception exception) {
				if(AnnieTiangLog.IS_ERROR_ENABLED){
					Log.e(TAG, "Exception while updating member table", exception);
				}
				return false;
			}finally {
				sqLiteDatabase.close();
			}

			return true;
		}

	}
	
	/********************************************************************************
	 *  Returns  the userId from the user table
	 ********************************************************************************/
	public int getUserId() {
		synchronized (DBHelper.lock) {
			// Stays 0 when the table is empty or the read fails.
			int userId = 0;
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery( this.SELECT_USER_DETAILS, null);
			try {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// Each pass overwrites the result, so with several rows the last row's id
						// is returned.
						userId = ( cursor.getInt(cursor.getColumnIndex(USER_ID)));						
					}
					return userId;
				}				
			} catch (Exception exception) {
				if(AnnieTiangLog.IS_ERROR_ENABLED){
					Log.e("UserDao", "Exception in dao" + exception);
				}
			}finally {
				cursor.close();
				sqLiteDatabase.close();
			}
			return userId;
		}

	}
	
	/********************************************************************************
	 *  Returns  the user array details
	 ********************************************************************************/
	public UserObject getUserDetails() {
		synchronized (DBHelper.lock) {
			// Returned with no fields set when the table is empty or the read fails before the
			// first row.
			UserObject userObject = new UserObject();
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery( this.SELECT_USER_DETAILS, null);
			try {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// Every column is read as a string, including points, rank and coins, to
						// match the UserObject setters.
						String id = cursor.getString(cursor.getColumnIndex(USER_ID));
						userObject.setId(id);
						
						String first_name = cursor.getString(cursor.getColumnIndex(FIRST_NAME));
						userObject.setFirst_name(first_name);
						
						String last_name = cursor.getString(cursor.getColumnIndex(LAST_NAME));
						userObject.setLast_name(last_name);
						
						String email = cursor.getString(cursor.getColumnIndex(EMAIL));
						userObject.setEmail(email);
						
						String fb_token = cursor.getString(cursor.getColumnIndex(ACCESS_TOKEN));
						userObject.setFb_token(fb_token);
						
						String fb_id = cursor.getString(cursor.getColumnIndex(FB_ID));
						userObject.setFb_id(fb_id);
						
						String pic_url = cursor.getString(cursor.getColumnIndex(PIC_URL));
						userObject.setPic_url(pic_url);
						
						String coverImage = cursor.getString(cursor.getColumnIndex(COVER_IMAGE));
						userObject.setCoverimage(coverImage);
						
						String points = cursor.getString(cursor.getColumnIndex(POINTS));
						userObject.setPoints(points);
						
						String rank = cursor.getString(cursor.getColumnIndex(RANK));
						userObject.setRank(rank);
						
						String coins = cursor.getString(cursor.getColumnIndex(COINS));
						userObject.setCoins(coins);
						
					}
					return userObject;
				}				
			} catch (Exception exception) {
				if(AnnieTiangLog.IS_ERROR_ENABLED){
					Log.e("UserDao", "Exception in dao" + exception);
				}
			}finally {
				cursor.close();
				sqLiteDatabase.close();
			}
			return userObject;
		}

	}
	/********************************************************************************
	 * Deletes all rows from the user table
	 * @return false if the delete failed and was rolled back
	 ********************************************************************************/
	public boolean deleteUserRows() {

		synchronized (DBHelper.lock) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();	
			try {
				database.beginTransaction();
				// A null where clause deletes every row of the table.
				database.delete(DB_TABLE_NAME, null, null);

				if (AnnieTiangLog.IS_DEBUG_ENABLED) {
					Log.d(TAG, "ROW DELETED SUCCESSFULLY");
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				// The success mark was never set, so endTransaction in the finally block rolls the
				// delete back before false is returned.
				return false;
			} finally {
				database.endTransaction();
				database.close();
			}
			return true;
		}

	}

	
}
