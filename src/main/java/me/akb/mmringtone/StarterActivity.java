/*
 * Shows a splash screen whose progress bar advances on a timer while a SumTask fetches a total
 * count to display, then moves on to HomeActivity. The bar does not depend on the task; reaching
 * the maximum is the only path off this screen.
 */
package me.akb.mmringtone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import me.akb.mmringtone.task.SumTask;

public class StarterActivity extends Activity implements SumTask.Listener {
	private static int MSG_PROGRESS = 1;
	private SumTask mSumTask = null;
	private TextView mTVMsg = null;
	private ProgressBar mProgBar = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starter);

		mProgBar = (ProgressBar) findViewById(R.id.ProgBar);
		mProgBar.setMax(100);

		mTVMsg = (TextView) findViewById(R.id.Msg);
		mTVMsg.setVisibility(View.INVISIBLE);

		mSumTask = new SumTask(this, this);
		mSumTask.execute();

		// The first tick comes after 200 ms, and each tick adds 10 toward the maximum of 100, so
		// about ten ticks, roughly two seconds, pass before HomeActivity starts.
		mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
	}

	@Override
	protected void onDestroy() {
		// Dropping queued ticks keeps a late tick from starting HomeActivity after this activity
		// is gone.
		mHandler.removeMessages(MSG_PROGRESS);
		super.onDestroy();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PROGRESS) {
				mProgBar.setProgress(mProgBar.getProgress() + 10);
				if (mProgBar.getProgress() >= mProgBar.getMax()) {
					Intent intent = new Intent(StarterActivity.this, HomeActivity.class);
					StarterActivity.this.startActivity(intent);
					StarterActivity.this.finish();
				} else
					mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
			}
		}
	};

	public void ST_OnShowSum(String sumStr) {
		try {
			// Integer.decode also accepts hex and octal prefixes; an unparsable string is dropped,
			// and the message stays hidden.
			Integer number = Integer.decode(sumStr);
			mTVMsg.setText("Loading " + NumberFormat.getNumberInstance().format(number) + " ringtones...");
			mTVMsg.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
		}
	}
}
