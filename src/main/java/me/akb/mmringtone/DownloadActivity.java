/*
 * Callers start this screen for a result through startActivity, which packs the key, link, title,
 * artist, rating and thumbnail into extras. onCreate shows those extras and runs a DownloadTask on
 * key and link, and the task reports back through the DT_ methods. After a clean finish,
 * saveDownloaded writes the thumbnail, a MediaStore video row and a Downloaded row, and only then
 * are the result set and the screen closed. Closing the screen early cancels the task.
 */
package me.akb.mmringtone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import me.akb.mmringtone.data.Constants;
import me.akb.mmringtone.data.Downloaded;
import me.akb.mmringtone.task.DownloadTask;
import me.akb.mmringtone.utils.NetUtils;

/**
 * Downloads one ringtone while showing its progress, then records it as downloaded. The caller
 * gets RESULT_OK on success and RESULT_CANCELED on failure.
 */
public class DownloadActivity extends Activity implements DownloadTask.Listener {
	private static final String P_KEY = "key";
	private static final String P_LINK = "link";
	private static final String P_TITLE = "title";
	private static final String P_ARTIST = "artist";
	private static final String P_RATING = "rating";
	private static final String P_THUMBNAIL = "thumbnail";

	private ProgressBar mProgressBar = null;
	private DownloadTask mTask = null;

	/**
	 * requestCode is handed straight to startActivityForResult so the caller can tell this result
	 * apart from its other requests.
	 */
	public static void startActivity(Activity activity, int requestCode, String key, String link, String title,
			String artist, int rating, Bitmap thumbnail) {
		Intent intent = new Intent(activity, DownloadActivity.class);
		intent.putExtra(P_KEY, key);
		intent.putExtra(P_LINK, link);
		intent.putExtra(P_TITLE, title);
		intent.putExtra(P_ARTIST, artist);
		intent.putExtra(P_RATING, rating);
		intent.putExtra(P_THUMBNAIL, thumbnail);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);

		// The rating is scaled by /100*5 for the five-star bar, so a rating of 80 shows as 4.0
		// stars.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.Title)).setText(extras.getString(P_TITLE));
		((TextView) findViewById(R.id.Artist)).setText(extras.getString(P_ARTIST));
		((RatingBar) findViewById(R.id.Rating)).setRating(extras.getInt(P_RATING) / 100.0f * 5.0f);
		// The thumbnail extra is optional; without it the image view keeps whatever the layout
		// gives it.
		Bitmap thumbnail = extras.getParcelable(P_THUMBNAIL);
		if (thumbnail != null)
			((ImageView) findViewById(R.id.Thumbnail)).setImageBitmap(thumbnail);
		mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);

		// The task is kept so that onDestroy can cancel it; DT_OnFinished clears the field first,
		// so a finished task is never cancelled.
		mTask = new DownloadTask(this);
		mTask.execute(extras.getString(P_KEY), extras.getString(P_LINK));
	}

	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the worker thread if it is still running.
		if (mTask != null)
			mTask.cancel(true);
		super.onDestroy();
	}

	public void DT_OnBegin() {
		mProgressBar.setProgress(0);
	}

	public void DT_OnProgressUpdated(Integer progress) {
		mProgressBar.setProgress(progress);
	}

	public void DT_OnFinished(boolean bError) {
		mTask = null;
		if (bError) {
			Toast.makeText(this, getResources().getString(R.string.ERR_NETWORK), Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			// saveDownloaded runs before setResult and finish, so the Downloaded row already
			// exists when the caller receives RESULT_OK.
			saveDownloaded();
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Keeps the thumbnail beside the file, registers the file in MediaStore's video table and
	 * inserts its Downloaded row.
	 */
	private void saveDownloaded() {
		Bundle extras = getIntent().getExtras();
		String key = extras.getString(P_KEY);
		Bitmap thumbnail = extras.getParcelable(P_THUMBNAIL);
		// A missing thumbnail skips only the .png file; both rows are still inserted.
		if (thumbnail != null)
			NetUtils.saveBitmap2File(Constants.get_ThumbnailPath(key), thumbnail);

		String path = Constants.get_RingtonePath(key);
		ContentValues videoValues = new ContentValues();
		videoValues.put(Video.Media.TITLE, extras.getString(P_TITLE));
		videoValues.put(Video.Media.DISPLAY_NAME, extras.getString(P_TITLE));
		videoValues.put(Video.Media.DATE_TAKEN, System.currentTimeMillis());
		videoValues.put(Video.Media.MIME_TYPE, "video/mp4");
		videoValues.put(Video.Media.DATA, path);
		// SIZE is read from disk after the download; File.length gives 0 when the file is absent.
		videoValues.put(Video.Media.SIZE, new File(path).length());
		Uri videoUri = null;
		// A failed MediaStore insert is logged and leaves videoUri null, which is stored as a null
		// videouri; the Downloaded row is inserted either way.
		try {
			videoUri = getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, videoValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContentValues values = new ContentValues();
		values.put("title", extras.getString(P_TITLE));
		values.put("artist", extras.getString(P_ARTIST));
		values.put("key", key);
		values.put("rating", extras.getInt(P_RATING));
		// cdate is the column My Ringtones sorts on, newest first.
		values.put("cdate", System.currentTimeMillis());
		values.put("videouri", videoUri == null ? null : videoUri.toString());
		getContentResolver().insert(Downloaded.CONTENT_URI, values);
	}
}
