/*
 * Loads a JSON array from the given URL, using a copy cached for up to a week when it parses, and
 * turns each element into a Ringtone with its title, artist and image path. Each Ringtone is
 * handed to HMT_OnReady on the UI thread as soon as it is built, so a list can fill in while
 * parsing continues.
 */
package me.akb.mmringtone.task;

import android.os.AsyncTask;

import me.akb.mmringtone.utils.FileCacheMan;
import me.akb.mmringtone.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotMusicTask extends AsyncTask<String, Ringtone, Integer> {

    public interface Listener {
        public void HMT_OnBegin();
        public void HMT_OnReady(Ringtone ringtone);
        public void HMT_OnFinished(boolean bError);
    }
    
    private Listener mListener = null;

    public HotMusicTask(Listener l) {
        mListener = l;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String url = params[0];
        try {
            // A cached string that fails to parse ends the task with 0 rather than refetching.
            String s = FileCacheMan.getStringCache(url, FileCacheMan.ONE_WEEK);
            JSONArray items = null;
            if (null != s) {
                items = new JSONArray(s);
            }
            if (null == items) {
                s = NetUtils.loadString(url);
                items = new JSONArray(s);
                // Written only after the fetched text parses, so the cache never holds text that
                // failed as an array.
                FileCacheMan.putStringCache(url, s);
            }
            
            for(int i=0;i< items.length(); ++i) {
                JSONObject item = items.getJSONObject(i);
                Ringtone ringtone = new Ringtone();
                // Each of the three keys is required: one missing key throws, stops the loop and
                // finishes with 0, while ringtones already published stay delivered.
                ringtone.mTitle = item.getString("title");
                ringtone.mArtist = item.getString("artist");
                ringtone.mThumbnail = item.getString("image");
                publishProgress(ringtone);
            }
        } catch(Exception e) {
            return 0;
        }

        return 1;
    }

    @Override
    protected void onPreExecute() {
        if (null != mListener) {
            mListener.HMT_OnBegin();
        }
    }

    @Override
    protected void onProgressUpdate(Ringtone... ringtones) {
        if (null != mListener) {
            mListener.HMT_OnReady(ringtones[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            mListener.HMT_OnFinished(result.intValue()==0);
        }
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }
}
