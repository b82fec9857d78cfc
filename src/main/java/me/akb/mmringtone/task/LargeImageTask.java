/*
 * Loads the large image for one Ringtone, taking it from the image cache or else from the network,
 * and attaches the bitmap to that same Ringtone. The caller passes the Ringtone and its list
 * position as the two parameters; the pair comes back through LIT_OnLargeImageReady on the UI
 * thread so the right row can be refreshed.
 */
package me.akb.mmringtone.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import me.akb.mmringtone.utils.FileCacheMan;
import me.akb.mmringtone.utils.NetUtils;
import me.akb.mmringtone.utils.RingbowHelper;

public class LargeImageTask extends AsyncTask<Object, LargeImageTask.TaskParam, Integer> {

    public interface Listener {
        public void LIT_OnBegin();
        public void LIT_OnLargeImageReady(int pos, Ringtone rt);
        public void LIT_OnFinished(boolean bError);
    }
    
    private Listener mListener = null;

    public LargeImageTask(Listener l) {
        mListener = l;
    }

    /**
     * Pairs the list position with the ringtone so one progress value carries both to the UI
     * thread.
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
            // Cast first, so a non-Integer second parameter throws and ends with 0 even on a
            // cancelled task.
            final Integer pos = (Integer)params[1];
            if (isCancelled()) 
                return 1;
            
            final Ringtone rt = (Ringtone)params[0];
            if (null == rt) 
                return 0;
            
            if (null == rt.mImageLarge || rt.mImageLarge.length() <= 0) 
                return 0;
            
            // This one image path is skipped and counts as a failure, without any lookup.
            if (rt.mImageLarge.equals("image/80fab5a5e9e25f5d9091975f8091cb1e.gif")) {
                return 0;
            }
            
            String url = RingbowHelper.getLargeImageURL(rt.mImageLarge);
            Bitmap bmp = FileCacheMan.getImageCache(url);
            if (null == bmp) {
                bmp = NetUtils.loadBitmap(url);
                // Only a bitmap that actually loaded is cached, so a failed fetch is tried again
                // on the next call.
                if (null!=bmp){
                    FileCacheMan.putImageCache(url, bmp);
                }
            }
            
            if (null != bmp) {
                rt.mBmpLarge = bmp;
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
            mListener.LIT_OnBegin();
        }
    }

    @Override
    protected void onProgressUpdate(TaskParam... progress) {
        if (null != mListener) {
            mListener.LIT_OnLargeImageReady(progress[0].mPos, progress[0].mRingtone);
        }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            mListener.LIT_OnFinished(result.intValue()==0);
        }
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }
}
