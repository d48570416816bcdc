/*
 * Hosts CreateOrgFragment, found in the layout under fragment_chat, beneath a second-style title
 * bar whose right label reads app_comple. A tap on that label reaches onTitleRightClick, which
 * hands submission to the fragment's doSend.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;

public class CreateOrgActivity extends SecondaryActivity{
	private TitleSecondModule titlemodule;

	public static void actionLuanch(Activity  activity) {
		activity.startActivity(new Intent(activity.getBaseContext(), CreateOrgActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_create_layout);
		titlemodule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
		mActionBar.hide();
		titlemodule.setRightLabel(getString(R.string.app_comple));
		titlemodule.setActionTitle(getString(R.string.create_org_title));
	}
	
	/**
	 * Requires CreateOrgFragment under fragment_chat; all form validation and the create request
	 * happen in doSend.
	 */
	public void onTitleRightClick(View v){
		CreateOrgFragment pubfragment=(CreateOrgFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
		pubfragment.doSend();
	}

}
