/*
 * Keeps one lazily created SQLiteOpenHelper for the app database file. Android's helper calls
 * onCreate on the first open to create both tables, and calls onUpgrade when DB_VERSION_NO rises
 * above the stored version. onUpgrade drops both tables and rebuilds them, so every stored row is
 * lost on an upgrade.
 */
package com.dravaren.prediction.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.util.AnnieTiangLog;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = DBHelper.class.getSimpleName();

	/**
	 * Raising this number makes the next open run onUpgrade.
	 */
	private static final int DB_VERSION_NO = 1;
	private static final String DB_NAME = "predictititapp.db";
	private static DBHelper mInstance = null;

	private DBHelper() {
		// Takes its context from Predictit.getCurrentcontext(), so that context must already be
		// set before the first getInstance call.
		super(Predictit.getCurrentcontext(), DB_NAME, null,
				DB_VERSION_NO);
	}

	public static final Object lock = new Object();

	/**
	 * The first call creates the helper, and every later call returns that same instance.
	 */
	public static DBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DBHelper();
			Log.e(TAG, "##################################" + Predictit.getCurrentcontext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		if (AnnieTiangLog.IS_DEBUG_ENABLED) {
			Log.d(TAG, "in onCreate for creating db");
		}

		// Create table currentlyloggeduser.
		db.execSQL(new StringBuilder(" CREATE TABLE ")
                .append("currentlyloggeduser")
                .append(" (")
                .append("user_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("fbid")
                .append(" Varchar(20) ")
                .append(");")
                .toString());

		// SQLite does not enforce Varchar lengths, and it checks this foreign key only when
		// foreign keys are turned on for the connection.
		db.execSQL(new StringBuilder(" CREATE TABLE ")
                .append("user")
                .append(" (")
                .append("user_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT ,")
                .append("email")
                .append(" Varchar(20),")
                .append("firstname")
                .append(" Varchar(20),")
                .append("last_name")
                .append(" Varchar(20),")
                .append("access_token")
                .append(" Text,")
                .append("phone_number")
                .append(" Varchar(20),")
                .append("pic_url")
                .append(" Varchar(20),")
                .append("square_pic_url")
                .append(" Varchar(20),")
                .append("rank")
                .append(" Varchar(20),")
                .append("points")
                .append(" Varchar(20),")
                .append("fbid")
                .append(" Varchar(20),")
                .append("cover_image")
                .append(" Varchar(20),")
                .append("coins")
                .append(" Varchar(20),")
                .append("profile_description")
                .append(" Varchar(20),")
                .append(" FOREIGN KEY ")
                .append("(").append("fbid").append(")")
                .append(" REFERENCES ")
                .append("currentlyloggeduser").append(" ( ").append("fbid").append(" )")
                .append(");")
                .toString()
			   );
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
						  final int newVersion) {

		db.execSQL(new StringBuilder(" DROP TABLE IF EXISTS ")
                .append("currentlyloggeduser").toString());
		db.execSQL(new StringBuilder(" DROP TABLE IF EXISTS ")
                .append("user").toString());
		// Rebuilds both tables with the current schema after the drops.
		onCreate(db);
	}
}
