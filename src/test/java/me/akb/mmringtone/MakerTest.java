/*
 * Tests recording a clip with the camera activity started from the home screen, then naming it and
 * choosing in the app's dialog whether to set it as ringtone, assign it to a contact or just save
 * it. record() runs the camera through start and stop and hands back its result intent.
 * nameAndChoose() returns that result to home, fills in the title dialog and presses one button.
 * Every choice copies the clip under its generated key and adds a Downloaded row. The other tests
 * cover a media store that accepts no inserts and makeBitmap's handling of a clip with no frame.
 */
package me.akb.mmringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import me.akb.camcorder.VideoCamera;
import me.akb.mmringtone.data.Constants;
import me.akb.mmringtone.data.Downloaded;
import me.akb.mmringtone.utils.NetUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

public class MakerTest extends AppTestBase {
	/**
	 * Eight bytes written as the recorded clip; the tests check the copy's length and the clip's
	 * contents against them.
	 */
	private static final byte[] VIDEO = { 0, 0, 0, 24, 'f', 't', 'y', 'p' };

	/** Records a video from Home's Ringtone Maker; Robolectric's camera and recorder stand in. */
	private Intent record(HomeActivity home) throws Exception {
		// Position 4 of the home list starts the camera for result with request code 1.
		shadowOf(home.getListView()).performItemClick(4);
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		VideoCamera camera = Robolectric.buildActivity(VideoCamera.class, request.intent).setup().get();
		camera.findViewById(R.id.shutter_button).performClick();
		// The recorder is read from the preview's private field by reflection, to learn where it
		// writes the recording.
		MediaRecorder recorder = ReflectionHelpers.getField(camera.findViewById(R.id.camcorder_preview), "mRecorder");
		String path = shadowOf(recorder).getOutputPath();
		// What the camera would have written, and the frame that the video gives.
		Files.write(new File(path).toPath(), VIDEO);
		// Writes the clip and registers its frame before stopping, since the thumbnail is made
		// from this file once recording ends.
		frame(path);

		// Advances the main looper one second so that the recording has run before the second
		// shutter press stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		camera.findViewById(R.id.shutter_button).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(camera).getResultCode());
		return shadowOf(camera).getResultIntent();
	}

	/** The size, length and frame that Robolectric's retriever gives for the video at path. */
	private static void frame(String path) {
		// Registers a 96 by 96 video of 2000 ms with a frame at 1,000,000 microseconds, which is
		// one second in, halfway through the clip.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
	}

	/** Hands the recording back to Home, names it and picks one button of the MMRingTone dialog. */
	private void nameAndChoose(HomeActivity home, Intent result, String title, int button) {
		// The peeked intent is the camera request from record(), so home receives the result as a
		// reply to it.
		shadowOf(home).receiveResult(shadowOf(home).peekNextStartedActivity(), android.app.Activity.RESULT_OK, result);
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		EditText input = nameDialog.findViewById(R.id.title_input);
		// A title of only spaces must keep OK disabled; any non-blank title enables it.
		input.setText("   ");
		assertFalse(nameDialog.findViewById(R.id.ok_button).isEnabled());
		input.setText(title);
		assertTrue(nameDialog.findViewById(R.id.ok_button).isEnabled());
		nameDialog.findViewById(R.id.ok_button).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.MMRingTone), shadowOf(alert).getTitle().toString());
		// Idling afterwards lets the work posted by the button run before the assertions.
		alert.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordNameThenSetAssignOrSave() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent result = record(home);
		String video = result.getStringExtra("videofile");
		String thumbnail = result.getStringExtra("thumbnailfile");
		assertTrue(video.endsWith(".mp4"));
		assertEquals(video.replace(".mp4", ".png"), thumbnail);
		assertTrue(new File(thumbnail).length() > 0);

		// The key is derived from the recorded file's path, and the copied clip and thumbnail are
		// stored under it.
		String key = NetUtils.generateMD5Key(video);
		// The positive button makes the clip the default ringtone.
		nameAndChoose(home, result, "Birthday", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Constants.get_RingtonePath(key), NetUtils.getAsRingtonePath(home));
		assertEquals(VIDEO.length, new File(Constants.get_RingtonePath(key)).length());
		assertTrue(new File(Constants.get_ThumbnailPath(key)).exists());

		// The neutral button opens the contact picker, passing the key and path in the bundle and
		// the media URI as the intent data.
		nameAndChoose(home, result, "Party", DialogInterface.BUTTON_NEUTRAL);
		Intent assign = shadowOf(home).getNextStartedActivity();
		assertEquals(ChooseContactActivity.class.getName(), assign.getComponent().getClassName());
		Bundle bundle = assign.getBundleExtra("MMRingtone");
		assertEquals(key, bundle.getString("ringtonekey"));
		assertEquals(Constants.get_RingtonePath(key), bundle.getString("ringtonepath"));
		assertNotNull(assign.getData());

		// The default is cleared first, so the null check proves that the negative button only
		// saves.
		NetUtils.clearRingtone(home);
		nameAndChoose(home, result, "Quiet", DialogInterface.BUTTON_NEGATIVE);
		assertNull(NetUtils.getAsRingtonePath(home));
		Cursor c = home.getContentResolver().query(Downloaded.CONTENT_URI, new String[] { "title" }, "key = ?",
				new String[] { key }, "_id");
		// Each of the three choices added its own row for the same key, so ordering by _id makes
		// the last row the latest save.
		assertEquals(3, c.getCount());
		c.moveToLast();
		assertEquals("Quiet", c.getString(0));
	}

	@Test
	public void saveKeepsTheRecordWhenTheMediaStoreTakesNothing() throws Exception {
		// Registers a provider under "media" whose inserts always return null.
		Robolectric.setupContentProvider(FullMedia.class, "media");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent result = record(home);
		nameAndChoose(home, result, "Offline", DialogInterface.BUTTON_NEGATIVE);
		Cursor c = home.getContentResolver().query(Downloaded.CONTENT_URI, new String[] { "title", "videouri" },
				"key = ?", new String[] { NetUtils.generateMD5Key(result.getStringExtra("videofile")) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Offline", c.getString(0));
		// The row is still written, with a null video URI, when the media insert yields nothing.
		assertNull(c.getString(1));
	}

	@Test
	public void thumbnailNeverTakesTheClipsPlace() throws Exception {
		File clip = new File(Constants.get_DataDir(), "clip.3gp");
		Files.write(clip.toPath(), VIDEO);
		// With no frame available, the returned thumbnail path names no file on disk.
		String none = NetUtils.makeBitmap(null, clip.getPath()); // no frame to be had
		assertFalse(new File(none).exists());

		frame(clip.getPath());
		String thumbnail = NetUtils.makeBitmap(null, clip.getPath());
		assertTrue(new File(thumbnail).length() > 0);
		// Making the thumbnail must leave the clip's bytes unchanged.
		assertArrayEquals(VIDEO, Files.readAllBytes(clip.toPath()));
	}

	/** A media store that takes nothing: every insert comes back null. */
	public static class FullMedia extends DetailTest.Media {
		/**
		 * Every media insert returns null, so the caller gets no URI.
		 */
		public Uri insert(Uri u, ContentValues v) { return null; }
	}
}
