/*
 * Shows one ringtone's details and lets the user preview, download, play, assign or set it as a
 * ringtone, notification or alarm. The static startActivity packs title, artist, rating, image URL
 * and a homemade flag into intent extras, and onCreate reads them back to fill the header.
 * Homemade items are built from local files at once; other items are fetched by
 * RingtoneDetailTask, whose callbacks start the thumbnail and large-image tasks. mRingtone is the
 * shared state: it is carried across configuration changes, filled by the task callbacks and
 * cleared in onDestroy so late image results are ignored. Whether the download panel or the set
 * panel shows depends on both a file on disk and a row in the Downloaded provider.
 */
package me.akb.mmringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import me.akb.mmringtone.data.Constants;
import me.akb.mmringtone.data.Downloaded;
import me.akb.mmringtone.task.DownloadTask;
import me.akb.mmringtone.task.LargeImageTask;
import me.akb.mmringtone.task.MediaPlayerWrapper;
import me.akb.mmringtone.task.Ringtone;
import me.akb.mmringtone.task.RingtoneDetailTask;
import me.akb.mmringtone.task.ThumbnailTask;
import me.akb.mmringtone.utils.FileCacheMan;
import me.akb.mmringtone.utils.NetUtils;
import me.akb.mmringtone.utils.RingbowHelper;

public class RingtoneDetailActivity extends Activity implements RingtoneDetailTask.Listener, ThumbnailTask.Listener,
		LargeImageTask.Listener, MediaPlayerWrapper.Listener {
	private static final String TAG = "RingtoneDetailActivity";
	/**
	 * Intent extra keys; startActivity writes them and onCreate and the click handlers read them
	 * back, so both sides must use the same constants.
	 */
	private static final String P_RINGTONEKEY = "rtkey";

	private static final String P_TITLE = "title";
	private static final String P_ARTIST = "artist";
	private static final String P_RATING = "rating";
	private static final String P_IMAGEURL = "iurl";
	private static final String P_HOMEMADE = "homemade";

	/**
	 * Request code passed to DownloadActivity and matched in onActivityResult.
	 */
	private static final int GET_CODE = 0;
	/**
	 * Used as dialog ids for showDialog and onCreateDialog, not as menu items; with Menu.FIRST
	 * being 1 they are 1 and 2, distinct from DLG_LOADING.
	 */
	private static final int MENU_SETRINGTONE = Menu.FIRST;
	private static final int RING_CONNECTING = Menu.FIRST + 1;

	private View mContentView = null;
	private Button mStopPreviewBtn = null;
	private Button mPreviewBtn = null;
	private Button mPlayBtn = null;
	private Button mStopBtn = null;

	private Ringtone mRingtone = null;
	private Bitmap mThumbNail = null;
	private Bitmap mLargeImage = null;
	private RingtoneDetailTask mTask = null;
	private AnimationDrawable frameAnimation;

	public static void startActivity(Context ctx, String key, String title, String artist, int rating, String imgURL,
			boolean homemade) {
		// Rating is an int extra on a 0 to 100 scale, converted to stars in onCreate.
		Intent intent = new Intent(ctx, RingtoneDetailActivity.class);
		intent.putExtra(P_RINGTONEKEY, key);
		intent.putExtra(P_TITLE, title);
		intent.putExtra(P_ARTIST, artist);
		intent.putExtra(P_RATING, rating);
		intent.putExtra(P_IMAGEURL, imgURL);
		intent.putExtra(P_HOMEMADE, homemade);

		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ringtone_detail);
		AdsView.createAdWhirl(this);

		mContentView = findViewById(R.id.ContentView);
		Bundle extras = getIntent().getExtras();

		((TextView) findViewById(R.id.Title)).setText(extras.getString(P_TITLE));
		((RatingBar) findViewById(R.id.Rating)).setRating(((float) extras.getInt(P_RATING)) / 100.0f * 5.0f);
		((TextView) findViewById(R.id.Artist)).setText(extras.getString(P_ARTIST));

		String thumbNailURL = extras.getString(P_IMAGEURL);
		// With no image URL the thumbnail comes from the local thumbnail file for the key;
		// otherwise from the file cache for the thumbnail URL. If neither yields a bitmap, the
		// layout's default image stays.
		if (thumbNailURL == null) {
			mThumbNail = BitmapFactory.decodeFile(Constants.get_ThumbnailPath(extras.getString(P_RINGTONEKEY)));
		} else {
			mThumbNail = FileCacheMan.getImageCache(RingbowHelper.getThumbnailURL(thumbNailURL));
		}

		if (mThumbNail != null)
			((ImageView) findViewById(R.id.Thumbnail)).setImageBitmap(mThumbNail);

		// After a rotation the retained Ringtone is reused, so the network fetch is not repeated.
		mRingtone = (Ringtone) getLastNonConfigurationInstance();
		if (mRingtone == null) {
			// Homemade ringtones exist only locally, so every field is taken from the extras and
			// local paths and the info is shown at once.
			if (extras.getBoolean(P_HOMEMADE, false)) {
				Log.e(TAG, "coming from home made");
				mRingtone = new Ringtone();

				mRingtone.mArtist = extras.getString(P_ARTIST);
				mRingtone.mTitle = extras.getString(P_TITLE);
				mRingtone.mKey = extras.getString(P_RINGTONEKEY);
				mRingtone.mRating = extras.getInt(P_RATING);
				mRingtone.mBmp = BitmapFactory.decodeFile(Constants.get_ThumbnailPath(extras
						.getString(P_RINGTONEKEY)));
				mRingtone.mBmpLarge = BitmapFactory.decodeFile(Constants.get_ThumbnailPath(extras
						.getString(P_RINGTONEKEY)));
				mRingtone.mLink = Constants.get_RingtonePath(extras.getString(P_RINGTONEKEY));
				updateRingtoneInfo();
			} else {
				// The content stays hidden until updateRingtoneInfo runs from RDT_OnRingtoneReady.
				mContentView.setVisibility(View.INVISIBLE);
				mTask = new RingtoneDetailTask(this);
				mTask.execute(getIntent().getExtras().getString(P_RINGTONEKEY));
			}
		} else {
			updateRingtoneInfo();
			((ImageView) findViewById(R.id.Thumbnail)).setImageBitmap(mRingtone.mBmp);
		}

		mPreviewBtn = (Button) findViewById(R.id.PreviewBtn);
		mPreviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tostart = new Intent(android.content.Intent.ACTION_VIEW);
				// Hands the remote link to any app that views video; needs mRingtone to be set,
				// which holds once the content view is visible.
				tostart.setDataAndType(Uri.parse(mRingtone.mLink), "video/*");
				startActivity(tostart);
			}
		});

		mStopPreviewBtn = (Button) findViewById(R.id.StopPreview);
		// The stop buttons start hidden; MPW_OnPlaystart and the stop handlers swap visibility
		// with their play buttons.
		mStopPreviewBtn.setVisibility(View.GONE);
		mStopPreviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MMRingToneApp) RingtoneDetailActivity.this.getApplication()).mPlayer.stop();
				mPreviewBtn.setVisibility(View.VISIBLE);
				mStopPreviewBtn.setVisibility(View.GONE);
			}
		});

		Button downloadBtn = (Button) findViewById(R.id.DownloadBtn);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DownloadActivity reports back through onActivityResult with GET_CODE.
				DownloadActivity.startActivity(RingtoneDetailActivity.this, GET_CODE, mRingtone.mKey, mRingtone.mLink,
						mRingtone.mTitle, mRingtone.mArtist, mRingtone.mRating, mRingtone.mBmp);
			}
		});

		mPlayBtn = (Button) findViewById(R.id.PlayBtn);
		mPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = getIntent().getExtras().getString(P_RINGTONEKEY);
				// Plays the downloaded local copy rather than the remote link, so it is only
				// offered in the set panel.
				String path = DownloadTask.getDestFile(key).getAbsolutePath();

				Intent tostart = new Intent(android.content.Intent.ACTION_VIEW);
				tostart.setDataAndType(Uri.fromFile(new File(path)), "video/*");
				startActivity(tostart);
			}
		});

		mStopBtn = (Button) findViewById(R.id.StopBtn);
		mStopBtn.setVisibility(View.GONE);
		mStopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MMRingToneApp) RingtoneDetailActivity.this.getApplication()).mPlayer.stop();
				mPlayBtn.setVisibility(View.VISIBLE);
				mStopBtn.setVisibility(View.GONE);
			}
		});

		Button setBtn = (Button) findViewById(R.id.SetBtn);
		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(MENU_SETRINGTONE);
			}
		});

		Button assignBtn = (Button) findViewById(R.id.AssignBtn);
		assignBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String key = getIntent().getExtras().getString(P_RINGTONEKEY);
				String path = DownloadTask.getDestFile(key).getAbsolutePath();
				String uriString = null;

				// Looks up the stored video URI for this key; column index 2 below is videouri in
				// this projection.
				String[] cols = new String[] { "_id", "key", "videouri", };
				String where = "key = ?";

				Cursor cursor = getContentResolver().query(Downloaded.CONTENT_URI, cols, where,
						new String[] { String.valueOf(key) }, null);

				// When no row matches, uriString stays null.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					uriString = cursor.getString(2);
				}
				if (cursor != null)
					cursor.close();

				Uri uri = null;
				// If parsing fails with a NullPointerException, uri stays null and the contact
				// chooser still starts with no data.
				try {
					uri = Uri.parse(uriString);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				Log.e(TAG, " video URI: " + uri);

				// The bundle tells the contact chooser which file, image and type to assign; Id 0
				// and the video type match the values used for Set as ringtone.
				Bundle bundle = new Bundle();
				bundle.putString("ringtonepath", path);
				bundle.putString("imagepath", Constants.get_ThumbnailPath(key));
				bundle.putInt("type", NetUtils.MMRT_RINGTYPE_VIDEO);
				bundle.putInt("Id", 0);
				bundle.putString("ringtonekey", key);

				Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
				intent.putExtra("MMRingtone", bundle);
				intent.setData(uri);
				startActivity(intent);
			}

		});

		/*
		 * Display current download status
		 */
		String[] cols = new String[] { "_id", "title", "artist", "key", "rating", };
		// Same lookup by key as the assign handler, only used to test whether a Downloaded row
		// exists.
		String where = "key = ?";
		String[] whereArgs = new String[] { String.valueOf(getIntent().getExtras().getString(P_RINGTONEKEY)) };
		String sortOrder = "cdate DESC";

		Cursor ret = null;
		boolean isInDB = false;
		// A provider that does not support query is treated as no row.
		try {
			ContentResolver resolver = getContentResolver();
			if (resolver != null) {
				ret = resolver.query(Downloaded.CONTENT_URI, cols, where, whereArgs, sortOrder);
			}
		} catch (UnsupportedOperationException ex) {
			// fail silently
		}
		if (ret != null) {
			if (ret.getCount() > 0)
				isInDB = true;
			else
				isInDB = false;
			ret.close();
		}

		// The set panel shows only when the file exists on disk and is recorded in the provider;
		// either one missing shows the download panel.
		if (DownloadTask.isRingtoneExists(getIntent().getExtras().getString(P_RINGTONEKEY)) && isInDB) {
			findViewById(R.id.DownloadPanel).setVisibility(View.GONE);
			findViewById(R.id.SetPanel).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.DownloadPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.SetPanel).setVisibility(View.GONE);
		}

		/**
		 * More by author button
		 */
		Button btnAuthor = (Button) findViewById(R.id.MoreAuthorBtn);
		btnAuthor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each browse button does nothing until details are loaded and the field is
				// non-null, then opens a list for that author, artist or category.
				if (mRingtone != null && mRingtone.mAuthor != null) {
					String author = mRingtone.mAuthor;
					String reqURL = RingbowHelper.getByAuthor(author);
					RingtoneListActivity.startActivity(RingtoneDetailActivity.this, author, reqURL);
				}
			}
		});

		/**
		 * More by artist button
		 */
		Button btnArtist = (Button) findViewById(R.id.MoreArtistBtn);
		btnArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRingtone != null && mRingtone.mArtist != null) {
					String artist = mRingtone.mArtist;
					String reqURL = RingbowHelper.getByArtistURL(artist);
					RingtoneListActivity.startActivity(RingtoneDetailActivity.this, artist, reqURL);
				}
			}
		});

		/**
		 * More by category button
		 */
		Button btnCategory = (Button) findViewById(R.id.MoreCategoryBtn);
		btnCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRingtone != null && mRingtone.mCategory != null) {
					String categoryName = mRingtone.mCategory;

					String reqURL = RingbowHelper.getCategoryURL(categoryName);
					RingtoneListActivity.startActivity(RingtoneDetailActivity.this, categoryName, reqURL);
				}
			}
		});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returned to the next instance via getLastNonConfigurationInstance in onCreate.
		return mRingtone;
	}

	/**
	 * Registers a file in MediaStore flagged as ringtone only, not notification or alarm, and
	 * returns the URI from insert. getContentUriForPath picks the media table that matches the
	 * file's location.
	 */
	public static Uri insertRingtone(ContentResolver cv, String path, String title) {
		// import the file
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		return cv.insert(uri, values);
	}

	@Override
	protected void onDestroy() {
		// Clearing mRingtone makes the image callbacks that arrive later skip their updates; the
		// app-wide player is also unbound.
		mRingtone = null;
		((MMRingToneApp) getApplication()).mPlayer.unbind();
		super.onDestroy();
	}

	ProgressDialog mProgressDialog;

	@Override
	public void RDT_OnBegin() {
		// The loading dialog stays until RDT_OnFinished dismisses it.
		showDialog(DLG_LOADING);
	}

	@Override
	public void RDT_OnFinished(boolean bError) {
		try {
			// dismissDialog throws if this dialog was never shown by this activity, which the
			// empty catch ignores.
			dismissDialog(DLG_LOADING);
		} catch (Exception e) {
		}

		if (bError) {
			Log.e(TAG, "error on loading");

			DownloadTask.isRingtoneExists(getIntent().getExtras().getString(P_RINGTONEKEY));
		}
	}

	private static final int DLG_LOADING = 10;

	/**
	 * Stores the fetched ringtone and shows its info, then starts image tasks only for images not
	 * already held; images that are already present are copied into the new Ringtone instead.
	 */
	@Override
	public void RDT_OnRingtoneReady(Ringtone rt) {
		mRingtone = rt;

		updateRingtoneInfo();

		if (mThumbNail == null) {
			ThumbnailTask task = new ThumbnailTask(this);
			task.execute(rt, 0);
		} else {
			mRingtone.mBmp = mThumbNail;
		}

		if (mLargeImage == null) {
			LargeImageTask task = new LargeImageTask(this);
			task.execute(rt, 0);
		} else {
			mRingtone.mBmpLarge = mLargeImage;
		}
	}

	/**
	 * Needs mRingtone to be non-null; it also makes the content view visible, so it ends the
	 * hidden state set in onCreate.
	 */
	private void updateRingtoneInfo() {
		Ringtone rt = mRingtone;
		Log.e(TAG, "updateRingtoneInfo");
		mContentView.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.Author)).setText(rt.mAuthor);
		((TextView) findViewById(R.id.Category)).setText(rt.mCategory);
		((TextView) findViewById(R.id.Downloads)).setText(String.valueOf(rt.mDownloads));
	}

	@Override
	public void TT_OnBegin() {

	}

	@Override
	public void TT_OnFinished(boolean bError) {
	}

	/**
	 * Uses the bitmap from the task's Ringtone; the null check skips it after onDestroy.
	 */
	@Override
	public void TT_OnThumbnailReady(int pos, Ringtone rt) {
		if (mRingtone != null) {
			((ImageView) findViewById(R.id.Thumbnail)).setImageBitmap(rt.mBmp);
			mRingtone.mBmp = rt.mBmp;
		}
	}

	/**
	 * Large Image Task Implementation **************************************
	 */
	@Override
	public void LIT_OnBegin() {
		// Shows a spinning frame animation centered in the large image view until the image
		// arrives.
		Log.e(TAG, "LIT_OnBegin");
		((ImageView) findViewById(R.id.image_large)).setImageResource(R.drawable.spin);
		((ImageView) findViewById(R.id.image_large)).setScaleType(ImageView.ScaleType.CENTER);
		// Get the drawable, which has been compiled to an AnimationDrawable object.
		frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.image_large)).getDrawable();

		// Start the spinner animation.
		frameAnimation.start();
	}

	@Override
	public void LIT_OnFinished(boolean bError) {
		Log.e(TAG, "LIT_OnFinished");

		// On error the spinner is replaced by the default thumbnail; on success
		// LIT_OnLargeImageReady swaps it.
		if (bError) {
			((ImageView) findViewById(R.id.image_large)).setImageResource(R.drawable.default_thumbnail);
		}
	}

	@Override
	public void LIT_OnLargeImageReady(int pos, Ringtone rt) {
		Log.e(TAG, "LIT_OnLargeImageReady");
		// frameAnimation is set in LIT_OnBegin, so that callback must come first.
		frameAnimation.stop();
		((ImageView) findViewById(R.id.image_large)).setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (mRingtone != null) {
			((ImageView) findViewById(R.id.image_large)).setImageBitmap(rt.mBmpLarge);
			mRingtone.mBmpLarge = rt.mBmpLarge;
		}
	}

	/**
	 * Media player wrapper implementation
	 */

	@Override
	public void MPW_OnError() {
		// Error and play-over both restore the idle state: stop buttons hidden, play buttons
		// shown.
		mStopPreviewBtn.setVisibility(View.GONE);
		mPreviewBtn.setVisibility(View.VISIBLE);
		mStopBtn.setVisibility(View.GONE);
		mPlayBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void MPW_OnPlayOver() {
		mStopPreviewBtn.setVisibility(View.GONE);
		mPreviewBtn.setVisibility(View.VISIBLE);
		mStopBtn.setVisibility(View.GONE);
		mPlayBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void MPW_OnPlaystart() {
		Log.e("Ringtone Detial", "start play . ");
		// Closes the connecting dialog once playback starts and shows the stop-preview button.
		removeDialog(RING_CONNECTING);
		mPreviewBtn.setVisibility(View.GONE);
		mStopPreviewBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_CODE:
			// Only a successful download switches panels; the detail JSON from the task is then
			// cached under the key. For homemade or retained ringtones mTask is null and nothing
			// is cached.
			if (resultCode == RESULT_OK) {
				findViewById(R.id.DownloadPanel).setVisibility(View.GONE);
				findViewById(R.id.SetPanel).setVisibility(View.VISIBLE);

				if (mTask != null) {
					String rtData = mTask.getJSonResp();
					if (rtData != null) {
						FileCacheMan.putStringCache(getIntent().getExtras().getString(P_RINGTONEKEY), rtData);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case MENU_SETRINGTONE: {
			// Items are matched by index, so R.array.SET_RINGTONE_LIST must be in the order
			// ringtone, notification, alarm.
			result = new AlertDialog.Builder(RingtoneDetailActivity.this).setTitle("Set as")
					.setItems(R.array.SET_RINGTONE_LIST, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: {
								String key = getIntent().getExtras().getString(P_RINGTONEKEY);
								String path = DownloadTask.getDestFile(key).getAbsolutePath();
								Log.e("Ringtone detail", "key : " + key + " path" + path);
								// The ringtone case goes through NetUtils with the video type and
								// always shows the toast.
								NetUtils.setAsRingtone(getApplicationContext(), path, Constants.get_ThumbnailPath(key),
										key, NetUtils.MMRT_RINGTYPE_VIDEO, 0);
								Toast.makeText(RingtoneDetailActivity.this,
										getIntent().getExtras().getString(P_TITLE) + " set as ringtone",
										Toast.LENGTH_SHORT).show();
								break;
							}
							case 1: {
								String key = getIntent().getExtras().getString(P_RINGTONEKEY);
								String path = DownloadTask.getDestFile(key).getAbsolutePath();
								Uri uri = Ringtone.insertNotification(getContentResolver(), path,
										getIntent().getExtras().getString(P_TITLE));

								// The default sound and the toast are set only when the MediaStore
								// insert returned a URI.
								if (uri != null) {
									RingtoneManager.setActualDefaultRingtoneUri(RingtoneDetailActivity.this,
											RingtoneManager.TYPE_NOTIFICATION, uri);
									Toast.makeText(RingtoneDetailActivity.this,
											getIntent().getExtras().getString(P_TITLE) + " set as notification sound",
											Toast.LENGTH_SHORT).show();
								}
								break;
							}
							case 2: {
								String key = getIntent().getExtras().getString(P_RINGTONEKEY);
								String path = DownloadTask.getDestFile(key).getAbsolutePath();
								Uri uri = Ringtone.insertAlarm(getContentResolver(), path, getIntent().getExtras()
										.getString(P_TITLE));

								if (uri != null) {
									RingtoneManager.setActualDefaultRingtoneUri(RingtoneDetailActivity.this,
											RingtoneManager.TYPE_ALARM, uri);
									Toast.makeText(RingtoneDetailActivity.this,
											getIntent().getExtras().getString(P_TITLE) + " set as alarm sound",
											Toast.LENGTH_SHORT).show();
								}
								break;
							}
							}
						}
					}).create();
			break;
		}
		case RING_CONNECTING: {
			// Kept in a field; it is created on showDialog and closed by removeDialog in
			// MPW_OnPlaystart.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Please wait while connecting...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			result = mProgressDialog;
			break;
		}
		case DLG_LOADING: {
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setTitle("A moment please...");
			loadingDialog.setMessage("Retreiving data...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			result = loadingDialog;
			break;
		}
		}
		// Unknown ids return null, so no dialog is created.
		return result;
	}
}
