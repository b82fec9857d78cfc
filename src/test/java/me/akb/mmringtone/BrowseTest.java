/*
 * Tests the browsing screens against the test server: the three top-download tabs, paged ringtone
 * lists, categories, featured items, top artists, search and a server failure. Each test starts an
 * activity, waits until its list has filled, then reads titles, artists, ratings and thumbnails
 * from the row views, or clicks a row and checks the intent it started. The static helpers are
 * reused by other tests. open() builds a list screen from an intent, and loaded() must be called
 * again after every page change before rows are read.
 */
package me.akb.mmringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tall screen lets every row of a page be laid out at once, which loaded() needs because it
 * waits for the child count to equal the adapter's count.
 */
@Config(qualifiers = "h1400dp")
public class BrowseTest extends AppTestBase {
	/** The content intents that TopDownloadActivity put in its three tabs. */
	static List<Intent> tabIntents() {
		// The tab specs are read from the shadow's private field by reflection, so this breaks if
		// that field is renamed.
		TabHost host = Robolectric.setupActivity(TopDownloadActivity.class).getTabHost();
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
		assertEquals(3, specs.size());
		List<Intent> intents = new ArrayList<>();
		for (TabHost.TabSpec spec : specs) {
			intents.add(shadowOf(spec).getContentAsIntent());
			// Each tab's label must equal the view-title extra of the intent it opens, so tab and
			// screen title cannot drift apart.
			assertEquals(intents.get(intents.size() - 1).getStringExtra(RingtoneListActivity.P_VIEWTITLE),
					shadowOf(spec).getIndicatorLabel());
		}
		return intents;
	}

	/** Starts the screen with the intent and waits for its list to fill. */
	static ListView open(Intent intent) throws InterruptedException {
		// setup() runs the activity through resume, which starts the list fetch; open() returns
		// only once loaded() sees the rows.
		Activity a = Robolectric.buildActivity(RingtoneListActivity.class, intent).setup().get();
		ListView list = a.findViewById(android.R.id.list);
		loaded(a, list);
		return list;
	}

	static void loaded(Activity a, ListView list) throws InterruptedException {
		// A list is treated as loaded only when the button panel is visible and every adapter item
		// has a laid-out child view. An empty list never satisfies this, so waitFor keeps waiting.
		waitFor(() -> a.findViewById(R.id.BtnPanel).getVisibility() == View.VISIBLE && list.getChildCount() > 0
				&& list.getChildCount() == list.getAdapter().getCount());
	}

	/**
	 * row is a child index, which equals the adapter position here only because a whole page fits
	 * on screen.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(text(list, i, id));
		return texts;
	}

	static List<String> titles(ListView list) {
		return texts(list, R.id.Title);
	}

	/** Waits for the row's thumbnail to be the server's picture for that key. */
	static void waitForThumbnail(ListView list, int row, String key) throws InterruptedException {
		// Builds an opaque colour: the top byte is fully set and the low 24 bits come from a
		// Random seeded with the key's hash. The same key therefore always yields the same colour,
		// and the first pixel of the loaded bitmap must match it.
		int colour = 0xff000000 | new Random(key.hashCode()).nextInt(0x1000000);
		waitFor(() -> ((ImageView) list.getChildAt(row).findViewById(R.id.Thumbnail)).getDrawable() instanceof BitmapDrawable d
				&& d.getBitmap().getPixel(0, 0) == colour);
	}

	@Test
	public void topDownloadTabsShowPageZeroOfTheirLists() throws Exception {
		List<Intent> tabs = tabIntents();
		// Each entry holds the expected activity title followed by the first two titles on page 0
		// of that tab.
		String[][] expected = { { "Top Download", "Starlight Runner", "Summer Breeze" },
				{ "Top Rating", "Sakura Signal", "Starlight Runner" }, { "Newest", "Cherry Blossom Beat", "Sakura Signal" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(RingtoneListActivity.class.getName(), tabs.get(i).getComponent().getClassName());
			ListView list = open(tabs.get(i));
			assertEquals(expected[i][0], ((Activity) list.getContext()).getTitle().toString());
			assertEquals(Arrays.asList(expected[i][1], expected[i][2]), titles(list).subList(0, 2));
		}
	}

	@Test
	public void ringtoneListPagesShowsRowsAndOpensDetail() throws Exception {
		ListView list = open(tabIntents().get(0));
		Activity a = (Activity) list.getContext();
		// A stored rating of 64 is shown as 3.2 stars, since 64 / 20 = 3.2.
		assertEquals("Luna Park", text(list, 3, R.id.Artist)); // Neon Hearts, rated 64
		assertEquals(3.2f, ((RatingBar) list.getChildAt(3).findViewById(R.id.Rating)).getRating(), 0.01f);
		waitForThumbnail(list, 0, "f1d2e3c4");

		View prev = a.findViewById(R.id.PrePage), next = a.findViewById(R.id.NextPage);
		// On page 0 Previous does nothing: no reload starts, so the count is read at once without
		// calling loaded().
		prev.performClick(); // page 0: nothing to go back to
		assertEquals(10, list.getAdapter().getCount());
		next.performClick();
		loaded(a, list);
		// Page 1 begins at item index 10, since pages hold 10 rows.
		assertEquals("Candy Static", text(list, 0, R.id.Title)); // item 10
		next.performClick();
		loaded(a, list);
		// Page 2 has only 5 rows, so the list holds 25 items in total.
		assertEquals(5, list.getAdapter().getCount());
		// Next on a short page starts no fetch, so the count stays 5 without waiting.
		next.performClick(); // a short page is the last one
		assertEquals(5, list.getAdapter().getCount());
		prev.performClick();
		loaded(a, list);
		assertEquals("Candy Static", text(list, 0, R.id.Title));

		// Clicking a row opens the detail screen, passing that row's key and title as extras.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(RingtoneDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3f5a7b9c", detail.getStringExtra("rtkey"));
		assertEquals("Late Train", detail.getStringExtra("title"));
	}

	@Test
	public void categoriesListOnlyTheTappedCategory() throws Exception {
		CategoryActivity a = Robolectric.setupActivity(CategoryActivity.class);
		ListView list = a.getListView();
		// The category screen is done once all four category rows are laid out.
		waitFor(() -> list.getChildCount() == 4);
		assertEquals(Arrays.asList("Pop", "Rock", "Jazz", "Anime"), texts(list, R.id.Text));
		// Position 2 is the third category, and the list it opens must contain only that
		// category's ringtones.
		shadowOf(list).performItemClick(2);
		assertEquals(Arrays.asList("Blue Room", "Smoky Lounge", "Late Train", "Brass Sunrise", "Cool Rain"),
				titles(open(shadowOf(a).getNextStartedActivity())));
	}

	@Test
	public void featuredListsHotOnesAndOpensThatRingtone() throws Exception {
		FeaturedActivity a = Robolectric.setupActivity(FeaturedActivity.class);
		ListView list = a.getListView();
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(Arrays.asList("Starlight Runner", "Summer Breeze"), titles(list).subList(0, 2));
		assertEquals("Luna Park", text(list, 1, R.id.Artist));
		waitForThumbnail(list, 1, "a1b2c3d4");
		// Clicking a featured row opens a list that holds that one ringtone alone.
		shadowOf(list).performItemClick(1);
		ListView found = open(shadowOf(a).getNextStartedActivity());
		assertEquals(Arrays.asList("Summer Breeze"), titles(found));
		assertEquals("Luna Park", text(found, 0, R.id.Artist));
	}

	@Test
	public void topArtistsAreNumberedAndListTheirRingtones() throws Exception {
		// AsyncTask work is queued on a paused executor, so the recreate below happens before any
		// fetch has run.
		PausedExecutorService fetches = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fetches);
		// turned while the list still loads
		TopArtistActivity a = Robolectric.buildActivity(TopArtistActivity.class).setup().recreate().get();
		// Runs the queued fetches after the recreate, so the new activity instance must still
		// receive the results.
		fetches.runAll();
		// Puts the default executor back so that later tests run their tasks normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		ListView list = a.getListView();
		waitFor(() -> list.getChildCount() > 0);
		// Adapter items are plain strings numbered from 1 in rank order.
		assertEquals("1. Kaito Sora", list.getAdapter().getItem(0));
		assertEquals("2. Luna Park", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		assertEquals(Arrays.asList("Summer Breeze", "Neon Hearts", "Paper Moon Kiss"),
				titles(open(shadowOf(a).getNextStartedActivity())));
	}

	@Test
	public void searchListsMatchesAndKeepsTheKeyword() throws Exception {
		SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
		((EditText) a.findViewById(R.id.Keyword)).setText("rain");
		a.findViewById(R.id.SearchBtn).performClick();
		assertEquals(Arrays.asList("Late Train", "Cool Rain"), titles(open(shadowOf(a).getNextStartedActivity())));
		// A fresh search screen shows the last keyword, so the keyword must be stored outside the
		// activity instance.
		SearchActivity again = Robolectric.setupActivity(SearchActivity.class);
		assertEquals("rain", ((EditText) again.findViewById(R.id.Keyword)).getText().toString());
	}

	@Test
	public void serverFailureShowsNetworkError() throws Exception {
		Intent intent = tabIntents().get(0);
		// Sends requests to port 1 so that the fetch fails; the finally block restores the
		// server's port so later tests can reach it.
		proxyTo(1);
		try {
			Robolectric.buildActivity(RingtoneListActivity.class, intent).setup();
			String err = RuntimeEnvironment.getApplication().getString(R.string.ERR_NETWORK);
			waitFor(() -> err.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			proxyTo(server.getPort());
		}
	}
}
