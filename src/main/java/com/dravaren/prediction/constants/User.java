/*
 * Table and column names for the local user table, which UserDAO uses without qualification by
 * implementing this interface. The first name column is "firstname" but the last name column is
 * "last_name", so queries must use these constants rather than guess the naming.
 */
package com.dravaren.prediction.constants;

public interface User {
	public static final String DB_TABLE_NAME = "user";
	public static final String USER_ID = "user_id";
	public static final String FB_ID = "fbid";
	public static final String COINS = "coins";
	public static final String COVER_IMAGE = "cover_image";
	public static final String POINTS = "points";
	public static final String RANK = "rank";
	public static final String PIC_URL = "pic_url";
	public static final String EMAIL = "email";
	public static final String FIRST_NAME = "firstname";
	public static final String LAST_NAME = "last_name";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String PROFILE_DESCRIPTION = "profile_description";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String SQUARE_PIC_URL = "square_pic_url";
}
