/*
 * Time helpers: formats the clock, zero-pads numbers, splits millisecond spans into hours, minutes
 * and seconds, and tracks a trial period per prefix in the default SharedPreferences. The unit
 * fields below drive every split, so all methods share them. The trial methods keep a
 * "<prefix>InstallDate" string in yyyy-MM-dd form. Whichever of trialExpired or getTrialTime runs
 * first stores today, later calls count whole days since then, and clearTrial removes the date so
 * the count starts again.
 */
package com.renvenex.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class timeFuncs {

	/**
	 * Unit lengths in milliseconds, each built from the one before, so dayInMillis is
	 * 1000*60*60*24 = 86,400,000; the splitting methods read these instance fields on every call.
	 */
	public long secondInMillis = 1000;
	public long minuteInMillis = secondInMillis * 60;
	public long hourInMillis = minuteInMillis * 60;
	public long dayInMillis = hourInMillis * 24;
	
	logging logger = new logging("timeFuncs");
	
	public timeFuncs() {}

	public String getCurrentTime(String timeFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
		Date now = new Date();
		String dateString = formatter.format(now);

		return dateString;
	}

	/**
	 * Adds one leading zero only when the text is at most one character long, so "5" gives "05"
	 * and "12" stays "12".
	 */
	public String getClockDigit(String time) {
		String timeDigit;

		if (time.length() <= 1) {
			timeDigit = "0" + time;
		} else {
			timeDigit = time;
		}

		return timeDigit;
	}
	
	/**
	 * Left-pads with '0' until the length reaches size, so ("7", 3) gives "007"; text already at
	 * or past size comes back unchanged and is never cut.
	 */
	public String stringPad(String text, int size) {
	    StringBuilder str = new StringBuilder(text);
	    if(text.length() < size) {
		    while(str.length() < size) str.insert(0, '0');
		}
	    return str.toString();
	}

	/**
	 * Works out the time left in a countdown, with Math.abs making the order of the two timestamps
	 * irrelevant. Example: start 0, end 30,000 and countdown 90,000 leave 60,000 ms, give
	 * percentDone 100 - (long)66.67 = 34, and split into 0 h 1 m 0 s. Past the countdown,
	 * totalMilliseconds goes negative and percentDone goes above 100, while the parts stay 0
	 * because the split is skipped.
	 */
	public HashMap<String, Long> getTimeDiffReverse(long startMilliSeconds, long endMilliSeconds, long countDownMillis) {
		HashMap<String, Long> timeData = new HashMap<String, Long>();
		
		Long totalMilliSeconds = countDownMillis - Math.abs(endMilliSeconds - startMilliSeconds);
		
		Long percentDone = 100 - (long) (( (double) totalMilliSeconds / countDownMillis) * 100.0);
		
		timeData.put("percentDone", percentDone);
		timeData.put("totalMilliseconds", totalMilliSeconds);
		
		long currentHours = 0;
		long currentMinutes = 0;
		long currentSeconds = 0;

		if(totalMilliSeconds > 0) {
			currentHours = totalMilliSeconds/hourInMillis;
			totalMilliSeconds = totalMilliSeconds % hourInMillis;
			currentMinutes = totalMilliSeconds/minuteInMillis;
			currentSeconds = (totalMilliSeconds % minuteInMillis)/secondInMillis;
		}

		timeData.put("hours", currentHours);
		timeData.put("minutes", currentMinutes);
		timeData.put("seconds", currentSeconds);
		
		return timeData;
	}
	
	/**
	 * Splits the absolute gap, so 3,725,000 ms gives 1 h 2 m 5 s with hours never wrapped at 24;
	 * percentDone is 100 minus startMilliSeconds as a percentage of endMilliSeconds, not of the
	 * gap.
	 */
	public HashMap<String, Long> getTimeDiff(Long startMilliSeconds, Long endMilliSeconds) {
		HashMap<String, Long> timeData = new HashMap<String, Long>();
		
		Long totalMilliSeconds = Math.abs(endMilliSeconds - startMilliSeconds);
		
		logger.output(startMilliSeconds + " / " + endMilliSeconds);
		Long percentDone = 100 - (long) (( (double) startMilliSeconds / endMilliSeconds) * 100.0);
		
		timeData.put("percentDone", percentDone);
		timeData.put("totalMilliseconds", totalMilliSeconds);
		
		long currentHours = totalMilliSeconds/hourInMillis;
		totalMilliSeconds = totalMilliSeconds % hourInMillis;
		long currentMinutes = totalMilliSeconds/minuteInMillis;
		long currentSeconds = (totalMilliSeconds % minuteInMillis)/secondInMillis;

		timeData.put("hours", currentHours);
		timeData.put("minutes", currentMinutes);
		timeData.put("seconds", currentSeconds);
		
		return timeData;
	}
	
	/**
	 * Unlike the HashMap version, the difference keeps its sign, so an end before the start passes
	 * a negative span on.
	 */
	public JSONObject getTimeDiff(Long startMilliSeconds, Long endMilliSeconds, String format) {
		
		Long totalMilliSeconds = endMilliSeconds - startMilliSeconds;
		
		JSONObject elapsedTime = getDayHourMinuteSecond(totalMilliSeconds, format);
		
		return elapsedTime;
	}
	
	public JSONObject getDayHourMinuteSecond(long current, String format) {
		
		return getDayHourMinuteSecond(current, null, null, format);
	}
	
	
	/**
	 * Writes hours, minutes and seconds into obj, or into a new object, under keys with prefix in
	 * front, so one object can hold several durations side by side. Values under 10 are stored as
	 * zero-padded strings and larger ones as longs. Example: 90,061,000 ms gives hours 25, minutes
	 * "01" and seconds "01". Its formattedString is "25 hours : 1 minutes : 1 seconds" for "text",
	 * "25 hours : 1 mins : 1 secs" for "shortText", and "25 : 1 : 1" otherwise. Zero hours or
	 * minutes are left out of the string but never out of the keys.
	 */
	public JSONObject getDayHourMinuteSecond(long current, String prefix, JSONObject obj, String format) {
		
		long currentDays = current/dayInMillis;
		current = current % dayInMillis;
		// Whole days are counted in the hours.
		long currentHours = currentDays * 24 + current/hourInMillis;
		current = current % hourInMillis;
		long currentMinutes = current/minuteInMillis;
		long currentSeconds = (current % minuteInMillis)/secondInMillis;
		
		String formattedString = "";
		
		JSONObject json = new JSONObject();
		if(obj != null) {
			json = obj;
		}
		// A JSONException is swallowed, keeping the keys already put, and the object is returned
		// either way.
		try {	
					
			if(currentHours < 10) {
				json.put((prefix != null ? prefix : "") + "hours", "0" + String.valueOf(currentHours));
			} else {
				json.put((prefix != null ? prefix : "") + "hours", currentHours);
			}	
			if(currentHours > 0 ) {formattedString += currentHours; if("text".equals(format)) formattedString += " hours"; else if("shortText".equals(format)) formattedString += " hours";formattedString += " : ";} 
			

			if(currentMinutes < 10) {
				json.put((prefix != null ? prefix : "") + "minutes", "0" + String.valueOf(currentMinutes));
			} else {
				json.put((prefix != null ? prefix : "") + "minutes", currentMinutes);
			}
			if(currentMinutes > 0 ) {formattedString += currentMinutes; if("text".equals(format)) formattedString += " minutes"; else if("shortText".equals(format)) formattedString += " mins";formattedString += " : ";} 
			

			
			if(currentSeconds < 10) {
				json.put((prefix != null ? prefix : "") + "seconds", "0" + String.valueOf(currentSeconds));
			} else {
				json.put((prefix != null ? prefix : "") + "seconds", currentSeconds);
			}

			formattedString += currentSeconds; if("text".equals(format)) formattedString += " seconds"; else if("shortText".equals(format)) formattedString += " secs";
			
			json.put((prefix != null ? prefix : "") + "formattedString", formattedString);
			
		} catch (JSONException e) {
		}
		
		return json;
	}

	/**
	 * Removes the date and the expired flag, so the next trial check stores today as a fresh
	 * start; commit writes synchronously.
	 */
	public void clearTrial(Context ctxt, String prefix) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(prefix + "InstallDate");
		editor.remove(prefix + "expired");
		editor.commit();
	}
	
	/**
	 * The first call for a prefix stores today and returns false. Later calls parse the stored
	 * date as local midnight and count whole days by integer division. The trial ends only when
	 * the day count is strictly greater than numDays, so with numDays 7 a date eight days back
	 * gives true and seven days back gives false. A date that cannot be parsed is logged and gives
	 * false.
	 */
	public Boolean trialExpired(Context ctxt, String prefix, final Integer numDays) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
		String installDate = prefs.getString(prefix + "InstallDate",  null);
		output("installDate = " + installDate);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		if(installDate == null) {
			editor.putBoolean(prefix + "expired", false);
			Date now = new Date();
			String dateString = formatter.format(now);
			
			editor.putString(prefix + "InstallDate", dateString);
		} else {
			
			try {
				Date before = formatter.parse(installDate);
				Date now = new Date();

				long diff = now.getTime() - before.getTime();
		        long days = diff / dayInMillis;
		        
		        if(days > numDays) {
					editor.putBoolean(prefix + "expired", true);
					editor.commit();
					return true;
				}
			} catch (ParseException e) {
		        e.printStackTrace();
		    }
		}
		editor.commit();
		return false;
	}
	
	/**
	 * Returns the whole days since the stored date, storing today and returning 0 when no date
	 * exists yet. The value 9999 survives only a failed parse and is turned into 0, so an
	 * unreadable date reads as a fresh trial.
	 */
	public long getTrialTime(Context ctxt, String prefix) {
		new BackupManager(ctxt);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
		String installDate = prefs.getString(prefix + "InstallDate", null);
		output("installDate = " + installDate);
		long days = 9999;
		
		if(installDate == null) {
			SharedPreferences.Editor editor = prefs.edit();
			Date now = new Date();
			String dateString = formatter.format(now);
			
			editor.putString(prefix + "InstallDate", dateString);
			days = 0;
			editor.commit();
			
		} else {
			
			try {
				Date before = formatter.parse(installDate);
				Date now = new Date();

				long diff = now.getTime() - before.getTime();
		        days = diff / dayInMillis;
		        
			} catch (ParseException e) {
		        e.printStackTrace();
		    }
		    if(days == 9999) {
				days = 0;
			}
			Log.d("renvenex", "days = " + days);
			
		}
		
		return days;
	}
	
	private void output(String string) {
		Log.d("renvenex", string);
	}
	
}
