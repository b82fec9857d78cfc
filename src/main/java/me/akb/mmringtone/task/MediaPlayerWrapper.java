/*
 * Plays one audio source at a time with Android's MediaPlayer and forwards start, completion and
 * error events to a single listener. Each play call tears down the previous player first, and stop
 * or unbind detach the listener so callbacks stop reaching it.
 */
package me.akb.mmringtone.task;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerWrapper {

    public interface Listener {
        public void MPW_OnPlaystart();
        public void MPW_OnPlayOver();
        public void MPW_OnError();
    }

    private MediaPlayer mPlayer = null;
    private Listener mListener = null;
    
    public boolean play(Listener l, String path) {
        
        // Must come before mListener is set, since stop clears the listener and would otherwise
        // drop the new one.
        this.stop();
        
        mListener = l;
        mPlayer = new MediaPlayer();
        mPlayer.setOnBufferingUpdateListener(new MyBufferingUpdateListener());
        mPlayer.setOnCompletionListener(new MyOnCompletionListener());
        mPlayer.setOnErrorListener(new MyOnErrorListener());
        mPlayer.setOnPreparedListener(new MyOnPreparedListener());

        try {
            mPlayer.setDataSource(path);
            // prepare is synchronous, so a bad path or unreadable source fails here and the
            // half-built player is released before returning false.
            mPlayer.prepare();
        } catch(IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            mPlayer.release();
            mPlayer = null;
            return false;
        }

        mPlayer.start();
        
        return true;
    }

    public void stop() {
        if (null  != mPlayer) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mListener = null;
        }
    }
    
    /**
     * Keeps the sound playing while callbacks stop reaching the old listener.
     */
    public void unbind() {
        mListener = null;
    }

    private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (null != mListener) {
                mListener.MPW_OnPlayOver();
            }
        }
    
    }
    
    private class MyOnErrorListener implements MediaPlayer.OnErrorListener {


        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (null != mListener) {
                mListener.MPW_OnError();
            }
            // Returning false tells MediaPlayer the error was not handled, so the completion
            // listener also runs and MPW_OnPlayOver follows MPW_OnError.
            return false;
        }
    
    }

    private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (null != mListener) {
                mListener.MPW_OnPlaystart();
            }
        }
    
    }
    
    private class MyBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {


        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    }
}
