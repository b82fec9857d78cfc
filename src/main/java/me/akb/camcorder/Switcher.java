/*
 * An image view with no behaviour beyond ImageView; it defines only the constructor that layout
 * inflation uses.
 */
package me.akb.camcorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The camera/video mode switch. The simple recorder records video only and holds it unused.
 */
public class Switcher extends ImageView {
	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
