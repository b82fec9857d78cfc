/*
 * Shows and hides one view with appear and disappear animations that are loaded once, when the
 * object is built. Each animated method checks the current visibility first, so a call that would
 * not change the state starts no animation.
 */
package me.akb.mmringtone.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import me.akb.mmringtone.R;

public class AnimViewHelper {
	
	private View mView = null;
	private Animation mAnimDisappear, mAnimAppear;
	
	public AnimViewHelper(View rootView, Context ctx) {
		mView = rootView;
		// set animations
		mAnimDisappear = AnimationUtils.loadAnimation(ctx, R.anim.footer_disappear);
		mAnimAppear = AnimationUtils.loadAnimation(ctx, R.anim.footer_appear);
	}
	
	public void showFooter() {
		if (mView.getVisibility() != View.VISIBLE) {
			mView.setVisibility(View.VISIBLE);
			mView.startAnimation(mAnimAppear);
		}
	}
	
	public void hideFooter() {
		if (mView.getVisibility() != View.GONE) {
			mView.setVisibility(View.GONE);
			mView.startAnimation(mAnimDisappear);
		}
	}
	
	/**
	 * Sets GONE with no visibility check and no animation, so it can be called in any state.
	 */
	public void hideFooterNoAnim() {
		mView.setVisibility(View.GONE);
	}
}
