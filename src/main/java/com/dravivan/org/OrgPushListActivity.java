/*
 * Activity that shows the push list layout under a custom title bar whose back icon finishes the
 * activity.
 */
package com.dravivan.org;

import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;

public class OrgPushListActivity extends SecondaryActivity{
	
	private TitleModule titlemodule;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_push_list);
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getString(R.string.rss_no));
		// The platform action bar is hidden so only the custom title in title_container shows.
		mActionBar.hide();
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrgPushListActivity.this.finish();
				
			}
		});
		
	}

}
