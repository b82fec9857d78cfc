/*
 * Shows a list of category names fetched by a CategoryTask from the URL RingbowHelper supplies.
 * Each name the task reports through CT_OnUpdate is appended to the adapter, and the list redraws
 * at once. When getLastNonConfigurationInstance returns an adapter, onCreate reuses it and points
 * it at the new activity instead of starting another fetch. Tapping a row opens
 * RingtoneListActivity for that category's URL. onDestroy cancels a running task and detaches the
 * adapter.
 */
package me.akb.mmringtone;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import me.akb.mmringtone.task.CategoryTask;
import me.akb.mmringtone.utils.RingbowHelper;

public class CategoryActivity extends ListActivity
	implements CategoryTask.Listener
{
	
	protected static class MyAdapter extends BaseAdapter
	{
		private List<String> mCategoryList = new LinkedList<String>();
		private CategoryActivity mActivity = null;
		
		public MyAdapter(CategoryActivity activity)
		{
			mActivity = activity;
		}
		
		@Override
		public int getCount() { return mCategoryList.size(); }

		@Override
		public String getItem(int pos)
		{
			String s = null;
			// An out-of-range position is caught here, so getItem returns null rather than
			// throwing, and getView then leaves that row's text as it was.
			try { s = mCategoryList.get(pos); } catch(Exception e) {}
			return s;
		}
		
		@Override
		public long getItemId(int pos) { return pos; }

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			// A row is inflated only when the list offers no recycled view; a recycled view
			// already carries its ViewHolder tag, so the lookup below works in both cases.
			if (convertView == null)
			{
				view = LayoutInflater.from(mActivity)
					.inflate(R.layout.category_item, parent, false);
				
				ViewHolder vh = new ViewHolder();
				vh.mTVText = (TextView)view.findViewById(R.id.Text);
				view.setTag(vh);
			}
			
			ViewHolder vh = (ViewHolder)view.getTag();
			String categoryName = getItem(pos);
			
			if (categoryName != null)
			{
				vh.mTVText.setText(categoryName);
			}
			
			return view;
		}

		public void add(String categoryName)
		{
			mCategoryList.add(categoryName);
			// Notifying after every name makes rows appear one by one while the task is still
			// reporting.
			notifyDataSetChanged();
		}
		
		class ViewHolder
		{
			TextView mTVText;
		}
		
	}
	
	private MyAdapter mAdapter = null;
	private CategoryTask mTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.category);
		
		AdsView.createAdWhirl(this);
		
		mAdapter = (MyAdapter)getLastNonConfigurationInstance();
		
		if (mAdapter == null)
		{
			mAdapter = new MyAdapter(this);
			getListView().setAdapter(mAdapter);
			mTask = new CategoryTask(this);
			mTask.execute(RingbowHelper.getCategoryListURL());
		}
		else
		{
			// A retained adapter still refers to the old activity; re-pointing it gives getView a
			// live context to inflate rows with.
			mAdapter.mActivity = this;
			getListView().setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Cancelling stops a running fetch from calling back into an activity that is being torn
		// down.
		if (mTask != null)
		{ mTask.cancel(true); mTask = null; }
		
		getListView().setAdapter(null);
		mAdapter = null;

		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{	
		String categoryName = mAdapter.getItem(position);
		String reqURL = RingbowHelper.getCategoryURL(categoryName);
		RingtoneListActivity.startActivity(this, categoryName, reqURL);
	}

	@Override
	public void CT_OnBegin()
	{}
	
	@Override
	public void CT_OnUpdate(String categoryName)
	{
		// The null check covers callbacks that arrive after onDestroy has cleared the adapter.
		if (mAdapter != null) mAdapter.add(categoryName);
	}
	
	@Override
	public void CT_OnFinished(boolean bError)
	{
		// Clearing the reference marks the fetch as done, so onDestroy has nothing to cancel.
		mTask = null;
	}
	
	
}
