/*
 * The field is prefilled with the saved keyword. A click saves the typed text first, then opens
 * RingtoneListActivity on the search URL built from it, so an empty field is saved and searched as
 * well.
 */
package me.akb.mmringtone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import me.akb.mmringtone.utils.RingbowHelper;
import me.akb.mmringtone.utils.SettingsHelper;

/**
 * Searches the ringtones by keyword. The last keyword is kept and shown again next time.
 */
public class SearchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		final EditText keyword = (EditText) findViewById(R.id.Keyword);
		keyword.setText(SettingsHelper.getLastKeyword(this));

		findViewById(R.id.SearchBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String kw = keyword.getText().toString();
				SettingsHelper.putLastKeyword(SearchActivity.this, kw);
				// The list title passed here is fixed English text, not a string resource.
				RingtoneListActivity.startActivity(SearchActivity.this, "Search Results", RingbowHelper.getSearchURL(kw));
			}
		});
	}
}
