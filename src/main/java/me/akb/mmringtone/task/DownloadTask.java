/*
 * Copies the bytes at a URL into the ringtone file named by a key and keeps a listener informed
 * through begin, percentage and finish callbacks. doInBackground clears any old file first,
 * requires a content length to compute percentages, and removes the file again if copying throws.
 * getDestFile and isRingtoneExists share the path scheme from Constants, so callers can check for
 * a finished download without running the task.
 */
package me.akb.mmringtone.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import me.akb.mmringtone.data.Constants;

/**
 * Downloads params[1] to the file for key params[0] and reports progress as a percentage.
 * Returns 1 when the whole stream is copied, 0 otherwise.
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {

    // Defines a tag for identifying log entries
    private static final String TAG = "DownloadTask";

    public interface Listener {
        public void DT_OnBegin();
        public void DT_OnProgressUpdated(Integer progress);
        public void DT_OnFinished(boolean bError);
    }
    
    private static final int IO_BUFFER_SIZE = 4096;

    private Listener mListener = null;

    public DownloadTask(Listener l) {
        mListener = l;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String key = params[0], link = params[1];
        Log.e(TAG, "downloading " + params[1] + "with key " + key);
        File dest_file = getDestFile(key);

        // A leftover regular file is removed so the download starts from empty; a directory at
        // that path is left alone.
        if (null != dest_file && dest_file.exists()) {
            if (dest_file.isFile())
                dest_file.delete();
        }

        // Still present means the path is a directory or the delete failed, and writing over it is
        // not attempted.
        if (null != dest_file && dest_file.exists()) {
            return 0;
        }
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        // These flags let the finally block close only the streams that were actually opened,
        // including on the early returns.
        boolean input_opened = false, output_opened = false;
        try {
            URLConnection ucon = new URL(link).openConnection();
            List<String> ctlen_hdrs = ucon.getHeaderFields().get("content-length");
            // Without a length no percentage can be computed, so the task gives up before opening
            // the stream or creating the file.
            if (null == ctlen_hdrs || ctlen_hdrs.isEmpty()) {
                return 0;
            }
            String sLength = ctlen_hdrs.get(0);
            if (sLength == null) {
                return 0;
            }
            long lengthOfMediaFile = Long.parseLong(sLength);
            long lengthOfTotal = 0;

            input = new BufferedInputStream(ucon.getInputStream(), IO_BUFFER_SIZE);
            input_opened = true;

            dest_file.createNewFile();
            output = new BufferedOutputStream(new FileOutputStream(dest_file));
            output_opened = true;

            final byte[] buffer = new byte[IO_BUFFER_SIZE];
            while (true) {
                int read = input.read(buffer);
                if (read == -1)
                    break;

                output.write(buffer, 0, read);
                lengthOfTotal += read;

                // Multiplying before dividing keeps whole percents in long arithmetic: with a
                // length of 10000, a first read of 4096 bytes gives 409600 / 10000 = 40.
                int progress = (int)(100 * lengthOfTotal / lengthOfMediaFile);

                publishProgress(progress);
            }

            output.flush();

        } catch(Exception e) {
            // drop the partially written file
            dest_file = getDestFile(key);
            if (null != dest_file && dest_file.exists()) {
                if (dest_file.isFile()) {
                    dest_file.delete();
                    dest_file.deleteOnExit();
                }
            }
            return 0;
        } finally {
            if (input_opened) {
                try { input.close(); } catch(IOException e) { e.printStackTrace(); }
            }
            if (output_opened) {
                try { output.close(); } catch(IOException e) { e.printStackTrace(); }
            }
        }


        return 1;
    }

    @Override
    protected void onPreExecute() {
        if (null != mListener) {
            mListener.DT_OnBegin();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (null != mListener) {
            mListener.DT_OnProgressUpdated(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            mListener.DT_OnFinished(result.intValue()==0);
        }
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }
    
    /**
     * Creates the data directory as a side effect so the returned path can be written, and returns
     * the path even when no file exists there yet.
     */
    public static File getDestFile(String key) {
        File dest_dir = new File(Constants.get_DataDir());
        if (!dest_dir.exists()) {
            dest_dir.mkdirs();
        }
        File dest_file = new File(Constants.get_RingtonePath(key));
        return dest_file;
    }
    
    /**
     * Unlike getDestFile, this does not create the data directory.
     */
    public static boolean isRingtoneExists(String key) {
        File dest_file = new File(Constants.get_RingtonePath(key));
        return dest_file.exists();
    }

}
