/*
 * Activity base for second-level screens: the action bar shows an Up arrow that finishes the
 * activity, and other menu items get the normal handling.
 */
package com.dravivan.basePro;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * 二级activity
 */
public class SecondaryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActionBar was set by initActionBar during super.onCreate.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

}
