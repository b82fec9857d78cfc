/*
 * A plain holder whose fields QueryTask fills from the server's JSON, plus two helpers that
 * register an audio file in MediaStore as a notification sound or as an alarm sound.
 */
package me.akb.mmringtone.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One ringtone as the server describes it, with the bitmaps loaded for it.
 */
public class Ringtone {
	public String mKey, mTitle, mArtist, mAuthor, mCategory, mThumbnail, mImageLarge, mLink, mDate;
	public int mRating, mDownloads, mSize, ratcnt;
	public Bitmap mBmp, mBmpLarge;

	public static Uri insertNotification(ContentResolver cv, String path, String title) {
		return insert(cv, path, title, true, false);
	}

	public static Uri insertAlarm(ContentResolver cv, String path, String title) {
		return insert(cv, path, title, false, true);
	}

	/**
	 * Adds the file to MediaStore as RingtoneDetailActivity.insertRingtone does, flagged as a
	 * notification or an alarm instead of a ringtone.
	 */
	private static Uri insert(ContentResolver cv, String path, String title, boolean notification, boolean alarm) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DATA, path);
		// Each caller sets exactly one of the notification and alarm flags; IS_RINGTONE stays
		// false and IS_MUSIC true either way.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
		values.put(MediaStore.Audio.Media.IS_ALARM, alarm);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		// getContentUriForPath chooses the internal or external audio table from the file path,
		// and the Uri that insert returns is passed back.
		return cv.insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
	}
}
