/*
 * The task runs on AsyncTask. onPreExecute calls QT_OnBegin, the background step parses each array
 * entry into a Ringtone and publishes it, onProgressUpdate hands each one to QT_OnRingtoneReady on
 * the main thread, and onPostExecute reports an error when the result is 0.
 */
package me.akb.mmringtone.task;

import android.os.AsyncTask;

import me.akb.mmringtone.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of ringtones, a JSON array at the given URL, and publishes one Ringtone per
 * entry.
 */
public class QueryTask extends AsyncTask<String, Ringtone, Integer> {

    public interface Listener {
        public void QT_OnBegin();
        public void QT_OnRingtoneReady(Ringtone ringtone);
        public void QT_OnFinished(boolean bError);
    }

    private Listener mListener = null;

    public QueryTask(Listener l) {
        mListener = l;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Any failure, whether network, JSON or a missing field, stops at that entry and returns
        // 0; entries already published stay delivered.
        try {
            JSONArray items = new JSONArray(NetUtils.loadString(params[0]));
            for (int i = 0; i < items.length(); ++i) {
                JSONObject item = items.getJSONObject(i);
                Ringtone ringtone = new Ringtone();
                ringtone.mKey = item.getString("key");
                ringtone.mTitle = item.getString("title");
                ringtone.mArtist = item.getString("artist");
                ringtone.mRating = item.getInt("rating");
                ringtone.mThumbnail = item.getString("image");
                // Only key, title, artist, rating and image are filled; the other Ringtone fields
                // keep their defaults.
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
            mListener.QT_OnBegin();
        }
    }

    @Override
    protected void onProgressUpdate(Ringtone... ringtones) {
        if (null != mListener) {
            mListener.QT_OnRingtoneReady(ringtones[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            mListener.QT_OnFinished(result.intValue()==0);
        }
    }

    @Override
    protected void onCancelled() {
        // With the listener dropped, progress still queued after cancel reaches no one.
        mListener = null;
    }
}
