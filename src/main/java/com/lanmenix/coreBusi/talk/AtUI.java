/*
 * Screen opened for a result with a group id, hosting AtFragment under a custom title bar. Its "@"
 * title bar's confirm button hands off to the fragment's doAt, which returns the result and
 * finishes.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * 按下@按钮出现的界面
 */
public class AtUI extends  SecondaryActivity{

	private AtFragment fragment;
	private TitleModule titleSecond;
	/**
	 * The caller gets the chosen nick in onActivityResult under the requestCode it passed.
	 */
	public static void actionLaunch(Activity activity,String groupId,int requestCode) {
		Intent intent = new Intent(activity.getBaseContext(),AtUI.class);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_memeber);
		// The fragment is declared in the layout, so it is looked up by id rather than added here.
		fragment = (AtFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_invite_member);
		mActionBar.setTitle(getString(R.string.invate_group_member));
		mActionBar.hide();
		
		titleSecond = new TitleModule(findViewById(R.id.title_container));
		titleSecond.setActionTitle("@");
		titleSecond.setRightEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.doAt();
			}
		});
		titleSecond.setActionRightText(getString(R.string.confirm));
	}

	
	/**
	 * Same action as the title's right button, for a click handler that names this method.
	 */
	public void onTitleRightClick(View view) {
		fragment.doAt();
	}
	
}
