/*
 * A frame layout that turns its content against the device orientation.
 */
package me.akb.camcorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The box around the recording time. It turns with the device so the time stays upright.
 */
public class RotateRecordingTime extends FrameLayout {
	public RotateRecordingTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Orientation in degrees, as the device reports it. */
	public void setOrientation(int orientation) {
		// Negating turns the box against the device: at 90 degrees the box rotates by -90, so its
		// contents stay level.
		setRotation(-orientation);
	}
}
