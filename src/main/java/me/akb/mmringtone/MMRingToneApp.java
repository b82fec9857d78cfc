/*
 * The application object creates one MediaPlayerWrapper with the app, and every screen can reach
 * it through getApplication().
 */
package me.akb.mmringtone;

import android.app.Application;

import me.akb.mmringtone.task.MediaPlayerWrapper;

/**
 * Holds the one player that all screens share, so that Back on Home can stop whatever plays.
 */
public class MMRingToneApp extends Application {
	public MediaPlayerWrapper mPlayer = new MediaPlayerWrapper();
}
