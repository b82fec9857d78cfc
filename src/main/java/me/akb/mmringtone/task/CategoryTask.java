/*
 * Fetches a JSON array from the URL given as the first parameter, preferring a copy cached for up
 * to a week, and passes each element's "name" to the listener one at a time. doInBackground runs
 * off the UI thread and hands names over through publishProgress, so CT_OnUpdate, like CT_OnBegin
 * and CT_OnFinished, arrives on the UI thread. A cancelled task drops its listener.
 */
package me.akb.mmringtone.task;

import android.os.AsyncTask;
import android.util.Log;

import me.akb.mmringtone.utils.FileCacheMan;
import me.akb.mmringtone.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTask extends AsyncTask<String, String, Integer> {

    public interface Listener {
        public void CT_OnBegin();
        public void CT_OnUpdate(String categoryName);
        public void CT_OnFinished(boolean bError);
    }
    
    private final static String TAG = "CategoryTask";

    private Listener mListener = null;

    public CategoryTask(Listener l) {
        mListener = l;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.e(TAG, "loading " + params[0]);
        try {
            String url = params[0];
            // A cached string that fails to parse throws and ends the task with 0; it does not
            // refetch.
            String s = FileCacheMan.getStringCache(url, FileCacheMan.ONE_WEEK);
            JSONArray items = null;
            if (null != s) {
                items = new JSONArray(s);
            }
            if (null == items) {
                s = NetUtils.loadString(url);
                items = new JSONArray(s);
                // Cached only after the fetched text parses as an array, so network text that is
                // not a valid array never lands in the cache.
                FileCacheMan.putStringCache(url, s);
            }
            
            for(int i=0;i< items.length(); ++i) {
                JSONObject item = items.getJSONObject(i);
                if (null == item) {
                    continue;
                }
                // A missing "name" throws and ends the loop with 0: for three elements where the
                // second lacks the key, the first name is still delivered and CT_OnFinished then
                // gets true.
                String category = item.getString("name");
                if (null == category) {
                    continue;
                }
                publishProgress(category);
            }
        } catch(Exception e) {
            return 0;
        }

        return 1;
    }

    @Override
    protected void onPreExecute() {
        if (null != mListener) {
            mListener.CT_OnBegin();
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (null != mListener) {
            mListener.CT_OnUpdate(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            // 0 means failure, so bError is true exactly when doInBackground returned 0.
            mListener.CT_OnFinished(result.intValue()==0);
        }
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }
}
