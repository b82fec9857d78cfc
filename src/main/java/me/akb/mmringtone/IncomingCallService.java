/*
 * The service registers mListener for call-state changes when created and unregisters it when
 * destroyed; it cannot be bound. On ringing, it picks the contact's ringtone path or the default
 * one, and only if that file exists does it save the ringer mode, silence the ringer, set
 * mSilenced and open IncomingCallActivity. The next non-ringing state undoes exactly that: it
 * closes the screen and restores the saved mode.
 */
package me.akb.mmringtone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import me.akb.mmringtone.utils.NetUtils;

/**
 * Watches the call state. A ringing call shows the caller's video ringtone, or else the default
 * one, with the phone's own ringer silenced until the call is answered or ends.
 */
public class IncomingCallService extends Service {
	/** True while this service has silenced the ringer for a call. */
	private boolean mSilenced = false;

	private final PhoneStateListener mListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String number) {
			// Any other state, idle or off-hook, ends handling of the call, but only when this
			// service silenced the ringer; otherwise the ringer mode is left alone.
			if (state == TelephonyManager.CALL_STATE_RINGING)
				onRinging(number);
			else if (mSilenced) {
				mSilenced = false;
				if (IncomingCallActivity.sShowing != null)
					IncomingCallActivity.sShowing.finish();
				NetUtils.setPhoneToMode(IncomingCallService.this, NetUtils.phoneProfileMode);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void onRinging(String number) {
		String contactId = null, name = null;
		// An empty or missing number skips the lookup and leaves contactId and name null, so the
		// default ringtone path is used.
		if (number != null && number.length() > 0) {
			Cursor c = getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (c != null) {
				// When several contacts share the number, only the first row is used.
				if (c.moveToFirst()) {
					contactId = c.getString(0);
					name = c.getString(1);
				}
				c.close();
			}
		}

		String path = NetUtils.getAsContactRingtonePath(this, contactId);
		if (path == null)
			path = NetUtils.getAsRingtonePath(this);
		// Without an existing file the call rings normally: nothing is silenced and no screen
		// opens.
		if (!NetUtils.FileExists(path))
			return;

		// The mode is saved before silencing so that the restore in mListener returns the ringer
		// to the user's own setting.
		NetUtils.phoneProfileMode = NetUtils.GetAudioManagerMode(this);
		NetUtils.setPhoneToMode(this, AudioManager.RINGER_MODE_SILENT);
		mSilenced = true;
		Intent intent = new Intent(this, IncomingCallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IncomingCallActivity.P_PATH, path);
		intent.putExtra(IncomingCallActivity.P_NAME, name);
		intent.putExtra(IncomingCallActivity.P_NUMBER, number);
		startActivity(intent);
	}
}
