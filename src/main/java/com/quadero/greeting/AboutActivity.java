/*
 * Shows the about screen with an up arrow that closes it and several tappable views. One sends
 * feedback, two open the home page URL from a string resource, and one hands a fixed package name
 * to AppUtils.gotoMarket.
 */
package com.quadero.greeting;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.sendFeedback(AboutActivity.this);
			}
		});
		// A single listener object is shared by the help button and the link, so both always open
		// the same URL.
		View.OnClickListener gotoHomePageListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openUrl(AboutActivity.this, getString(R.string.sms_app_url));
			}
		};
		findViewById(R.id.get_help).setOnClickListener(gotoHomePageListener);
		findViewById(R.id.link).setOnClickListener(gotoHomePageListener);
		findViewById(R.id.get_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.gotoMarket(AboutActivity.this, "com.quadero.fotos");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow arrives as android.R.id.home, and finishing simply returns to
		// whichever screen started this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
