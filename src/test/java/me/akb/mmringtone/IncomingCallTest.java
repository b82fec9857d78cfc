/*
 * Tests the service that reacts to incoming calls. When a call rings it looks up the caller,
 * chooses the contact's own video or else the default one, silences the ringer and starts the
 * full-screen call activity. When the call ends it restores the ringer mode and closes that
 * screen. The call state is driven through the telephony shadow, and ring() returns the activity
 * started by that ring, or null if none was started.
 */
package me.akb.mmringtone;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

import me.akb.mmringtone.utils.NetUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.ContactsStub;

public class IncomingCallTest extends AppTestBase {
	Application app = RuntimeEnvironment.getApplication();
	AudioManager audio = app.getSystemService(AudioManager.class);
	/**
	 * Call states are set through this shadow, which notifies the service's listener.
	 */
	ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

	/**
	 * Creates an empty file and returns its path; the file only has to exist.
	 */
	String video(String name) throws IOException {
		File f = new File(app.getFilesDir(), name);
		f.createNewFile();
		return f.getPath();
	}

	/**
	 * Clears earlier started activities first, so the result belongs to this ring alone, and null
	 * means nothing was started.
	 */
	Intent ring(String number) {
		shadowOf(app).clearNextStartedActivities();
		phone.setCallState(CALL_STATE_RINGING, number);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void contactsOwnVideoShowsWithTheRingerSilencedUntilTheCallEnds() throws Exception {
		ContactsStub contacts = ContactsStub.register();
		String ann = String.valueOf(contacts.add("Ann", "5551234", true));
		String path = video("ann.mp4");
		NetUtils.assignAsContactRingtonePath(app, ann, "b7e41f09", path, null, 1, 0);
		// The default ringtone is set as well, so the contact's own video must take priority over
		// it.
		NetUtils.setAsRingtone(app, video("default.mp4"), null, "a1b2c3d4", 1, 0);
		NetUtils.setVolumeEnabled(app, true);
		NetUtils.setVolume(app, 4);
		// Vibrate is chosen as the starting mode so the test can tell that the exact earlier mode
		// is restored, not just normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Robolectric.buildService(IncomingCallService.class).create();

		Intent shown = ring("5551234");
		// The ringer is silenced as soon as the call rings, so only the video's sound plays.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(IncomingCallActivity.class.getName(), shown.getComponent().getClassName());
		IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, shown).setup().get();
		assertEquals("Ann", ((TextView) screen.findViewById(R.id.mrt_preview_title)).getText().toString());
		assertEquals("5551234", ((TextView) screen.findViewById(R.id.mrt_preview_number)).getText().toString());
		VideoView videoView = screen.findViewById(R.id.videoView);
		assertEquals(path, shadowOf(videoView).getVideoPath());
		MediaPlayer player = new MediaPlayer();
		// When the video is prepared, its volume is applied: level 4 becomes 0.4 on both channels
		// (4 / 10).
		shadowOf(videoView).getOnPreparedListener().onPrepared(player);
		assertEquals(0.4f, shadowOf(player).getLeftVolume(), 1e-6);
		assertEquals(0.4f, shadowOf(player).getRightVolume(), 1e-6);

		// Ending the call restores the saved ringer mode and finishes the call screen.
		phone.setCallState(CALL_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownCallerGetsTheDefaultAndAMissingFileNothing() throws Exception {
		ContactsStub.register().add("Ann", "5551234", true);
		String path = video("default.mp4");
		NetUtils.setAsRingtone(app, path, null, "a1b2c3d4", 1, 0);
		Robolectric.buildService(IncomingCallService.class).create();

		// A number that matches no contact gets the default video, no name, and the raw number.
		Intent shown = ring("5559999");
		assertEquals(path, shown.getStringExtra(IncomingCallActivity.P_PATH));
		assertNull(shown.getStringExtra(IncomingCallActivity.P_NAME));
		assertEquals("5559999", shown.getStringExtra(IncomingCallActivity.P_NUMBER));
		phone.setCallState(CALL_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// The stored contact has no video of its own, so it falls back to the default. With that
		// file deleted, no screen is started and the ringer is left alone.
		new File(path).delete();
		assertNull(ring("5551234"));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}
}
