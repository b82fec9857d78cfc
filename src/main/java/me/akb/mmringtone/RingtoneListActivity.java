/*
 * Shows one page of ringtones fetched from a request URL, with previous and next buttons and row
 * thumbnails loaded in the background. A QueryTask reports its start, each ringtone and its end
 * through the QT_ callbacks. Ringtones collect in the adapter, and the list is redrawn once at the
 * end, while a loading dialog covers the screen and the paging footer is hidden. Binding a row
 * without a bitmap starts a ThumbnailTask, kept in mTaskTBs by position, whose image is drawn only
 * if that row is still on screen. Paging cancels those tasks, empties the adapter and queries
 * again with the adapter's page number, and a fully loaded adapter is handed across configuration
 * changes instead of reloading.
 */
package me.akb.mmringtone;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import me.akb.mmringtone.task.QueryTask;
import me.akb.mmringtone.task.Ringtone;
import me.akb.mmringtone.task.ThumbnailTask;
import me.akb.mmringtone.utils.AnimViewHelper;
import me.akb.mmringtone.utils.BlockedProgressDialog;
import me.akb.mmringtone.utils.RingbowHelper;

public class RingtoneListActivity extends ListActivity implements QueryTask.Listener, ThumbnailTask.Listener {
	/**
	 * Id passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private static final int DLG_LOADING = 1;
	public static final String P_REQURL = "rurl";
	public static final String P_VIEWTITLE = "vtitle";
	private MyAdapter mAdapter = null;
	private QueryTask mTask = null;
	/**
	 * Maps a list position to the thumbnail task loading that row's image, so a rebind or a page
	 * change can cancel it.
	 */
	private HashMap<Integer, ThumbnailTask> mTaskTBs = new HashMap<Integer, ThumbnailTask>(6);
	private AnimViewHelper mFooter = null;

	/**
	 * Opens the list with the two extras that onCreate reads back: a title and a request URL.
	 */
	public static void startActivity(Context ctx, String viewTitle, String reqURL) {
		Intent intent = new Intent(ctx, RingtoneListActivity.class);
		intent.putExtra(RingtoneListActivity.P_REQURL, reqURL);
		intent.putExtra(RingtoneListActivity.P_VIEWTITLE, viewTitle);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtone_list);

		AdsView.createAdWhirl(this);

		mFooter = new AnimViewHelper(findViewById(R.id.BtnPanel), this);
		mFooter.hideFooterNoAnim();

		Bundle extras = getIntent().getExtras();
		// A non-null value is the adapter handed over by a previous instance, which happens only
		// once its page has finished loading, so no query is started and the footer is shown at
		// once.
		mAdapter = (MyAdapter) getLastNonConfigurationInstance();
		if (mAdapter == null) {
			mAdapter = new MyAdapter(this);
			setListAdapter(mAdapter);
			if (extras == null)
				return;
			mAdapter.setReqURL(extras.getString(P_REQURL));

			mTask = new QueryTask(this);
			mTask.execute(mAdapter.getReqUrl());
		} else {
			// The retained adapter still points at the destroyed activity, which it uses to
			// inflate rows and start thumbnail tasks, so it is rebound here.
			mAdapter.mActivity = this;
			setListAdapter(mAdapter);
			mFooter.showFooter();
		}
		setTitle(extras.getString(P_VIEWTITLE));

		Button prevBtn = (Button) findViewById(R.id.PrePage);
		prevBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mTask is null only between queries, so clicks during a load are ignored;
				// previousPage returns false on page 0 and leaves the counter unchanged.
				if (mTask == null && mAdapter.previousPage()) {
					// cancel all thumbnail tasks
					for (Enumeration<Integer> enu = Collections.enumeration(mTaskTBs.keySet()); enu.hasMoreElements();
						mTaskTBs.get(enu.nextElement()).cancel(true));
					mAdapter.clear();
					
					mTask = new QueryTask(RingtoneListActivity.this);
					mTask.execute(RingbowHelper.getPage(mAdapter.getReqUrl(), mAdapter.nPage));
				}
			}
		});
		
		Button nextBtn = (Button) findViewById(R.id.NextPage);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// nextPage refuses when the current page's row count is not a multiple of 10,
				// which is taken as the last page, or when the counter is already 99.
				if (mTask == null && mAdapter.nextPage()) {
					// cancel all thumbnail tasks
					for (Enumeration<Integer> enu = Collections.enumeration(mTaskTBs.keySet()); enu.hasMoreElements();
						mTaskTBs.get(enu.nextElement()).cancel(true));
					mTaskTBs.clear();
					mAdapter.clear();

					mTask = new QueryTask(RingtoneListActivity.this);
					mTask.execute(RingbowHelper.getPage(mAdapter.getReqUrl(), mAdapter.nPage));
				}
			}
		});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only a fully loaded adapter is kept; during a load null is returned, and the new
		// instance starts the query again from the extras.
		if (mAdapter != null && mAdapter.bFinished) {
			return mAdapter;
		}
		else {
			return null;
		}
	}

	@Override
	public void onDestroy() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		// The empty-bodied loop cancels every pending thumbnail task before the map is emptied.
		for (Enumeration<Integer> enu = Collections.enumeration(mTaskTBs.keySet()); enu.hasMoreElements();
			mTaskTBs.get(enu.nextElement()).cancel(true));
		mTaskTBs.clear();

		getListView().setAdapter(null);
		mAdapter = null;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// getItem returns null for a position outside the list instead of throwing.
		Ringtone rt = mAdapter.getItem(position);
		if (rt != null)
			RingtoneDetailActivity.startActivity(this, rt.mKey, rt.mTitle, rt.mArtist, rt.mRating, rt.mThumbnail, false);
	}

	public void QT_OnBegin() {
		mFooter.hideFooter();
		if (mAdapter != null)
			mAdapter.bFinished = false;
		showDialog(DLG_LOADING);
	}

	public void QT_OnFinished(boolean bError) {
		removeDialog(DLG_LOADING);
		mTask = null;
		if (!bError) {
			if (mAdapter != null) {
				// QT_OnRingtoneReady adds rows without notifying, so the list is redrawn here once
				// the whole page has arrived.
				mAdapter.notifyDataSetChanged();
				mAdapter.bFinished = true;

				mFooter.showFooter();
			}
		}
		else {
			// On failure the footer stays hidden and bFinished stays false, so this adapter is not
			// retained on rotation.
			Toast.makeText(this, getResources().getString(R.string.ERR_NETWORK), Toast.LENGTH_SHORT).show();
		}
	}

	public void QT_OnRingtoneReady(Ringtone rt) {
		if (mAdapter != null)
			mAdapter.add(rt);
	}

	public void TT_OnBegin() {
	}

	public void TT_OnFinished(boolean bError) {
	}

	public void TT_OnThumbnailReady(int pos, Ringtone rt) {
		ListView listView = getListView();
		int firstPos = listView.getFirstVisiblePosition();
		int count = listView.getChildCount();

		// Only on-screen rows have child views: with a first visible position of 5 and 6 children,
		// positions 5 to 10 qualify, and position 7 maps to child 2.
		if (pos >= firstPos && pos < (firstPos + count)) {
			MyAdapter.ViewHolder vh = (MyAdapter.ViewHolder) listView.getChildAt(pos - firstPos).getTag();
			vh.mIVThumbnail.setImageBitmap(rt.mBmp);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		BlockedProgressDialog dialog;
		switch (id) {
		case DLG_LOADING:
			dialog = new BlockedProgressDialog(this);
			dialog.setTitle("A moment please...");
			dialog.setMessage("Retreiving data...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Holds the current page's ringtones, the request URL and the page counter; being static, it
	 * carries its activity in mActivity and can outlive a rotation.
	 */
	private static class MyAdapter extends BaseAdapter {
		/**
		 * Set true when a query ends without error and read to decide whether to retain the
		 * adapter.
		 */
		boolean bFinished = false;
		List<Ringtone> mRingtones = new LinkedList<Ringtone>();
		private String mReqURL = null;
		private int nPage = 0;
		private RingtoneListActivity mActivity = null;

		public MyAdapter(RingtoneListActivity activity) {
			mActivity = activity;
		}

		public void setReqURL(String url) {
			mReqURL = url;
		}

		public String getReqUrl() {
			return mReqURL;
		}

		public int getCount() {
			return mRingtones.size();
		}

		public Ringtone getItem(int position) {
			Ringtone ringtone = null;
			try {
				ringtone = mRingtones.get(position);
			}
			catch (Exception e) {
			}
			return ringtone;
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView mTVTitle;
			ImageView mIVThumbnail;
			TextView mArtist;
			RatingBar mRating;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder vh;
			if (convertView == null) {
				// A new row caches its child views in a ViewHolder tag, and recycled rows reuse
				// that tag.
				view = LayoutInflater.from(mActivity).inflate(R.layout.ringtone_list_item, parent, false);
				vh = new ViewHolder();
				vh.mTVTitle = (TextView) view.findViewById(R.id.Title);
				vh.mIVThumbnail = (ImageView) view.findViewById(R.id.Thumbnail);
				vh.mArtist = (TextView) view.findViewById(R.id.Artist);
				vh.mRating = (RatingBar) view.findViewById(R.id.Rating);
				view.setTag(vh);
			}
			else {
				view = convertView;
			}

			vh = (ViewHolder) view.getTag();
			Ringtone rt = getItem(position);
			if (rt != null) {
				vh.mTVTitle.setText(rt.mTitle);
				if (rt.mBmp != null)
					vh.mIVThumbnail.setImageBitmap(rt.mBmp);
				else {
					vh.mIVThumbnail.setImageResource(R.drawable.default_thumbnail);
					// A task starts each time a row without a bitmap is bound. The one it replaces
					// for the same position is cancelled.
					Integer pos = position;
					ThumbnailTask t = new ThumbnailTask(mActivity);
					t.execute(rt, pos);
					ThumbnailTask old = mActivity.mTaskTBs.put(pos, t);
					if (old != null)
						old.cancel(true);
				}
				vh.mArtist.setText(rt.mArtist);
				// Treats the rating as out of 100 and scales it to five stars: 80 gives 5 * 0.8 =
				// 4.0.
				vh.mRating.setRating(5f * (rt.mRating / 100f));
			}
			return view;
		}

		public void add(Ringtone rt) {
			mRingtones.add(rt);
		}

		public void clear() {
			mRingtones.clear();
			notifyDataSetChanged();
		}

		public boolean nextPage() {
			// An empty page also passes, since 0 % 10 is 0. For example, 10 rows move page 0 to 1,
			// while 7 rows return false.
			if (mRingtones.size() % 10 != 0) // No need to check pagination
				return false;

			boolean result = true;
			// Keeps the counter within 0 to 99.
			if (nPage == 99)
				result = false;
			else
				++nPage;
			return result;
		}

		public boolean previousPage() {
			boolean result = true;
			if (nPage == 0)
				result = false;
			else
				--nPage;
			return result;
		}
	}
}
