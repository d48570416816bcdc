/*
 * Hosts the friend-invite screen: it sets the invite layout, hides the action bar and uses a
 * TitleModule whose left icon closes the activity.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

public class FriendInviteActivity extends SecondaryActivity {
	
	public final static String SEARCH_KEY = "SEARCH_KEY";
	
	/**
	 * The search key travels as the SEARCH_KEY extra of the starting intent, so code holding that
	 * intent can read it.
	 */
	public static void actionLuanch(Activity aActivity,String aSearchKey) {
		aActivity.startActivity(new Intent(aActivity.getBaseContext(),
				FriendInviteActivity.class).putExtra(SEARCH_KEY, aSearchKey));
	}
	TitleModule titleModule = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_friend_invite_layout);
		
		mActionBar.hide();
		
		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.friend_invite));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
