/*
 * Landscape activity that records one video to an .mp4 file named by time and returns it to the
 * caller. onCreate picks the file path and gives it to CamcorderView. The first shutter press
 * starts recording, and the second stops it, puts the path and a thumbnail in the result and
 * finishes. The press can come from the button, D-pad center or the camera key. MainHandler
 * redraws the elapsed time once a second and re-enables the shutter after each press.
 */
package me.akb.simplecamcorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.akb.camcorder.ShutterButton;
import me.akb.camcorder.Switcher;
import me.akb.camcorder.ui.RotateRecordingTime;
import me.akb.mmringtone.R;
import me.akb.mmringtone.data.Constants;
import me.akb.mmringtone.utils.NetUtils;

public class Camcorder extends Activity implements ShutterButton.OnShutterButtonListener {
	private static final String TAG = "Camcorder";

	private static final int UPDATE_RECORD_TIME = 5;
	private static final int ENABLE_SHUTTER_BUTTON = 6;
	
	/**
	 * True between the start press and the stop press. recordVideo branches on it, and
	 * updateRecordingTime stops rescheduling once it is false.
	 */
	private boolean recording = false;

	private String mCurrentVideoFilename;
	private Uri mCurrentVideoUri;

	private long mRecordingStartTime;

	private RotateRecordingTime mRecordingTimeRect;

	private TextView mRecordingTimeView;

	private ImageView mLastPictureButton;

	private Switcher mSwitcher;
    private ShutterButton mShutterButton;
	private CamcorderView camcorderView;
	/**
	 * Zero turns off the final-minute countdown in updateRecordingTime.
	 */
	private int mMaxVideoDurationInMs = 0;
	/**
	 * Records which color the time text has now, so setTextColor runs only when the color changes.
	 */
	private boolean mRecordingTimeCountsDown = false;

	// 500ms
    private static final long SHUTTER_BUTTON_TIMEOUT = 500L;
	
    /**
     * Built during construction on the UI thread, so its messages run on that thread and may touch
     * views.
     */
    private final Handler mHandler = new MainHandler();

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_RECORD_TIME: {
				updateRecordingTime();
				break;
			}

			case ENABLE_SHUTTER_BUTTON: {
				mShutterButton.setEnabled(true);
				break;
			}

			default:
				Log.v(TAG, "Unhandled message: " + msg.what);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.simple_video_camera);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		camcorderView = (CamcorderView) findViewById(R.id.camcorder_preview);

		mRecordingTimeView = (TextView) findViewById(R.id.recording_time);
		mRecordingTimeRect = (RotateRecordingTime) findViewById(R.id.recording_time_rect);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.simple_video_camera);
        // Adds the control layout as a child of the root, which lets findViewById find
        // shutter_button on the next line.
        getLayoutInflater().inflate(R.layout.simple_camera_control, rootView);

        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        mShutterButton.setImageResource(R.drawable.btn_ic_video_record);
        mShutterButton.setOnShutterButtonListener(this);
        mShutterButton.requestFocus();

		// The launch time, formatted with video_file_name_format, names the file. mkdirs creates
		// the folder when needed and just returns false when it already exists.
		long dateTaken = System.currentTimeMillis();
		String title = createName(dateTaken);
		String filename = title + ".mp4";
		String cameraDirPath = Constants.CAMERA_IMAGE_BUCKET_NAME;
		mCurrentVideoFilename = cameraDirPath + "/" + filename; 
		File cameraDir = new File(cameraDirPath);
		cameraDir.mkdirs();
		camcorderView.setOutputFile(mCurrentVideoFilename);
	}

	@Override
	public void onShutterButtonFocus(ShutterButton button, boolean pressed) {
		// Do nothing (everything happens in onShutterButtonClick).
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Acting only when the repeat count is zero means that holding the key does not toggle
			// recording again and again.
			if (event.getRepeatCount() == 0) {
				mShutterButton.performClick();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_CAMERA:
			if (event.getRepeatCount() == 0) {
				mShutterButton.performClick();
				return true;
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// Consumes the camera key release and clears the pressed look of the button.
			mShutterButton.setPressed(false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onShutterButtonClick(ShutterButton b) {
		switch (b.getId()) {
		case R.id.shutter_button:
			recordVideo();
			// Don't allow two clicks within a certain time interval:
			mShutterButton.setEnabled(false);
			// MainHandler re-enables the button when this message arrives after
			// SHUTTER_BUTTON_TIMEOUT.
			mHandler.sendEmptyMessageDelayed(ENABLE_SHUTTER_BUTTON, SHUTTER_BUTTON_TIMEOUT);
			break;
		}
	}

	private void recordVideo() {

		if (recording) { // This is stopping the recording
			mRecordingTimeView.setVisibility(View.GONE);
			camcorderView.stopRecording();
			recording = false;
			updateRecordingIndicator(true);
			// Create Thumbnail, notify parent activity for changes and then exit
			Intent intent = new Intent();
			intent.putExtra("videofile", mCurrentVideoFilename);
			intent.putExtra("thumbnailfile",
					NetUtils.makeBitmap(getApplicationContext(),mCurrentVideoFilename)); 
			setResult(RESULT_OK, intent);
			finish();
		} else { // Start recording
			recording = true;
			updateRecordingIndicator(false);
			// Uses uptimeMillis, so changes to the wall clock do not affect the time shown.
			mRecordingStartTime = SystemClock.uptimeMillis();
			mRecordingTimeRect.setOrientation(0);
			mRecordingTimeView.setText("");
			mRecordingTimeView.setVisibility(View.VISIBLE);
			// Shows 00:00 at once and starts the tick loop before the recorder is started.
			updateRecordingTime();
			camcorderView.startRecording();
		}
	}
	private void updateRecordingIndicator(boolean showRec) {
		int drawableId = showRec ? R.drawable.btn_ic_video_record :
			R.drawable.btn_ic_video_record_stop;
		Drawable drawable = getResources().getDrawable(drawableId);
		mShutterButton.setImageDrawable(drawable);
	} 
	/**
	 * Formats the elapsed time as mm:ss, or as hh:mm:ss once it passes an hour, and schedules the
	 * next call for the next whole second of elapsed time.
	 */
	private void updateRecordingTime() {
		if (!recording) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		long delta = now - mRecordingStartTime;

		// Starting a minute before reaching the max duration
		// limit, we'll countdown the remaining time instead.
		boolean countdownRemainingTime = (mMaxVideoDurationInMs != 0
				&& delta >= mMaxVideoDurationInMs - 60000);

		// Keeps ticks on second boundaries: at a delta of 2,350 ms the next update comes 650 ms
		// later, when delta reaches 3,000.
		long next_update_delay = 1000 - (delta % 1000);
		long seconds;
		if (countdownRemainingTime) {
			delta = Math.max(0, mMaxVideoDurationInMs - delta);
			// Rounds up, so the countdown shows 1 until zero is reached. For example, 59,001 ms
			// left shows 60 seconds.
			seconds = (delta + 999) / 1000;
		} else {
			seconds = delta / 1000;
		}

		long minutes = seconds / 60;
		long hours = minutes / 60;
		// For 3,725 seconds: minutes is 62, hours is 1, remainder minutes is 2 and remainder
		// seconds is 5, so the text is 01:02:05.
		long remainderMinutes = minutes - (hours * 60);
		long remainderSeconds = seconds - (minutes * 60);

		String secondsString = Long.toString(remainderSeconds);
		if (secondsString.length() < 2) {
			secondsString = "0" + secondsString;
		}
		String minutesString = Long.toString(remainderMinutes);
		if (minutesString.length() < 2) {
			minutesString = "0" + minutesString;
		}
		String text = minutesString + ":" + secondsString;
		if (hours > 0) {
			String hoursString = Long.toString(hours);
			if (hoursString.length() < 2) {
				hoursString = "0" + hoursString;
			}
			text = hoursString + ":" + text;
		}
		mRecordingTimeView.setText(text);

		if (mRecordingTimeCountsDown != countdownRemainingTime) {
			// Avoid setting the color on every update, do it only
			// when it needs changing.
			mRecordingTimeCountsDown = countdownRemainingTime;

			int color = getResources().getColor(countdownRemainingTime
					? R.color.recording_time_remaining_text
							: R.color.recording_time_elapsed_text);
			mRecordingTimeView.setTextColor(color);
		}
		// Reschedules on every tick. The early return when not recording is what ends the loop.
		mHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME, next_update_delay);
	}
	private String createName(long dateTaken) {
		Date date = new Date(dateTaken);
		// SimpleDateFormat uses the default locale and time zone to format the name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.video_file_name_format));

		return dateFormat.format(date);
	}
}
