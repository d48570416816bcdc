/*
 * Hosts WorkDiaryPublishFragment, found by id fragment_diary_pub, below a title bar whose clicks
 * this activity handles. The back icon and the hardware back key both go through onTitleLeftClick,
 * which stores any entered text before closing. Any other title click runs the fragment's
 * validated send. Activity results are passed on to the fragment explicitly.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;

public class WorkDiaryPublishActivity extends SecondaryActivity implements View.OnClickListener{
	
	private TitleModule titleModule;
	
	public static void actionLuanch(Activity activity) {
		// Starts the publish screen from the given activity's base context.
		activity.startActivity(new Intent(activity.getBaseContext(), WorkDiaryPublishActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_diary_publish);
		mActionBar.hide();
		
		titleModule = new TitleModule(findViewById(R.id.title_container));

		titleModule.initActionMode(true, false, true, true, false);
		
		titleModule.setActionLeftIcon(R.drawable.icon_back);

		titleModule.setActionRightText(getString(R.string.app_write));
		
		titleModule.setActionTitle(getString(R.string.publish_type_diary));
		
		// This activity receives the title bar's clicks; onClick tells the back icon apart from
		// everything else.
		titleModule.setEvent(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		WorkDiaryPublishFragment pubFragment = (WorkDiaryPublishFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_diary_pub);
		// Each result is handed to the fragment that is looked up by id at that moment.
		pubFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onTitleLeftClick(View v) {
		WorkDiaryPublishFragment pubFragment = (WorkDiaryPublishFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_diary_pub);
		// When the fragment reports data, doSend stores it without isContentValidate. doSend also
		// finishes the activity, so leaving never drops typed text.
		if (pubFragment.isHaveData()) {
			pubFragment.doSend();
		}
		finish();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here so it saves like the back icon; other keys go to the default
		// handling.
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			onTitleLeftClick(null) ;
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_img_event_layout) {
			onTitleLeftClick(null);
		} else {
			// Any click other than the back icon counts as the write action, which validates
			// before saving.
			WorkDiaryPublishFragment pubFragment = (WorkDiaryPublishFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_diary_pub);
			pubFragment.send();
		}
	}

}
