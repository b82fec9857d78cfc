/*
 * An image button that passes press changes and clicks to one optional listener. Press events come
 * from the framework's drawable-state refresh, and click events come from performClick after the
 * normal click handling has run.
 */
package me.akb.camcorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The record button. It tells its listener when it is pressed or released and when it is clicked.
 */
public class ShutterButton extends ImageButton {
	public interface OnShutterButtonListener {
		void onShutterButtonFocus(ShutterButton button, boolean pressed);
		void onShutterButtonClick(ShutterButton button);
	}

	private OnShutterButtonListener mListener;
	private boolean mOldPressed;

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		mListener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		boolean pressed = isPressed();
		// drawableStateChanged runs for any state change, such as focus or enabled, so comparing
		// with mOldPressed reports only real press transitions, once each; mOldPressed starts
		// false.
		if (pressed != mOldPressed) {
			mOldPressed = pressed;
			if (mListener != null)
				mListener.onShutterButtonFocus(this, pressed);
		}
	}

	@Override
	public boolean performClick() {
		boolean result = super.performClick();
		if (mListener != null)
			mListener.onShutterButtonClick(this);
		return result;
	}
}
