/*
 * Checks timeFuncs' elapsed-time formatting and its trial bookkeeping in default shared
 * preferences. The keys are the given prefix plus "InstallDate" and "expired". installedDaysAgo
 * ages the trial by rewriting the stored install date.
 */
package com.renvenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class timeFuncsTest {
	private final Context ctxt = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
	private final timeFuncs time = new timeFuncs();

	private void installedDaysAgo(int days) {
		// Only the yyyy-MM-dd day is stored, so the trial counts whole days and the time of day
		// drops out.
		prefs.edit().putString("galleryInstallDate",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * time.dayInMillis))).commit();
	}

	@Test
	public void elapsedTimesAreFormattedInWordsOrShortWords() throws Exception {
		// The span is 3,723,000 ms, that is 1 h 2 min 3 s; the hours field is padded to two digits
		// while the text form is not.
		JSONObject text = time.getTimeDiff(1000L, 1000L + time.hourInMillis + 2 * time.minuteInMillis + 3000, "text");
		assertEquals("1 hours : 2 minutes : 3 seconds", text.getString("formattedString"));
		assertEquals("01", text.getString("hours"));
		JSONObject shortText = time.getDayHourMinuteSecond(62000, "shortText");
		// 62,000 ms is 1 min 2 s; the short form leaves out zero hours, yet the hours field still
		// reads "00".
		assertEquals("1 mins : 2 secs", shortText.getString("formattedString"));
		assertEquals("00", shortText.getString("hours"));
		// With no style, 5000 ms formats as the bare number 5.
		assertEquals("5", time.getDayHourMinuteSecond(5000, null).getString("formattedString"));
		JSONObject overADay = time.getDayHourMinuteSecond(time.dayInMillis + time.hourInMillis + 2000, "text");
		// Days fold into hours, so 1 day 1 h reads as 25 hours, and the zero minutes are left out.
		assertEquals("25 hours : 2 seconds", overADay.getString("formattedString"));
	}

	@Test
	public void trialExpiresPastItsDaysAndClearingStartsItAgain() {
		// The first check with no stored date starts the trial and stores expired as false.
		assertFalse(time.trialExpired(ctxt, "gallery", 3));
		assertFalse(prefs.getBoolean("galleryexpired", true));
		installedDaysAgo(3);
		// A 3-day trial is still running after 3 days and expired after 4, and the expiry is then
		// persisted.
		assertFalse(time.trialExpired(ctxt, "gallery", 3));
		installedDaysAgo(4);
		assertTrue(time.trialExpired(ctxt, "gallery", 3));
		assertTrue(prefs.getBoolean("galleryexpired", false));

		// Clearing removes the stored date, so the next check starts a fresh trial.
		time.clearTrial(ctxt, "gallery");
		assertNull(prefs.getString("galleryInstallDate", null));
		assertFalse(time.trialExpired(ctxt, "gallery", 3));
	}

	@Test
	public void trialTimeCountsDaysSinceTheInstall() {
		// The first call records the install date and counts 0 days.
		assertEquals(0, time.getTrialTime(ctxt, "gallery"));
		assertTrue(prefs.contains("galleryInstallDate"));
		installedDaysAgo(10);
		assertEquals(10, time.getTrialTime(ctxt, "gallery"));
	}
}
