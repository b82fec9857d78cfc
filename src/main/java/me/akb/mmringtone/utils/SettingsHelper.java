/*
 * Stores two strings in one private SharedPreferences file: the total ringtone count and the last
 * search keyword. Each call opens the preferences by name. Writes use commit, which saves
 * synchronously and blocks the caller until the save is done.
 */
package me.akb.mmringtone.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {

	private static final String PREF_NAME = "";
	private static final String P_TOTALRT = "totalSum";
	private static final String P_LASTKEYWORD = "";

	public static String getTotalRingtoneCount(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns null when nothing has been stored, so a caller can tell an unset count from a
		// stored one.
		return sp.getString(P_TOTALRT, null);
	}

	public static void putTotalRingtoneCount(Context ctx, String value) {
		SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(P_TOTALRT, value);
		editor.commit();
	}

	public static String getLastKeyword(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getString(P_LASTKEYWORD, "");	
	}

	public static void putLastKeyword(Context ctx, String value) {
		SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(P_LASTKEYWORD, value);
		editor.commit();
	}

}
