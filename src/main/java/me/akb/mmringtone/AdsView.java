/*
 * createAdWhirl takes an activity and does nothing, so calling it shows no ad and changes no
 * state.
 */
package me.akb.mmringtone;

import android.app.Activity;

/**
 * Stand-in for the ad service, which cannot be reached here: the screens call it as they would
 * the real one, and it shows no ad.
 */
public class AdsView {
	public static void createAdWhirl(Activity activity) {
	}
}
