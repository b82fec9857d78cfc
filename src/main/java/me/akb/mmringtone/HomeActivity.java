/*
 * Serves as the home screen: a fixed seven-entry menu that opens the other activities, plus a flow
 * for making a video ringtone. onCreate starts the incoming call service, builds the menu, and
 * prepares a name dialog whose OK button is enabled only while the trimmed title is non-empty. The
 * Ringtone Maker entry starts a recorder chosen by platform level and waits for its result.
 * onActivityResult keeps the returned video and thumbnail paths and shows the name dialog, and OK
 * then offers three choices: set as the default ringtone, assign to a contact, or save only. All
 * three choices call saveVideoRingtone, which copies both files under one key and registers the
 * video with the media store and the Downloaded provider. Back stops the application's shared
 * player.
 */
package me.akb.mmringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import me.akb.camcorder.VideoCamera;
import me.akb.mmringtone.data.Constants;
import me.akb.mmringtone.data.Downloaded;
import me.akb.mmringtone.settings.PreferenceSettingActivity;
import me.akb.mmringtone.utils.NetUtils;
import me.akb.simplecamcorder.Camcorder;

public class HomeActivity extends ListActivity implements TextWatcher
{
	private static class MyAdapter extends BaseAdapter
	{
		
		/**
		 * The order must match mHomeIconList and the cases in onListItemClick, which both go by
		 * position; reordering here shifts both icons and targets.
		 */
		private static final String [] mHomeList = {
				"Download Charts",
			    "Categories",
			    "Search",
			    "My Ringtones",
	            "Ringtone Maker",
	            "Ringtone Assignment",
	            "Settings"
		};
		
		/**
		 * One icon per entry in mHomeList; getView indexes both arrays with the same position, so
		 * the two must be the same length.
		 */
		private static final int [] mHomeIconList = {
				R.drawable.ic_menu_chart,
				R.drawable.ic_menu_category,
				R.drawable.ic_menu_search,
				R.drawable.ic_menu_download,
				R.drawable.ic_menu_editor,
				R.drawable.ic_menu_artist,
				R.drawable.ic_menu_feature
		};
		
		private Activity mActivity = null;
		 
		public MyAdapter(Activity activity)
		{
			mActivity = activity;
		}

		@Override
		public int getCount()
		{
			return mHomeList.length;
		}

		@Override
		public String getItem(int pos)
		{
			// No bounds check is needed here, because the list asks only for positions 0 to
			// getCount() minus 1.
			return mHomeList[pos];
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			View view = convertView;

			if (convertView == null)
			{
				view = LayoutInflater.from(mActivity).inflate(
						R.layout.home_list_item, parent, false);

				ViewHolder vh = new ViewHolder();
				vh.mTVText = (TextView) view.findViewById(R.id.Title);
				vh.mIcon = (ImageView) view.findViewById(R.id.Icon);
				view.setTag(vh);
			}

			ViewHolder vh = (ViewHolder) view.getTag();
			vh.mTVText.setText(getItem(pos));
			vh.mIcon.setBackgroundResource(mHomeIconList[pos]);
			
			return view;
		}

		class ViewHolder
		{
			TextView mTVText;
			ImageView mIcon;
		}
	}
	
	private static final int        DIALOG_SETNAME = 10;
	/**
	 * Kept in step with the name field by onTextChanged, and read by saveVideoRingtone as the
	 * title of both inserted rows.
	 */
	private String titleStr;
	private Dialog dialog;
	private Button ok_btn, cancel_btn;
	private EditText mTitle;
	private static final String TAG = "HomeActivity";
    /**
     * This path and the thumbnail path below are filled by onActivityResult from the recorder's
     * extras and consumed by saveVideoRingtone.
     */
    private String   originalvideopath;
    private String   originalthumbnailpath;
    private Context  mContext;
    /**
     * Set by saveVideoRingtone to the new media-store row, or to null if that insert failed; the
     * contact path passes it as intent data after saving.
     */
    private Uri      mCurrentVideoUri;
	
	private MyAdapter mAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home);
		
        /* Start the incoming call service */
        Intent intent = new Intent("me.akb.mmringtone.IncomingCallService");
        // A service intent must name its package as well as its action.
        intent.setPackage(getPackageName());
		startService(intent);
		
		mAdapter = new MyAdapter(this);
		getListView().setAdapter(mAdapter);
		// The name dialog is built once here and returned by onCreateDialog, so showDialog reuses
		// this instance with its listeners already attached.
		dialog = new Dialog(this);
		dialog.setTitle("Set name for video");
		dialog.setContentView(R.layout.setvideoname);
		mTitle = (EditText) dialog.findViewById(R.id.title_input);
		
		if (mTitle != null)
			mTitle.addTextChangedListener(this);
		
		ok_btn = (Button) dialog.findViewById(R.id.ok_button);
		
		if (ok_btn != null){
			// OK starts disabled; onTextChanged enables it once the trimmed title is non-empty.
			ok_btn.setEnabled(false);
			ok_btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					dialog.dismiss();
					// The name dialog closes before the ringtone chooser opens, so only the
					// chooser is on screen.
					setMMRingTone();
				}
			});
		}
		
		cancel_btn = (Button) dialog.findViewById(R.id.cancel_button);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.e(TAG, "onActivityResult: " + requestCode + " " + resultCode);
    	if (resultCode == RESULT_OK)
    	{
    		// Codes 1 and 2 are the two recorder launches in onListItemClick, and both are read
    		// for the same extras; any other successful result is passed on through setResult.
    		if (requestCode == 1 || requestCode == 2)
    		{	
    			originalvideopath = data.getStringExtra("videofile");
    			originalthumbnailpath = data.getStringExtra("thumbnailfile");
    			//set the title here
    			Log.e(TAG, "videofile is " + originalvideopath + " thumbnailfile is " + originalthumbnailpath);

    			setName();
    		}else
    			setResult(RESULT_OK, data);
    	}	
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id)
	{
		switch (pos)
		{			
			case 0: // Charts
			{
				Intent intent = new Intent(this, TopDownloadActivity.class);
			    startActivity(intent);
			}
			break;
			
			case 1: // Categories
			{
				Intent intent = new Intent(this, CategoryActivity.class);
			    startActivity(intent);
			}
			break;
			
			case 2: // Search
			{
				Intent intent = new Intent(this, SearchActivity.class);
			    startActivity(intent);
			}
			break;
			
			case 3: // Downloads
			{
				Intent intent = new Intent(this, MyDownloadsActivity.class);
			    startActivity(intent);
			}
			break;
			
			case 4:  // Homemade
			{
				// Build.VERSION.SDK is the API level as a string. Level 9 (Gingerbread) and above
				// use VideoCamera with request 1, and older levels use Camcorder with request 2.
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
				{				    			
					Intent intent = new Intent(this, VideoCamera.class);		    				    	
					startActivityForResult(intent, 1);    			
				}
				else
				{	
					Intent intent = new Intent(this, Camcorder.class);		    				    	
					startActivityForResult(intent, 2);	
				}				
			}
			break;
			
			case 5:  // Ringtone Assignment
			{
				Intent intent = new Intent(this, RingtoneAssignmentActivity.class);
			    startActivity(intent);				
			}
			break;
			
            case 6: // Settings
            {
                Intent intent = new Intent(this, PreferenceSettingActivity.class);
                startActivity(intent);
            }
            break;

			default:
			
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch(id)
		{

			case DIALOG_SETNAME:
			{
				// Hands out the dialog prepared in onCreate, made cancelable so that Back closes
				// it without saving.
				this.dialog.setCancelable(true);
				dialog = this.dialog;
			}
			break;
				
			default:
			{
				dialog = null;
			}
			break;
		}

		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	 

		// The shared player is stopped before the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			((MMRingToneApp)getApplication()).mPlayer.stop();
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	private void setName(){
		showDialog(DIALOG_SETNAME);
	}
	
	private void setMMRingTone(){
		AlertDialog alert = new AlertDialog.Builder(HomeActivity.this)
		.setIcon(android.R.drawable.ic_popup_reminder)
		.setTitle(R.string.MMRingTone)
		.setMessage(R.string.SetMMRingTone)
		.setPositiveButton(R.string.defaultringtone, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				try
				{
					// The returned array holds the destination video path, the thumbnail path and
					// the key, in that order, matching the first three arguments.
					String[] strings = saveVideoRingtone(originalvideopath, originalthumbnailpath);
					// The type and the 0 match the "type" and "Id" values the contact path puts in
					// its bundle.
					NetUtils.setAsRingtone(getApplicationContext(), strings[0], strings[1], strings[2],
							NetUtils.MMRT_RINGTYPE_VIDEO, 0);
				} catch (Exception e)
				{
					e.printStackTrace();
				}                       	  
			}	                	
		})
		.setNeutralButton(R.string.assigncontact, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				try{
					Bundle bundle = new Bundle();
					// The same three saved values go to ChooseContactActivity as a bundle under
					// the "MMRingtone" extra.
					String[] strings = saveVideoRingtone(originalvideopath, originalthumbnailpath);
					bundle.putString("ringtonepath", strings[0]);
					bundle.putString("imagepath", strings[1]);
					bundle.putString("ringtonekey", strings[2]);
					bundle.putInt("type", NetUtils.MMRT_RINGTYPE_VIDEO);
					bundle.putInt("Id", 0);
					Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
					intent.putExtra("MMRingtone", bundle);
					intent.setData(mCurrentVideoUri);
					startActivity(intent);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton(R.string.save, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				// This choice only copies and registers the video; no ringtone is assigned.
				saveVideoRingtone(originalvideopath, originalthumbnailpath);
			}
		})
		.create();
		alert.show();
	}
	
	private String[] saveVideoRingtone(String originalVideoPath, String originalThumbnailPath){//param: videofile path, thumbnailfile path
		String[] strings = new String[3];
		//copy video to a safe place with md5 key
		String key = NetUtils.generateMD5Key(originalVideoPath);
		String destVideoPath = Constants.get_DataDir() + key + ".mp4";
		NetUtils.copy(originalVideoPath, destVideoPath);
		
		//copy thumbnail to a safe place with md5 key
		String destThumbnailPath = Constants.get_ThumbnailDir() + key + ".png";
		NetUtils.copy(originalThumbnailPath, destThumbnailPath);
		
		strings[0] = destVideoPath;
		strings[1] = destThumbnailPath;
		strings[2] = key;
		
		// The insert is wrapped so that a failure leaves videoUri null, and finally stores
		// whichever result came back in mCurrentVideoUri for the contact path.
		Uri videoTable = Uri.parse("content://media/external/video/media");
		Uri videoUri = null;
		ContentValues videoValues = new ContentValues();
		videoValues.put(Video.Media.TITLE, titleStr);
		videoValues.put(Video.Media.DISPLAY_NAME, this.getString(R.string.app_name));
		videoValues.put(Video.Media.DATE_TAKEN, System.currentTimeMillis());
		videoValues.put(Video.Media.MIME_TYPE, "video/3gpp");
		videoValues.put(Video.Media.DATA, destVideoPath);
		// The size is read from the copied file; File.length returns 0 if that file does not
		// exist.
		videoValues.put(Video.Media.SIZE, new File(destVideoPath).length());
		try
		{
			videoUri = this.getContentResolver().insert(videoTable, videoValues);	
		} catch (Exception e)
		{
			videoUri = null;
			e.printStackTrace();
		} finally
		{
			Log.e(TAG, "homemade video URI: " + videoUri);
			mCurrentVideoUri = videoUri;
		}
		
		// The Downloaded row is inserted even when the media-store insert failed; its videouri is
		// then null.
		ContentValues values = new ContentValues();
		values.put("title", titleStr);
		values.put("artist", this.getString(R.string.app_name));
		values.put("key", key);
		values.put("rating", 100);
		values.put("cdate", System.currentTimeMillis());
		values.put("videouri", videoUri == null ? null : videoUri.toString());		
		this.getContentResolver().insert(Downloaded.CONTENT_URI, values);	
		Log.e(TAG, "homemade video path: " + strings[0]);
		
		return strings;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		//nothing to do here
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		//nothing to do here
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// The whole field is read and trimmed, so a name made only of spaces keeps OK disabled.
		// For example, "  " becomes "" and stays disabled, while " Intro " becomes "Intro" and
		// enables OK.
		titleStr = mTitle.getText().toString();
    	titleStr = titleStr.trim();
    	
    	if (!titleStr.equals("")){
    		ok_btn.setEnabled(true);
    	} else {
    		ok_btn.setEnabled(false);
    	}
		
	}
}
