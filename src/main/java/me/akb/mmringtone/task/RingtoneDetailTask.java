/*
 * Loads one ringtone's detail JSON object, taking a cached copy up to a month old or else fetching
 * the URL built from the key, and copies its fields into a new Ringtone. Both image paths are
 * cleaned of a doubled "/video" segment before use. The Ringtone reaches RDT_OnRingtoneReady on
 * the UI thread, and the raw text stays in the task for later reading.
 */
package me.akb.mmringtone.task;

import android.os.AsyncTask;
import android.util.Log;

import me.akb.mmringtone.utils.FileCacheMan;
import me.akb.mmringtone.utils.NetUtils;
import me.akb.mmringtone.utils.RingbowHelper;

import org.json.JSONObject;

/**
 * Loads one ringtone's detail JSON by key (params[0]) and publishes a single Ringtone. The raw
 * JSON is kept for getJSonResp().
 */
public class RingtoneDetailTask extends AsyncTask<String, Ringtone, Integer> {

    public interface Listener {
        public void RDT_OnBegin();
        public void RDT_OnRingtoneReady(Ringtone ringtone);
        public void RDT_OnFinished(boolean bError);
    }
    
    private final static String TAG = "RingtoneDetailTask";
    
    private String mJSonResp = null;
    private Listener mListener = null;

    public RingtoneDetailTask(Listener l) {
        mListener = l;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.e(TAG, "loading url " + RingbowHelper.getRingtoneURL(params[0]));
        try {
            // The cache is keyed by the key itself, while the network fetch uses the URL built
            // from it.
            String s = FileCacheMan.getStringCache(params[0], FileCacheMan.ONE_MONTH);
            JSONObject item = null;
            if (null != s) {
                item = new JSONObject(s);
            }
            if (null == item) {
                s = NetUtils.loadString(RingbowHelper.getRingtoneURL(params[0]));
                Log.e(TAG, "loaded string: " + s);
                item = new JSONObject(s);
                // Only a string from the network is written, so a cached one keeps its age and
                // expires.
                FileCacheMan.putStringCache(params[0], s);
            }
            
            final Ringtone rt = new Ringtone(); 
            rt.mKey = params[0];
            // A missing required field throws, ends the task with 0 and publishes nothing.
            rt.mCategory = item.getString("category");
            rt.mImageLarge = item.getString("image_large");
            // strip a duplicated "/video" segment from the path
            final int pos = rt.mImageLarge.indexOf("/video");
            final int second_pos = rt.mImageLarge.lastIndexOf("/video");
            if (pos >0 && pos!= second_pos ) {
                rt.mImageLarge = rt.mImageLarge.replaceFirst("/video", "");
            }
            rt.mRating = item.getInt("rating");
            rt.mAuthor = item.getString("author");
            rt.mArtist = item.getString("artist");
            rt.mThumbnail = item.getString("image");
            // Same doubled-segment rule as for the large image path.
            final int pos2 = rt.mThumbnail.indexOf("/video");
            final int second_pos2 = rt.mThumbnail.lastIndexOf("/video");
            if (pos2 >0 && pos2!= second_pos2 ) {
                rt.mThumbnail = rt.mThumbnail.replaceFirst("/video", "");
            }
            rt.mTitle = item.getString("title");
            rt.mDownloads = item.getInt("download");
            // Size is optional: a missing or non-integer value becomes 0 instead of failing the
            // whole record, unlike every other field here.
            try {
                rt.mSize = item.getInt("size");
            } catch (Exception e) {
                rt.mSize = 0;
            }
            rt.mLink = item.getString("video");
            rt.ratcnt = item.getInt("ratcnt");
            rt.mDate = item.getString("date");
            // Set only after every required field parsed, so a failed load leaves getJSonResp
            // returning what it held before.
            mJSonResp = s;
            
            publishProgress(rt);
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }

        return 1;
    }

    @Override
    protected void onPreExecute() {
        if (null != mListener) {
            mListener.RDT_OnBegin();
        }
    }

    @Override
    protected void onProgressUpdate(Ringtone... ringtones) {
        if (null != mListener) {
            mListener.RDT_OnRingtoneReady(ringtones[0]);
        }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            mListener.RDT_OnFinished(result.intValue()==0);
        }
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }

    /**
     * Written on the background thread; read it after RDT_OnRingtoneReady to get the value for
     * this load.
     */
    public String getJSonResp() {
        return mJSonResp;
    }
}
