package me.akb.mmringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.SeekBar;

import me.akb.mmringtone.settings.PreferenceSettingActivity;
import me.akb.mmringtone.utils.NetUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {
	@Test
	public void volumeSettingsAreStoredWhereNetUtilsReadsThem() {
		PreferenceSettingActivity settings = Robolectric.setupActivity(PreferenceSettingActivity.class);
		shadowOf(settings.getListView()).performItemClick(0);
		assertFalse(NetUtils.getVolumeEnabled(settings));
		shadowOf(settings.getListView()).performItemClick(0);
		assertTrue(NetUtils.getVolumeEnabled(settings));

		shadowOf(settings.getListView()).performItemClick(1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar seekBar = dialog.findViewById(R.id.seekbar);
		assertEquals(NetUtils.MMRT_SETTING_VOLUME_MAX, seekBar.getMax());
		seekBar.setProgress(7);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, NetUtils.getVolume(settings));

		PreferenceSettingActivity again = Robolectric.setupActivity(PreferenceSettingActivity.class);
		assertTrue(((CheckBoxPreference) again.findPreference(NetUtils.MMRT_SETTING_VOLUME_ENABLED)).isChecked());
		assertEquals("Level 7 of 10", again.findPreference(NetUtils.MMRT_SETTING_VOLUME_CURRENT).getSummary());
	}
}
