package me.akb.mmringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import me.akb.camcorder.VideoCamera;
import me.akb.mmringtone.settings.PreferenceSettingActivity;
import me.akb.mmringtone.task.MediaPlayerWrapper;
import me.akb.mmringtone.utils.SettingsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartAndHomeTest extends AppTestBase {
	@Test
	public void splashShowsTheServersCountThenOpensHome() throws Exception {
		StarterActivity starter = Robolectric.setupActivity(StarterActivity.class);
		ProgressBar bar = starter.findViewById(R.id.ProgBar);
		TextView msg = starter.findViewById(R.id.Msg);
		waitFor(() -> msg.getVisibility() == View.VISIBLE);
		assertEquals("Loading 25 ringtones...", msg.getText().toString());
		waitFor(() -> "25".equals(SettingsHelper.getTotalRingtoneCount(starter)));

		int before = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(before + 10, bar.getProgress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(starter.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheSplashOpensNoHome() {
		ActivityController<StarterActivity> splash = Robolectric.buildActivity(StarterActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void splashShowsTheSavedCountFirst() throws Exception {
		SettingsHelper.putTotalRingtoneCount(RuntimeEnvironment.getApplication(), "1234");
		proxyTo(1); // nothing answers: only the saved count can show
		try {
			StarterActivity starter = Robolectric.setupActivity(StarterActivity.class);
			TextView msg = starter.findViewById(R.id.Msg);
			waitFor(() -> msg.getVisibility() == View.VISIBLE);
			assertEquals("Loading 1,234 ringtones...", msg.getText().toString());
		} finally {
			proxyTo(server.getPort());
		}
	}

	@Test
	public void homeListsTheSevenEntriesAndOpensEach() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		assertEquals("me.akb.mmringtone.IncomingCallService", shadowOf(home).getNextStartedService().getAction());

		ListView list = home.getListView();
		Class<?>[] screens = { TopDownloadActivity.class, CategoryActivity.class, SearchActivity.class,
				MyDownloadsActivity.class, VideoCamera.class, RingtoneAssignmentActivity.class,
				PreferenceSettingActivity.class };
		assertEquals(screens.length, list.getCount());
		for (int i = 0; i < screens.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(((ImageView) row.findViewById(R.id.Icon)).getBackground());
			shadowOf(list).performItemClick(i);
			Intent started = i == 4 ? shadowOf(home).getNextStartedActivityForResult().intent
					: shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}

		boolean[] stopped = { false };
		((MMRingToneApp) home.getApplication()).mPlayer = new MediaPlayerWrapper() {
			@Override
			public void stop() {
				stopped[0] = true;
			}
		};
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(stopped[0]);
	}
}
