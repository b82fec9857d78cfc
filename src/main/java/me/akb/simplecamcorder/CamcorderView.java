/*
 * The camera opens when the surface is created and previews into it. startRecording hands the same
 * camera to a MediaRecorder that writes MPEG-4 with H.264 video and AAC audio to the file set by
 * setOutputFile, so setOutputFile must be called first. stopRecording takes the camera back and
 * releases it. While a recording exists, surfaceDestroyed keeps the camera open.
 */
package me.akb.simplecamcorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview, which also records the camera and microphone to the output file.
 */
public class CamcorderView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CamcorderView";

	private Camera mCamera;
	private MediaRecorder mRecorder;
	private String mOutputFile;

	public CamcorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOutputFile(String filename) {
		mOutputFile = filename;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			openCamera();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "no preview", e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// During a recording the recorder is using the camera, so the camera is released here only
		// when nothing is recording.
		if (mRecorder == null)
			releaseCamera();
	}

	private void openCamera() {
		// Opening only when null lets startRecording reuse the preview's camera instead of opening
		// it a second time.
		if (mCamera == null)
			mCamera = Camera.open();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void startRecording() {
		openCamera();
		// unlock lets MediaRecorder use the camera; stopRecording calls lock to take it back
		// before release.
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		// MediaRecorder needs sources, then output format, then encoders and file in this order,
		// and prepare fails otherwise.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mRecorder.setOutputFile(mOutputFile);
		mRecorder.setPreviewDisplay(getHolder().getSurface());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			Log.e(TAG, "cannot record to " + mOutputFile, e);
		}
	}

	public void stopRecording() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		mCamera.lock();
		releaseCamera();
	}
}
