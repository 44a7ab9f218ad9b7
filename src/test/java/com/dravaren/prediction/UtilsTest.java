/*
 * Checks that Utils.getTime parses the server's yyyy-MM-dd HH:mm:ss text and gives null for any
 * other shape or for null. Also checks that getTimesince words a recent time and returns
 * unparseable text unchanged.
 */
package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravaren.prediction.util.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The server's date text: parsing and the time-since wording.
 */
public class UtilsTest extends AppTest {

	@Test
	public void getTimeReadsTheServerFormat() {
		Calendar time = Calendar.getInstance();
		time.setTime(Utils.getTime("2014-06-12 20:05:09"));
		assertEquals(2014, time.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, time.get(Calendar.MONTH));
		assertEquals(12, time.get(Calendar.DAY_OF_MONTH));
		assertEquals(20, time.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, time.get(Calendar.MINUTE));
		assertEquals(9, time.get(Calendar.SECOND));
		assertNull(Utils.getTime("12/06/2014 20:05"));
		assertNull(Utils.getTime("garbage"));
		assertNull(Utils.getTime(null));
	}

	@Test
	public void getTimesince() {
		// 330000 ms is five and a half minutes, so the expected wording of 5 minutes holds even if
		// the test runs somewhat slowly.
		String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 330000));
		assertEquals("5 minutes ago", Utils.getTimesince(fiveMinutesAgo));
		assertEquals("garbage", Utils.getTimesince("garbage"));
	}
}
