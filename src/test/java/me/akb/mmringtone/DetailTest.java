/*
 * Tests the ringtone detail screen, the download flow and the downloaded-ringtone list. detail()
 * opens the detail the way a list does and waits for the server's record to arrive. download()
 * presses Download, then runs the DownloadActivity that was requested for a result until it
 * finishes. Other tests use the resulting file to play, set as ringtone, notification or alarm,
 * and list offline. Media is registered under the "media" authority to take the app's media
 * inserts and records the last URI it returned. The last tests check detail cache age and that the
 * shared media player releases every player it drops.
 */
package me.akb.mmringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.akb.mmringtone.data.Constants;
import me.akb.mmringtone.data.Downloaded;
import me.akb.mmringtone.task.MediaPlayerWrapper;
import me.akb.mmringtone.utils.FileCacheMan;
import me.akb.mmringtone.utils.NetUtils;
import me.akb.mmringtone.utils.RingbowHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {
	static final String KEY = "fa67bc89"; // Lighthouse Song, Harbor Lights, anna, Pop, 38, 990 downloads, 2200 bytes
	/**
	 * The tests compare the PreviewBtn intent's data and the DownloadActivity's saved file against
	 * a direct fetch of this link.
	 */
	static final String LINK = "http://s.ringtone-host.example/video/" + KEY + ".mp4";

	/** Opens the detail as a list does and waits for the server's record. */
	static RingtoneDetailActivity detail() throws Exception {
		// A plain host activity calls the public startActivity helper, so the detail receives
		// exactly the extras a list would send.
		Activity host = Robolectric.setupActivity(Activity.class);
		RingtoneDetailActivity.startActivity(host, KEY, "Lighthouse Song", "Harbor Lights", 38, "image/" + KEY + ".png", false);
		RingtoneDetailActivity d = Robolectric.buildActivity(RingtoneDetailActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		// The author field is filled only from the server's record, so a matching author shows the
		// fetch has finished.
		waitFor(() -> "anna".equals(text(d, R.id.Author)));
		return d;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int width(Activity a, int id) {
		Drawable img = ((ImageView) a.findViewById(id)).getDrawable();
		// Returns -1 when the view holds no bitmap yet, which lets waitFor poll until the image
		// has loaded.
		return img instanceof BitmapDrawable ? ((BitmapDrawable) img).getBitmap().getWidth() : -1;
	}

	/** Presses Download and runs the DownloadActivity that the detail asked for, to its end. */
	static DownloadActivity download(RingtoneDetailActivity d) throws Exception {
		d.findViewById(R.id.DownloadBtn).performClick();
		// The detail must start the download for a result, since the result later switches its
		// panels.
		IntentForResult sent = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(DownloadActivity.class.getName(), sent.intent.getComponent().getClassName());
		DownloadActivity dl = Robolectric.buildActivity(DownloadActivity.class, sent.intent).setup().get();
		// DownloadActivity finishes itself once the transfer succeeds or fails.
		waitFor(dl::isFinishing);
		return dl;
	}

	@Test
	public void detailShowsTheServersRecordAndOpensMoreAndPreview() throws Exception {
		RingtoneDetailActivity d = detail();
		// Both images load asynchronously: the thumbnail is 48 pixels wide and the large image
		// 160.
		waitFor(() -> width(d, R.id.Thumbnail) == 48 && width(d, R.id.image_large) == 160);
		assertEquals("Lighthouse Song", text(d, R.id.Title));
		assertEquals("Harbor Lights", text(d, R.id.Artist));
		// A rating of 38 shows as 1.9 stars (38 / 20), the same scale as the list rows.
		assertEquals(1.9f, ((RatingBar) d.findViewById(R.id.Rating)).getRating(), 0.01f);
		assertEquals("Pop", text(d, R.id.Category));
		assertEquals("990", text(d, R.id.Downloads));

		int[] buttons = { R.id.MoreAuthorBtn, R.id.MoreArtistBtn, R.id.MoreCategoryBtn };
		// Each More button must open a ringtone list whose request URL is built by RingbowHelper
		// from the record's author, artist or category.
		String[] urls = { RingbowHelper.getByAuthor("anna"), RingbowHelper.getByArtistURL("Harbor Lights"),
				RingbowHelper.getCategoryURL("Pop") };
		for (int i = 0; i < 3; i++) {
			d.findViewById(buttons[i]).performClick();
			Intent list = shadowOf(d).getNextStartedActivity();
			assertEquals(RingtoneListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(urls[i], list.getStringExtra(RingtoneListActivity.P_REQURL));
		}
		// Preview streams the server's video through an ACTION_VIEW intent rather than using the
		// saved file.
		d.findViewById(R.id.PreviewBtn).performClick();
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(LINK, view.getDataString());
	}

	@Test
	public void downloadSavesTheServedBytesAndShowsTheSetPanel() throws Exception {
		RingtoneDetailActivity d = detail();
		DownloadActivity dl = download(d);
		assertEquals(Activity.RESULT_OK, shadowOf(dl).getResultCode());
		byte[] served;
		// Fetches the same link directly so that the saved file can be compared byte for byte with
		// what the server serves.
		try (InputStream in = new URL(LINK).openConnection().getInputStream()) {
			served = in.readAllBytes();
		}
		assertEquals(2200, served.length);
		assertArrayEquals(served, Files.readAllBytes(new File(Constants.get_RingtonePath(KEY)).toPath()));
		// A successful download must add exactly one Downloaded row for the key.
		try (Cursor c = d.getContentResolver().query(Downloaded.CONTENT_URI, null, "key = ?", new String[] { KEY }, null)) {
			assertEquals(1, c.getCount());
		}

		// Feeding the OK result back to the detail hides the download panel and shows the set
		// panel.
		shadowOf(d).receiveResult(dl.getIntent(), Activity.RESULT_OK, null);
		assertEquals(View.GONE, d.findViewById(R.id.DownloadPanel).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.SetPanel).getVisibility());
		// The server's record must also be cached for later opens.
		assertNotNull(FileCacheMan.getStringCache(KEY, FileCacheMan.ONE_MONTH));
	}

	@Test
	public void failedDownloadLeavesNoFileAndCancels() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		// a closed port, then a link the server does not know (404)
		String[] links = { LINK, "http://s.ringtone-host.example/video/00000000.mp4" };
		// The first pass hits port 1, so the connection fails; the second reaches the server but
		// asks for a key it does not have.
		for (int i = 0; i < 2; i++) {
			DownloadActivity.startActivity(host, 0, KEY, links[i], "Lighthouse Song", "Harbor Lights", 38, null);
			// The proxy is switched after startActivity but before the build, because the transfer
			// runs only once the DownloadActivity is set up.
			proxyTo(i == 0 ? 1 : server.getPort());
			try {
				DownloadActivity dl = Robolectric.buildActivity(DownloadActivity.class,
						shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
				waitFor(dl::isFinishing);
				assertEquals(Activity.RESULT_CANCELED, shadowOf(dl).getResultCode());
			} finally {
				proxyTo(server.getPort());
			}
			// A failed transfer must leave no partial file at the ringtone path.
			assertFalse(links[i], new File(Constants.get_RingtonePath(KEY)).exists());
			assertEquals(host.getString(R.string.ERR_NETWORK), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void playAndSetAsUseTheDownloadedFile() throws Exception {
		RingtoneDetailActivity d = detail();
		download(d);
		String path = Constants.get_RingtonePath(KEY);
		// Play opens the downloaded local file, not the server link.
		d.findViewById(R.id.PlayBtn).performClick();
		Intent play = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(path)), play.getData());

		// Registers Media under the "media" authority so that the app's inserts land there.
		Robolectric.setupContentProvider(Media.class, "media");
		// types[0] is never read: the ringtone choice is checked through NetUtils after the loop,
		// while notification and alarm are checked through RingtoneManager.
		int[] types = { 0, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.SetBtn).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Set as", shadowOf(dialog).getTitle());
			assertEquals("[Ringtone, Notification, Alarm]", Arrays.toString(shadowOf(dialog).getItems()));
			shadowOf(dialog).clickOnItem(i);
			if (i > 0) {
				// The notification or alarm default must be the URI that Media returned for the
				// most recent insert.
				Uri set = RingtoneManager.getActualDefaultRingtoneUri(d, types[i]);
				assertNotNull(set);
				assertEquals(Media.inserted, set);
			}
		}
		// After all three choices, the app's own ringtone path is still the downloaded file, and
		// the key counts as the default ringtone.
		assertEquals(path, NetUtils.getAsRingtonePath(d));
		assertTrue(NetUtils.isDefaultRingTone(d, KEY));
	}

	@Test
	public void myRingtonesListsNewestFirstAndOpensHomemadeOffline() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		String app = host.getString(R.string.app_name);
		String home = "home0001";
		// The homemade clip gets the later cdate, so newest-first order puts it at position 0.
		insert("Lighthouse Song", "Harbor Lights", KEY, 1000);
		insert("My Clip", app, home, 2000);
		// The homemade clip's video and an 8 by 8 PNG thumbnail are written at the app's usual
		// paths, so the detail can open it from local files.
		Files.write(new File(Constants.get_RingtonePath(home)).toPath(), new byte[] { 1, 2, 3 });
		try (FileOutputStream out = new FileOutputStream(Constants.get_ThumbnailPath(home))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		MyDownloadsActivity my = Robolectric.setupActivity(MyDownloadsActivity.class);
		ListView list = my.getListView();
		assertEquals(2, list.getCount());
		// Each row lists the expected title, artist and key in newest-first order.
		String[][] rows = { { "My Clip", app, home }, { "Lighthouse Song", "Harbor Lights", KEY } };
		Intent homemade = null;
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.Title)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.Artist)).getText().toString());
			shadowOf(list).performItemClick(i);
			Intent next = shadowOf(my).getNextStartedActivity();
			assertEquals(RingtoneDetailActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(rows[i][2], next.getStringExtra("rtkey"));
			// Only the homemade row sets the homemade extra.
			assertEquals(i == 0, next.getBooleanExtra("homemade", false));
			if (i == 0)
				homemade = next;
		}

		// With requests sent to port 1, any server fetch would fail, so the homemade detail must
		// build itself from local data alone.
		proxyTo(1);
		try {
			RingtoneDetailActivity d = Robolectric.buildActivity(RingtoneDetailActivity.class, homemade).setup().get();
			assertEquals(View.VISIBLE, d.findViewById(R.id.ContentView).getVisibility());
			assertEquals("My Clip", text(d, R.id.Title));
			assertEquals(8, width(d, R.id.Thumbnail));
			assertEquals(View.VISIBLE, d.findViewById(R.id.SetPanel).getVisibility());
			assertEquals(View.GONE, d.findViewById(R.id.DownloadPanel).getVisibility());
		} finally {
			proxyTo(server.getPort());
		}
	}

	@Test
	public void cachedDetailKeepsItsAge() throws Exception {
		detail();
		// The cache file is named by the hash of the key inside the cache directory.
		File cached = new File(Constants.get_CacheDir() + Constants.calcHash(KEY));
		// Moves the file's age back 29 days. The second detail() must read the cache without
		// rewriting it, so the modification time stays put. Times are compared in whole seconds
		// because the file system may round milliseconds.
		long old = System.currentTimeMillis() - 29 * FileCacheMan.ONE_DAY;
		assertTrue(cached.setLastModified(old));
		detail();
		assertEquals(old / 1000, cached.lastModified() / 1000);
	}

	@Test
	public void sharedPlayerReleasesThePlayersItDrops() {
		List<MediaPlayer> made = new ArrayList<>();
		// Records every MediaPlayer created, so the test can check that each one ends released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		// LINK is given a 2000 ms media entry so that it plays; the missing path throws an
		// IOException when set as data source, so play() on it fails.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(2000, 0));
		String gone = Constants.get_RingtonePath("00000000");
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("gone"));
		// The player is the application's shared instance, so state left in it carries over to
		// whatever uses it next.
		MediaPlayerWrapper player = ((MMRingToneApp) RuntimeEnvironment.getApplication()).mPlayer;
		assertTrue(player.play(null, LINK));
		assertFalse(player.play(null, gone));
		player.stop();
		assertTrue(player.play(null, LINK));
		player.stop();
		// Three plays create three players, including the failed one, and all of them must end in
		// the END state, meaning they were released.
		assertEquals(3, made.size());
		for (MediaPlayer p : made)
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
	}

	/**
	 * Adds a Downloaded row with a fixed rating of 60 and a null video URI; cdate controls the
	 * list order.
	 */
	static void insert(String title, String artist, String key, long cdate) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("artist", artist);
		v.put("key", key);
		v.put("rating", 60);
		v.put("cdate", cdate);
		v.put("videouri", (String) null);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Downloaded.CONTENT_URI, v);
	}

	/** MediaStore stand-in: Robolectric's own refuses the _data column that the app's inserts carry. */
	public static class Media extends ContentProvider {
		/**
		 * Holds the URI returned by the most recent insert, so tests can compare it with what the
		 * system settings point to.
		 */
		static Uri inserted;
		static int n;

		public boolean onCreate() { return true; }
		/**
		 * Queries return no cursor at all, so only insert results can be checked here.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return "audio/mp4"; }
		/**
		 * Each insert appends the next id from the counter to the given URI, remembers it and
		 * returns it.
		 */
		public Uri insert(Uri u, ContentValues v) { return inserted = ContentUris.withAppendedId(u, ++n); }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
