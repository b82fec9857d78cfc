/*
 * Shows a list of featured ringtones loaded by a HotMusicTask, with a progress dialog shown while
 * it runs. Each ringtone reported through HMT_OnReady is added to the adapter without a redraw,
 * and HMT_OnFinished refreshes the list once and sets bFinished. getView starts a ThumbnailTask
 * for each bound row whose bitmap is missing and records it in mTaskTBs by position.
 * TT_OnThumbnailReady sets the image only if that row is still on screen. The adapter is handed to
 * the next instance across a configuration change only after a successful load, and onDestroy
 * cancels the list task and every pending thumbnail task.
 */
package me.akb.mmringtone;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import me.akb.mmringtone.task.HotMusicTask;
import me.akb.mmringtone.task.Ringtone;
import me.akb.mmringtone.task.ThumbnailTask;
import me.akb.mmringtone.utils.RingbowHelper;

public class FeaturedActivity extends ListActivity
	implements HotMusicTask.Listener, ThumbnailTask.Listener
{
	
	private static class MyAdapter extends BaseAdapter
	{
		private List<Ringtone> mRingtones = new LinkedList<Ringtone>();
		private FeaturedActivity mActivity = null;
		/**
		 * Stays false from HMT_OnBegin until a load ends without error;
		 * onRetainNonConfigurationInstance hands the adapter over only when this is true, so a
		 * half-filled list is never carried to the next instance.
		 */
		boolean bFinished = false;
		
		public MyAdapter(FeaturedActivity activity)
		{
			mActivity = activity;
		}
		
		@Override
		public int getCount()
		{
			return mRingtones.size();
		}

		@Override
		public Ringtone getItem(int position)
		{
			Ringtone ringtone = null;
			try { ringtone = mRingtones.get(position); } catch(Exception e){}
			return ringtone;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			if (view == null)
			{
				view = LayoutInflater.from(mActivity)
					.inflate(R.layout.featured_item, parent, false);
				
				ViewHolder vh = new ViewHolder();
				
				vh.mTVArtist = (TextView)view.findViewById(R.id.Artist);
				vh.mTVSong = (TextView)view.findViewById(R.id.Title);
				vh.mIVThumbnail =
					(ImageView)view.findViewById(R.id.Thumbnail);
				
				view.setTag(vh);
			}
			
			ViewHolder vh = (ViewHolder)view.getTag();
			Ringtone rt = getItem(position);
			
			if (rt != null)
			{
				vh.mTVSong.setText(rt.mTitle);
				vh.mTVArtist.setText(rt.mArtist);
				
				// A ringtone that already holds a bitmap needs no task; any other bind of the row
				// starts a fresh ThumbnailTask, even if one is still pending for the same
				// position.
				if (rt.mBmp != null)
				{
					vh.mIVThumbnail.setImageBitmap(rt.mBmp);
				}
				else
				{
					// Clear previous imageview content.
					vh.mIVThumbnail.setImageResource(
						R.drawable.default_thumbnail);
					// Retreive picture.
					Integer pos = position;
					
					// If the executor rejects the task, the row keeps the default image and
					// nothing is recorded in mTaskTBs; the next bind of that row tries again
					// because the bitmap is still missing.
					try
					{
						// The position travels with the task so that the callback can find which
						// row to update.
						ThumbnailTask t = new ThumbnailTask(mActivity);
						t.execute(rt, pos);
						
						// Keyed by list position, so a later task for the same position replaces
						// the map entry, and the one replaced is cancelled.
						ThumbnailTask old = mActivity.mTaskTBs.put(pos, t);
						if (old != null)
							old.cancel(true);
					}
					catch(RejectedExecutionException e)
					{}
				}
			}
			
			return view;
		}

		public void add(Ringtone rt)
		{
			// Unlike the category adapter, add does not notify the list; HMT_OnFinished calls
			// notifyDataSetChanged once after all items have arrived.
			mRingtones.add(rt);
		}
		
		private class ViewHolder
		{
			TextView mTVArtist;
			TextView mTVSong;
			ImageView mIVThumbnail;
		}
	}
	
	private static final int DLG_LOADING = 1;
	private MyAdapter mAdapter = null;
	private HotMusicTask mTask = null;
	/**
	 * Holds pending thumbnail tasks by list position; an entry is removed when its thumbnail
	 * arrives, and every remaining entry is cancelled in onDestroy.
	 */
	private HashMap<Integer, ThumbnailTask> mTaskTBs =
		new HashMap<Integer, ThumbnailTask>(6);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.featured);
		
		AdsView.createAdWhirl(this);
		
		// Returns non-null only when the previous instance retained an adapter whose load had
		// finished.
		mAdapter = (MyAdapter)getLastNonConfigurationInstance();
		
		if (mAdapter == null)
		{
			mAdapter = new MyAdapter(this);
			setListAdapter(mAdapter);
			
			mTask = new HotMusicTask(this);
			mTask.execute(RingbowHelper.getHotMusicURL());
		}
		else
		{
			mAdapter.mActivity = this;
			setListAdapter(mAdapter);
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Returning null while loading means that rotating mid-load makes the new instance start
		// its own HotMusicTask from scratch.
		return ((mAdapter != null) && mAdapter.bFinished) ?
			mAdapter : null;
	}
	
	@Override
	public void onDestroy()
	{
		if (mTask != null)
		{ mTask.cancel(true); mTask = null; }
		
		// Each pending thumbnail task is cancelled, and the map is then cleared so that no
		// cancelled task is left in it.
		for (Enumeration<Integer> enu = Collections.enumeration(
			mTaskTBs.keySet()); enu.hasMoreElements(); )
		{
			mTaskTBs.get(enu.nextElement()).cancel(true);
		}
		mTaskTBs.clear();
		
		getListView().setAdapter(null);
		mAdapter = null;

		super.onDestroy();
	}
	@Override
	protected void onListItemClick(ListView l, View v,
		int position, long id)
	{	
		Ringtone rt = mAdapter.getItem(position);
		// getItem returns null for a position outside the list, and in that case the click is
		// ignored.
		if (rt != null)
		{
			RingtoneListActivity.startActivity(this,
				rt.mTitle,
				RingbowHelper.getByArtistAndTitleURL(rt.mArtist, rt.mTitle));
		}
	}
			
	@Override
	public void HMT_OnBegin()
	{
		// The flag is reset at the start so that the adapter is not retained while this load is in
		// progress.
		if (mAdapter != null) mAdapter.bFinished = false;
		showDialog(DLG_LOADING);
	}
	
	@Override
	public void HMT_OnReady(Ringtone rt)
	{
		if (mAdapter != null) mAdapter.add(rt);
	}
	
	@Override
	public void HMT_OnFinished(boolean bError)
	{
		// Pairs with showDialog in HMT_OnBegin.
		dismissDialog(DLG_LOADING);
		mTask = null;
		
		// On error the list is not refreshed and bFinished stays false, so the adapter will not be
		// retained across a configuration change.
		if (bError)
		{
			Toast.makeText(this,
				this.getResources().getString(R.string.ERR_NETWORK),
				Toast.LENGTH_SHORT).show();
		}
		else if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
			mAdapter.bFinished = true;
		}
	}

	@Override
	public void TT_OnThumbnailReady(int pos, Ringtone rt)
	{
		ListView listView = getListView();
		int firstPos = listView.getFirstVisiblePosition();
		int count = listView.getChildCount();
		
		// Only rows on screen have child views. For example, with firstPos 10 and count 6,
		// positions 10 to 15 are visible: pos 12 maps to child index 2, while pos 17 is skipped
		// and only its map entry is removed.
		if ((pos >= firstPos) && (pos < (firstPos + count)))
		{
			View v = listView.getChildAt(pos - firstPos);
			MyAdapter.ViewHolder vh =
				(MyAdapter.ViewHolder)v.getTag();
			vh.mIVThumbnail.setImageBitmap(rt.mBmp);
		}
		
		// The entry is dropped whether or not the row was visible, so the map holds only tasks
		// that are still pending.
		mTaskTBs.remove(pos);
	}
	
	@Override
	public void TT_OnBegin()
	{}
	
	@Override
	public void TT_OnFinished(boolean bError)
	{}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog dialog;

		switch(id)
		{
			case DLG_LOADING:
				dialog = new ProgressDialog(this);
				dialog.setTitle("A moment please...");
				dialog.setMessage("Retreiving data...");
				dialog.setIndeterminate(true);
				// Being cancelable lets Back close the dialog; no cancel listener is set, so the
				// HotMusicTask keeps running.
				dialog.setCancelable(true);
				break;
				
			default:
				dialog = null;
				break;
		}

		return dialog;
	}
	
}
