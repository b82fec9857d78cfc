/*
 * A ProgressDialog that adds nothing but its constructor, so it behaves exactly like the platform
 * dialog.
 */
package me.akb.mmringtone.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog that a list shows while its page loads.
 */
public class BlockedProgressDialog extends ProgressDialog {
	public BlockedProgressDialog(Context context) {
		super(context);
	}
}
