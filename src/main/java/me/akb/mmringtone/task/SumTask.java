/*
 * Shows a total count quickly and then refreshes it: the last stored value is read on the UI
 * thread before the fetch, published at once, and replaced by the first space-separated token of
 * the fetched text. The newest value is saved to settings when the task finishes.
 */
package me.akb.mmringtone.task;

import android.content.Context;
import android.os.AsyncTask;

import me.akb.mmringtone.utils.NetUtils;
import me.akb.mmringtone.utils.SettingsHelper;

public class SumTask extends AsyncTask<Object, String, Integer> {

    public interface Listener {
        public void ST_OnShowSum(String sum);
    }

    private Listener mListener = null;
    private Context mCtx = null;
    private String mLastTotal = null;

    public SumTask(Context ctx, Listener l) {
        mListener = l;
        mCtx = ctx;
    }

    @Override
    protected Integer doInBackground(Object... args) {
        try {
            if (mLastTotal != null)
                publishProgress(mLastTotal);
            String val_str = NetUtils.loadString("http://app.example/ringtone/counts/");
            // For a reply "1234 56", "1234" is shown and kept; an empty first token publishes
            // nothing new and keeps the earlier value.
            String tokens[] = val_str.split(" ");
            if (tokens[0].length() > 0) {
                publishProgress(tokens[0]);
                mLastTotal = tokens[0];
            }
        } catch(Exception e) {
            // Cleared on failure so onPostExecute writes nothing back.
            mLastTotal = null;
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(String... sums) {
        if (null != mListener) {
            mListener.ST_OnShowSum(sums[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener && null != mLastTotal) {
            SettingsHelper.putTotalRingtoneCount(mCtx, mLastTotal);
        }
    }

    @Override
    protected void onPreExecute() {
        mLastTotal = SettingsHelper.getTotalRingtoneCount(mCtx);
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }    
}
