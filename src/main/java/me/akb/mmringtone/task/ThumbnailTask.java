/*
 * Loads the thumbnail for one Ringtone from the image cache or the network and sets it on that
 * same Ringtone, then reports it with its list position through TT_OnThumbnailReady on the UI
 * thread. Parameters are the Ringtone followed by an Integer position; each task handles a single
 * ringtone and publishes at most once.
 */
package me.akb.mmringtone.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import me.akb.mmringtone.utils.FileCacheMan;
import me.akb.mmringtone.utils.NetUtils;
import me.akb.mmringtone.utils.RingbowHelper;

public class ThumbnailTask extends AsyncTask<Object, ThumbnailTask.TaskParam, Integer> {

    public interface Listener {
        public void TT_OnBegin();
        public void TT_OnThumbnailReady(int pos, Ringtone rt);
        public void TT_OnFinished(boolean bError);
    }
    
    private Listener mListener = null;

    public ThumbnailTask(Listener l) {
        mListener = l;
    }

    /**
     * Carries position and ringtone together as one progress value.
     */
    protected static class TaskParam {
        int mPos;
        Ringtone mRingtone;
        public TaskParam(int p, Ringtone r) {
            mPos = p;
            mRingtone = r;
        }
    }
    
    @Override
    protected Integer doInBackground(Object... params) {
        try {
            final Integer pos = (Integer)params[1];
            // A cancelled task stops before any lookup; AsyncTask then calls onCancelled instead
            // of onPostExecute, so this 1 is never reported.
            if (isCancelled()) 
                return 1;
            
            final Ringtone rt = (Ringtone)params[0];
            if (null == rt) 
                return 0;
            
            if (null == rt.mThumbnail || rt.mThumbnail.length() <= 0) 
                return 0;
            
            // Treated like an empty path: this one image path finishes with 0 and no fetch.
            if (rt.mThumbnail.equals("image/80fab5a5e9e25f5d9091975f8091cb1e.gif")) {
                return 0;
            }
            
            String url = RingbowHelper.getThumbnailURL(rt.mThumbnail);
            Bitmap bmp = FileCacheMan.getImageCache(url);
            if (null == bmp) {
                bmp = NetUtils.loadBitmap(url);
                if (null!=bmp){
                    FileCacheMan.putImageCache(url, bmp);
                }
            }
            
            // A bitmap that neither the cache nor the network produced counts as failure and is
            // not published.
            if (null != bmp) {
                rt.mBmp = bmp;
                publishProgress(new TaskParam(pos,rt));
            } else {
                return 0;
            }
            
        } catch(Exception e) {
            return 0;
        }

        return 1;
    }

    @Override
    protected void onPreExecute() {
        if (null != mListener) {
            mListener.TT_OnBegin();
        }
    }

    @Override
    protected void onProgressUpdate(TaskParam... progress) {
        if (null != mListener) {
            mListener.TT_OnThumbnailReady(progress[0].mPos, progress[0].mRingtone);
        }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            mListener.TT_OnFinished(result.intValue()==0);
        }
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }
}
