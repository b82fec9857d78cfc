/*
 * Lists top artists fetched as JSON from a fixed URL and opens a ringtone search for the tapped
 * artist. The background task puts bare names into MyData.mNames, and numbered display strings are
 * added to the adapter backing mStrings when the task ends. MyData is handed across configuration
 * changes, and each instance builds a fresh ArrayAdapter over the same mStrings, so loaded rows
 * survive without a new fetch.
 */
package me.akb.mmringtone;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;

import me.akb.mmringtone.utils.NetUtils;
import me.akb.mmringtone.utils.RingbowHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopArtistActivity extends ListActivity {
	private FetchLastFMListTask mTask = null;
	private MyData mData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topartist);

		AdsView.createAdWhirl(this);

		setTitle("Top Artists");

		mData = (MyData) getLastNonConfigurationInstance();
		if (mData == null) {
			mData = new MyData();
			mData.mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mData.mStrings);
			getListView().setAdapter(mData.mAdapter);

			mTask = new FetchLastFMListTask();
			mTask.execute("http://ringtones.example/ringtone/topartist/");
		}
		else {
			// The retained adapter was built with the previous activity as its context, so a new
			// one wraps the same strings.
			mData.mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mData.mStrings);
			getListView().setAdapter(mData.mAdapter);
		}

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	
				try {
					// Row i was built from mNames index i, so the position selects the artist name
					// directly.
					RingtoneListActivity.startActivity(TopArtistActivity.this, "Search Results", RingbowHelper.getByArtistURL(mData.mNames.get(position)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mData;
	}

	@Override
	public void onDestroy() {
		// On rotation the fetch goes on and fills the retained MyData for the next instance.
		if (isFinishing() && mTask != null &&  mTask.getStatus() != AsyncTask.Status.FINISHED)
			mTask.cancel(true);
		super.onDestroy();
	}

	public class FetchLastFMListTask extends AsyncTask<String, Integer, Integer> {
		@Override
		public Integer doInBackground(String... urls) {
			Integer result = null;
			try {
				if (urls.length <= 0)
					return result;

				String httpresponse = NetUtils.loadString(urls[0]);
				JSONArray items = new JSONArray(httpresponse);
				JSONObject item = null;
				for (int i=0; i<items.length(); ++i) {
					item = items.getJSONObject(i);
					mData.mNames.add(item.getString("artist"));
				}
			} catch (Exception e) {
				return result;
			}
			return 1;
		}

		@Override
		public void onPostExecute(Integer result) {
			if (result == null) {
				Toast.makeText(TopArtistActivity.this, "Network service is not available, please try again.", Toast.LENGTH_SHORT).show();
				return;
			}

			if (result != 1) {
				Toast.makeText(TopArtistActivity.this, "Network service is not available, please try again.", Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				String name = null;
				for (int i=0; i<mData.mNames.size(); ++i) {
					name = mData.mNames.get(i);
					// Rows are numbered from 1, so the name at index 0 becomes "1. " followed by
					// the name.
					mData.mAdapter.add((i + 1) + ". " + name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * State kept across rotation: mStrings backs the list rows, and mNames holds the bare artist
	 * names in the same order.
	 */
	static private class MyData {
		ArrayAdapter<String> mAdapter;
		ArrayList<String> mStrings = new ArrayList<String>();
		ArrayList<String> mNames = new ArrayList<String>();

		public MyData() {
		}
	}
}
