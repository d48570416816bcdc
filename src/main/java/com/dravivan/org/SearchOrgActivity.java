package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;

public class SearchOrgActivity extends SecondaryActivity{
	
	public static final String SEARCH_KEY = "SEARCH_KEY";
	private TitleSecondModule titlemodule;
	public static void actionLuanch(Activity activity)
	{
		// Started from the activity's base context. There is no result and no extras.
		Intent intent = new Intent(activity.getBaseContext(),SearchOrgActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_org_layout);

		// The framework action bar is hidden. TitleSecondModule draws the title bar instead.
		mActionBar.hide();
		titlemodule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
		titlemodule.setActionTitle(getString(R.string.search_org_title));
	}

}
