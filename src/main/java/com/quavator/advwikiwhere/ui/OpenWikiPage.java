/*
 * Shows a web page in a WebView, with the address passed as an intent extra under this class's
 * simple name. Two known addresses get special handling: each sets a title resource and hides the
 * menu item that would open the same page. The featured-article address also has today's compact
 * date appended. Without a network or without the extra, the WebView is hidden and an error text
 * is shown instead.
 */
package com.quavator.advwikiwhere.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.utils.Utils;

public class OpenWikiPage extends AppCompatActivity {


	/**
	 * A single instance shared by all activities, reset to the current time on every formatToday
	 * call.
	 */
	private static final Time currentTime = new Time();
	/**
	 * Kept so onResume can hide menu items. It is null until the menu is created, and onResume
	 * skips the hiding in that case.
	 */
	private Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_wiki);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		optionsMenu = menu;
		// hide the nav items not needed on the featured activity
		menu.findItem(R.id.menu_nav).setVisible(false);
		menu.findItem(R.id.menu_pg).setVisible(false);
		return true;
	}

	/**
	 * Return a formatted date string for today's date in "yyyy-MM-dd" or "yyyyMMdd"
	 * 
	 * @param useDash true to use the dashes, false uses local time format 
	 * @return today's date in yyyy-MM-dd or yyyyMMdd as a string.
	 */
	String formatToday(boolean useDash){
		currentTime.setToNow();
		String result = null;
		if (useDash) {
			result = currentTime.format("%Y-%m-%d");
		} else {
			// Time.toString begins with the year, month and day as eight digits, followed by the
			// time, so the first eight characters give the compact date.
			String localTime = currentTime.toString();
			// yyyyMMdd for page titles
			result = localTime.substring(0,8);
		}
		return result;
	}

	/**
	 * String resource for the page title, set in onResume; -1 for any address other than the two
	 * known ones.
	 */
	int pageTitleRes = -1;

	@Override
	protected void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		// Both a network and the address extra are needed; otherwise the error text is shown.
		if(Utils.isNetworkAvailable(this) && (extras != null && extras.containsKey(OpenWikiPage.class.getSimpleName()))){
			WebView wv = ((WebView) this.findViewById(R.id.featured_article));
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.requestFocusFromTouch();
			wv.setWebViewClient(new WikiWebViewClient(this));

			Log.i("OpenWikiPage", "opening " + extras.getString(OpenWikiPage.class.getSimpleName()));
			if(extras.getString(OpenWikiPage.class.getSimpleName()).equals("https://commons.m.wikimedia.org/wiki/Main_Page")){
				pageTitleRes = R.string.pdPhoto;
				wv.loadUrl("https://commons.m.wikimedia.org/wiki/Main_Page");
				Log.i("OpenWikiPage", "opening photo of the day");
				if(optionsMenu != null){
					optionsMenu.findItem(R.id.menu_photo).setVisible(false);
				}
			} else if(extras.getString(OpenWikiPage.class.getSimpleName()).equals("https://en.m.wikipedia.org/wiki/Special:FeedItem/featured/")){
				pageTitleRes = R.string.pdTitle;
				if(optionsMenu != null){
					optionsMenu.findItem(R.id.menu_feature).setVisible(false);
				}
				// The feed item address is completed with today's compact date followed by
				// "000000/en", which selects today's featured article.
				wv.loadUrl("https://en.m.wikipedia.org/wiki/Special:FeedItem/featured/" + formatToday(false) + "000000/en");
			} else {
				pageTitleRes = -1;
				wv.loadUrl(extras.getString(OpenWikiPage.class.getSimpleName()));
			}
		} else {
			Log.e("OpenWikiPage", "error with data");
			FlurryAgent.logEvent("no_network");
			// no network or missing data
			(findViewById(R.id.featured_article)).setVisibility(View.GONE);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(R.string.page_error);
			title.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Utils.startMenuActivity(item.getItemId(), this);
		return super.onOptionsItemSelected(item);
	}
}
