/*
 * Chat screen hosting a BaseChatFragment under a title bar with a back arrow and a more button
 * that opens ChatSettingUI for the same chat. When it is created it broadcasts ACTION_SUICIDE, so
 * an earlier chat screen listening for that action finishes and only one stays open. It also
 * listens for the settings screen's close and clear actions: clearing resets the fragment's UI and
 * closing finishes the screen. Layout size changes, such as the soft keyboard showing, are
 * forwarded to the fragment.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.component.ResizeLayout;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;

public class ChatUI extends SecondaryActivity{

	private static final String ACTION_SUICIDE = "com.dravivan.mainPro.ui.chat.ChatUI.ACTION_SUICIDE";
	private static final String EXTRA_NAME = "EXTRA_NAME";
	
	BaseChatFragment bf;
	private TitleModule titlemodule;

	
	/**
	 * Opens a chat with the chat id under "EXTRA_ID" and the title name under EXTRA_NAME.
	 */
	public static void actionLuanch(Activity activity,int chatId,String userName) {
		activity.startActivity(new Intent(activity.getBaseContext(),ChatUI.class)
		 .putExtra("EXTRA_ID", chatId).putExtra(EXTRA_NAME, userName));
	
	}

	/**
	 * Same as above, plus a condition string under "EXTRA_CONDITION".
	 */
	public static void actionLuanch(Activity activity,int chatId,String userName ,String condition) {
		activity.startActivity(new Intent(activity.getBaseContext(),ChatUI.class)
		.putExtra("EXTRA_ID", chatId).putExtra(EXTRA_NAME, userName)
		.putExtra("EXTRA_CONDITION", condition));
	}

	/**
	 * Builds the intent without launching it; FLAG_ACTIVITY_NEW_TASK lets it start from a context
	 * that is not an activity.
	 */
	public static Intent createIntent(Context context,int chatId,String userName) {
		return  new Intent(context,ChatUI.class)
		.putExtra("EXTRA_ID", chatId)
		.putExtra(EXTRA_NAME, userName)
		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// 关闭已打开的聊天界面
		ChatUI.this.sendBroadcast(new Intent(ACTION_SUICIDE));	
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_layout);
		
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getIntent().getStringExtra(EXTRA_NAME));
		mActionBar.hide();
		bf = (BaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
		ResizeLayout rl = (ResizeLayout) findViewById(R.id.cat_chat);
		rl.setOnSizeChangedListener(onSizeChangedListener);
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titlemodule.setActionRightIcon(R.drawable.more);
		titlemodule.setRightEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Settings open with the same id and name, so the settings screen shows the same
				// title.
				ChatSettingUI.actionLuanch(ChatUI.this, getIntent().getIntExtra("EXTRA_ID", 0),getIntent().getStringExtra(EXTRA_NAME));
				
			}
		});
	}	

	private ResizeLayout.OnSizeChangedListener onSizeChangedListener = new ResizeLayout.OnSizeChangedListener() {

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Lets the fragment adjust to the new size, such as when the soft keyboard opens or
			// closes.
			bf.notifySizeChange();
		}
	};
	
	private View.OnClickListener mHeadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			UserEntity un = UserTable.getInstance().queryUserDetail(id);
			if (un == null) {
				un = TmpUserTable.getInstance().queryBaseInfo(id);
			}
			if (un == null) {
				un = new UserEntity();
				un.setUserId(id);
			}
			ContactInfoActivity.actionLuanch(ChatUI.this, un);
		}
	};

	@Override
	public void finish() {
		// The keyboard is hidden before the screen closes; bf is null if finish runs before
		// onCreate has found the fragment.
		if (bf != null) {
			bf.hideSoftKeyboard();
		}
		super.finish();
	}

	
	@Override
	protected void addAction(IntentFilter filter) {
		// Registers the three actions handled in doOtherAction below.
		filter.addAction(ACTION_SUICIDE);
		filter.addAction(ChatSettingFragment.ACTION_CLOSE_CHAT);
		filter.addAction(ChatSettingFragment.ACTION_CLEAR_CHAT);
	}
	
	@Override
	protected void doOtherAction(Intent intent) {
		if(ACTION_SUICIDE.equals(intent.getAction())){
			finish();
		}else if(ChatSettingFragment.ACTION_CLEAR_CHAT.equals(intent.getAction())){
			// Clearing keeps the chat open and only resets its UI, while the close action finishes
			// the screen like ACTION_SUICIDE.
			bf.resetUI();
		}else if(ChatSettingFragment.ACTION_CLOSE_CHAT.equals(intent.getAction())){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
