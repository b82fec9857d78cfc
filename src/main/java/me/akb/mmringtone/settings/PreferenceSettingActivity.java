/*
 * The activity points the preference manager at the volume preferences file before loading the
 * XML, so the check box reads and writes there. The volume item is not edited in place: a click
 * opens a seek-bar dialog, OK stores the level through NetUtils.setVolume and refreshes the
 * summary, and Cancel changes nothing.
 */
package me.akb.mmringtone.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.SeekBar;

import me.akb.mmringtone.R;
import me.akb.mmringtone.utils.NetUtils;

/**
 * The ringtone volume settings. They live in NetUtils' volume preferences file: the check box
 * stores its flag there under NetUtils' own key, and the level goes through NetUtils.setVolume.
 */
public class PreferenceSettingActivity extends PreferenceActivity {
	private Preference mVolume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before addPreferencesFromResource, or the loaded preferences would
		// bind to the default file.
		getPreferenceManager().setSharedPreferencesName(NetUtils.MMRT_SETTING_VOLUME);
		addPreferencesFromResource(R.xml.setting);

		mVolume = findPreference(NetUtils.MMRT_SETTING_VOLUME_CURRENT);
		showVolume();
		mVolume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				chooseVolume();
				return true;
			}
		});
	}

	private void showVolume() {
		// The stored level and MMRT_SETTING_VOLUME_MAX fill the two placeholders of the summary's
		// format string.
		mVolume.setSummary(getString(R.string.preference_ringtone_volume_summary, NetUtils.getVolume(this),
				NetUtils.MMRT_SETTING_VOLUME_MAX));
	}

	private void chooseVolume() {
		View view = getLayoutInflater().inflate(R.layout.seekbar_dialog, null);
		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		// The bar spans 0 to MMRT_SETTING_VOLUME_MAX, the same scale IncomingCallActivity divides
		// by.
		seekBar.setMax(NetUtils.MMRT_SETTING_VOLUME_MAX);
		seekBar.setProgress(NetUtils.getVolume(this));
		new AlertDialog.Builder(this).setTitle(R.string.preference_ringtone_volume_title).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NetUtils.setVolume(PreferenceSettingActivity.this, seekBar.getProgress());
						showVolume();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
