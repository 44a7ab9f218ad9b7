/*
 * Table and column names for the local database table that holds the logged-in user's Facebook id,
 * session id and user id.
 */
package com.dravaren.prediction.constants;

public interface CurrentlyLoggedUser {
	public static final String DB_TABLE_NAME = "currentlyloggeduser";
	public static final String _ID = "_id";
	public static final String FB_ID = "fbid";
	public static final String USER_SESSIONID = "session_id";
	public static final String USER_USERID = "user_id";

}
