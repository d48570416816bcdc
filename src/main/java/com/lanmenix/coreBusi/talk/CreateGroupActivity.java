/*
 * Hosts the group screen in one of two modes, chosen by the launch intent. With a GROUP_ID extra
 * it shows and edits the members of that group; without one it creates a new group. A TitleModule
 * in the layout stands in for the hidden action bar. Its left button closes the screen, and its
 * right button hands the work to the embedded CreateGroupFragment. Replies that reach callback
 * close the activity when they carry no error text.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.LogUtil;

public class CreateGroupActivity extends SecondaryActivity implements JBusiCallback {

	public static final String GROUP_ID = "group_id";
	
	public static final String TITLE = "title";
	
	public static final String USER_ID = "USER_ID";
	
	private static final String TAG = CreateGroupActivity.class.getSimpleName();
	
	String mGroupId;
	
	/**
	 * The title travels with the intent, and the fragment reads it back when it sends invitations.
	 */
	public static void actionLuanch(Activity activity, String groupid, String title){
		activity.startActivity(new Intent(activity.getBaseContext(), CreateGroupActivity.class).
				putExtra(GROUP_ID, groupid).putExtra(TITLE, title));
	}
	
	/**
	 * The id goes under USER_ID, but onCreate reads only GROUP_ID, so this launch opens in create
	 * mode.
	 */
	public static void actionLuanch(Activity activity, int userId){
		activity.startActivity(new Intent(activity.getBaseContext(), CreateGroupActivity.class).putExtra(USER_ID, userId));
	}
	
	private TitleModule titlemodule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group_layout);
		mGroupId = getIntent().getStringExtra(GROUP_ID);
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		if(mGroupId != null){
			mActionBar.setTitle(R.string.show_group_member);
			titlemodule.setActionTitle(getString(R.string.show_group_member));
		}else{
			mActionBar.setTitle(R.string.create_group_title);
			titlemodule.setActionTitle(getString(R.string.create_group_title));
		}
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		titlemodule.setActionRightText(getString(R.string.confirm));
		titlemodule.setRightEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTitleRightClick(v);
				
			}
		});
		// The action bar gets the same title as the title module before it is hidden, so both name
		// the same mode.
		mActionBar.hide();
	}
	
	/**
	 * Confirm button handler. In member mode this activity is the callback for every kick and invite request,
	 * so the first successful reply closes the screen.
	 */
	public void onTitleRightClick(View view){
		// The fragment is found by its layout id, so it must be declared in
		// activity_create_group_layout.
		CreateGroupFragment pubFragment = (CreateGroupFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_ceate_group);
		if(TextUtils.isEmpty(mGroupId)){
			pubFragment.createGroup(this);
		}else{
			pubFragment.updateMembers(this);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void callback(Object object, int serviceId, int funcId, String errorDesc) {
		LogUtil.d(TAG, "callback errorDesc " + errorDesc);
		if(TextUtils.isEmpty(errorDesc)){
			// runOnUiThread runs finish at once when already on the UI thread and queues it
			// otherwise. A reply with error text leaves the screen open.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					CreateGroupActivity.this.finish();
					
				}
			});
		}
		
	}
	
	
}
