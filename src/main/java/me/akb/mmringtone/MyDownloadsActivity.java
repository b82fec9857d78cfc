/*
 * Lists the Downloaded rows, newest first, showing title, artist, rating and the thumbnail file
 * named by the key. Tapping a row opens RingtoneDetailActivity for it.
 */
package me.akb.mmringtone;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import me.akb.mmringtone.data.Constants;
import me.akb.mmringtone.data.Downloaded;

/**
 * My Ringtones: the downloaded and homemade ringtones, newest first. Homemade rows carry the app's
 * name as their artist.
 */
public class MyDownloadsActivity extends ListActivity {
	/**
	 * bindView and onListItemClick read columns by position, so this order fixes the indexes: 1
	 * title, 2 artist, 3 key, 4 rating. _id must stay, because a cursor adapter needs it.
	 */
	private static final String[] COLS = { "_id", "title", "artist", "key", "rating" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydownloads);

		Cursor cursor = managedQuery(Downloaded.CONTENT_URI, COLS, null, null, "cdate DESC");
		// The rating is scaled by /100*5, so 60 shows three stars; a missing thumbnail file
		// decodes to null and leaves the image empty.
		setListAdapter(new ResourceCursorAdapter(this, R.layout.mydownloads_item, cursor) {
			@Override
			public void bindView(View view, Context context, Cursor c) {
				((TextView) view.findViewById(R.id.Title)).setText(c.getString(1));
				((TextView) view.findViewById(R.id.Artist)).setText(c.getString(2));
				((RatingBar) view.findViewById(R.id.Rating)).setRating(c.getInt(4) / 100.0f * 5.0f);
				((ImageView) view.findViewById(R.id.Thumbnail)).setImageBitmap(
						BitmapFactory.decodeFile(Constants.get_ThumbnailPath(c.getString(3))));
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) getListAdapter().getItem(position);
		String artist = c.getString(2);
		// No bitmap is passed, and the last argument is true exactly when the row's artist equals
		// the app name.
		RingtoneDetailActivity.startActivity(this, c.getString(3), c.getString(1), artist, c.getInt(4), null,
				getString(R.string.app_name).equals(artist));
	}
}
