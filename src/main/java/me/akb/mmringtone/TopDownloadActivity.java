/*
 * Hosts three tabs, for top downloads, top ratings and newest, each running its own
 * RingtoneListActivity. Each tab's intent carries a title and a request URL built for page 0 of
 * its listing, the same extras that RingtoneListActivity.startActivity sets, so the list's page
 * counter starts at 0 in step with the URL.
 */
package me.akb.mmringtone;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import me.akb.mmringtone.utils.RingbowHelper;

public class TopDownloadActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final TabHost tabHost = getTabHost();
		Resources resources = getResources();
		Intent intent;

		intent = new Intent(this, RingtoneListActivity.class);
		String reqURL = RingbowHelper.getPage(RingbowHelper.getTopDownload(), 0);
		intent.putExtra(RingtoneListActivity.P_REQURL, reqURL);
		intent.putExtra(RingtoneListActivity.P_VIEWTITLE, "Top Download");
		// The spec tag identifies the tab inside the host, separate from the visible label and
		// icon set by setIndicator.
		tabHost.addTab(tabHost.newTabSpec("Top Download").setIndicator("Top Download", resources.getDrawable(R.drawable.days)).setContent(intent));

		intent = new Intent(this, RingtoneListActivity.class);
		String reqURL1 = RingbowHelper.getPage(RingbowHelper.getTopRating(), 0);
		intent.putExtra(RingtoneListActivity.P_REQURL, reqURL1);
		intent.putExtra(RingtoneListActivity.P_VIEWTITLE, "Top Rating");
		tabHost.addTab(tabHost.newTabSpec("Top Rating").setIndicator("Top Rating", resources.getDrawable(R.drawable.weeks)).setContent(intent));

		intent = new Intent(this, RingtoneListActivity.class);
		String reqURL2 = RingbowHelper.getPage(RingbowHelper.getNewest(), 0);
		intent.putExtra(RingtoneListActivity.P_REQURL, reqURL2);
		intent.putExtra(RingtoneListActivity.P_VIEWTITLE, "Newest");
		tabHost.addTab(tabHost.newTabSpec("Newst").setIndicator("Newest", resources.getDrawable(R.drawable.month)).setContent(intent));
	}
}
