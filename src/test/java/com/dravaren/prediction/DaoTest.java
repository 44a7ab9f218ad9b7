/*
 * Before each test AppTest clears the DBHelper and DAO singletons, so no helper is carried over
 * from an earlier test; emptyTables checks that the tables start empty. The tests write through
 * DbManager and read the results back field by field. The last test holds DBHelper.lock on the
 * test thread to show that a row delete started on another thread waits for the lock.
 */
package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dravaren.prediction.dao.UserDAO;
import com.dravaren.prediction.helper.DBHelper;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.models.UserObject;

import org.junit.Test;

import java.util.HashMap;

/**
 * The stored player: the currentlyloggeduser and user tables through DbManager, as the start, the
 * login, the prediction and the menu read and write them.
 */
public class DaoTest extends AppTest {

	@Test
	public void emptyTables() {
		DbManager db = DbManager.getInstance();
		assertFalse(db.isUserExisting());
		assertTrue(db.getCurrentUserDetailsfromCurrentlyLoggedUser().isEmpty());
		// Even with no rows an object is returned, with null fields, so callers check the id
		// rather than testing the object for null.
		UserObject none = db.getCurrentUserDetails();
		assertNull(none.getId());
		assertNull(none.getFb_id());
	}

	@Test
	public void storedPlayerIsReadAndUpdated() {
		DbManager db = DbManager.getInstance();
		// The arguments are the user id and then the fb id; they are read back from the map under
		// the keys user_id and fbid.
		db.insertIntoCurrentUser("5", "1003");
		UserObject user = new UserObject();
		user.setId("5");
		user.setFb_id("1003");
		user.setFb_token("test-token-3");
		user.setEmail("ben.okafor@example.com");
		user.setFirst_name("Ben");
		user.setLast_name("Okafor");
		user.setCoins("15");
		user.setPoints("0");
		user.setRank("2");
		db.insertIntoUserTable(user);

		assertTrue(db.isUserExisting());
		HashMap<String, String> current = db.getCurrentUserDetailsfromCurrentlyLoggedUser();
		assertEquals("5", current.get("user_id"));
		assertEquals("1003", current.get("fbid"));
		UserObject stored = db.getCurrentUserDetails();
		assertEquals("5", stored.getId());
		assertEquals("1003", stored.getFb_id());
		assertEquals("test-token-3", stored.getFb_token());
		assertEquals("ben.okafor@example.com", stored.getEmail());
		assertEquals("Ben", stored.getFirst_name());
		assertEquals("Okafor", stored.getLast_name());
		assertEquals("15", stored.getCoins());
		assertEquals("0", stored.getPoints());
		assertEquals("2", stored.getRank());
		assertNull(stored.getCoverimage());

		// The cover goes to the row of its fb id only.
		db.updateUserTable("http://cover/1003", "1003");
		// No row has this fb id, so the update changes nothing, and the following read still shows
		// the first cover.
		db.updateUserTable("http://cover/9999", "9999");
		assertEquals("http://cover/1003", db.getCurrentUserDetails().getCoverimage());

		// An update by fb id writes the fields it has and keeps the others; one without fb id writes nothing.
		UserObject refresh = new UserObject();
		refresh.setFb_id("1003");
		refresh.setCoins("9");
		refresh.setRank("1");
		db.updateUserTable(refresh);
		UserObject noFbId = new UserObject();
		noFbId.setCoins("0");
		db.updateUserTable(noFbId);
		// Worked through: coins change from 15 to 9 and rank from 2 to 1, while the first name,
		// points "0" and the cover set earlier are kept; the update without an fb id left coins at
		// 9.
		stored = db.getCurrentUserDetails();
		assertEquals("9", stored.getCoins());
		assertEquals("1", stored.getRank());
		assertEquals("Ben", stored.getFirst_name());
		assertEquals("0", stored.getPoints());
		assertEquals("http://cover/1003", stored.getCoverimage());
	}

	@Test
	public void detailsByIdKeepTheProfileText() {
		UserObject user = new UserObject();
		user.setId("5");
		user.setFirst_name("Ben");
		DbManager.getInstance().insertIntoUserTable(user);
		// profile_description is not a UserObject field, so it is set with raw SQL; getUserDetails
		// returns columns by name and includes ones UserObject lacks.
		DBHelper.getInstance().getWritableDatabase().execSQL("update user set profile_description = 'Keeper at weekends'");
		assertEquals("Keeper at weekends", DbManager.getInstance().getUserDetails(5).get("profile_description"));
	}

	@Test
	public void clearingWaitsForTheDatabaseInUse() throws Exception {
		UserObject user = new UserObject();
		user.setId("5");
		DbManager.getInstance().insertIntoUserTable(user);
		Thread clear = new Thread(() -> UserDAO.getInstance().deleteUserRows());
		synchronized (DBHelper.lock) {
			SQLiteDatabase database = DBHelper.getInstance().getWritableDatabase();
			clear.start();
			// The bounded join gives the delete thread time to run. It is expected to be blocked
			// on DBHelper.lock, so the row is still there.
			clear.join(500);
			// the work begun under the lock goes on with the database open
			assertEquals(1, database.query("user", null, null, null, null, null, null).getCount());
			database.close();
		}
		// Leaving the synchronized block releases the lock; the delete then runs, and the null id
		// afterwards shows the row is gone.
		clear.join();
		assertNull(DbManager.getInstance().getCurrentUserDetails().getId());
	}
}
