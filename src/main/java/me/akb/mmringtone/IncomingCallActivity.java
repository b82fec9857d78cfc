/*
 * onCreate records the instance in sShowing, fills the labels from the P_ extras and starts the
 * VideoView. The prepared callback then turns on looping and, when volume is enabled, scales the
 * player. onDestroy clears sShowing only while it still points at this instance.
 */
package me.akb.mmringtone;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import me.akb.mmringtone.utils.NetUtils;

/**
 * The incoming-call screen: the caller's video ringtone plays, looping, with the caller's name and
 * number. IncomingCallService closes it when the call is answered or ends.
 */
public class IncomingCallActivity extends Activity {
	static final String P_PATH = "path";
	static final String P_NAME = "name";
	static final String P_NUMBER = "number";

	/** The screen now showing, if any. */
	static IncomingCallActivity sShowing = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmrt_preview_video);
		sShowing = this;

		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.mrt_preview_title)).setText(extras.getString(P_NAME));
		((TextView) findViewById(R.id.mrt_preview_number)).setText(extras.getString(P_NUMBER));

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				if (NetUtils.getVolumeEnabled(IncomingCallActivity.this)) {
					// The cast makes this a floating-point division: a stored level at half of
					// MMRT_SETTING_VOLUME_MAX gives 0.5 on both channels, while integer division
					// would give 0 for every level below the maximum.
					float volume = (float) NetUtils.getVolume(IncomingCallActivity.this) / NetUtils.MMRT_SETTING_VOLUME_MAX;
					mp.setVolume(volume, volume);
				}
			}
		});
		videoView.setVideoPath(extras.getString(P_PATH));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// A newer screen may already have replaced sShowing, so the field is cleared only while it
		// still refers to this one.
		if (sShowing == this)
			sShowing = null;
		super.onDestroy();
	}
}
