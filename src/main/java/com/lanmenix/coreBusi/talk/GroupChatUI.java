/*
 * Hosts the chat fragment declared in its layout, titled with the group name from the intent. The
 * title's right icon opens CreateGroupActivity with the group id and name. When the fragment
 * reports an @, atAction starts AtUI for a result under REQUEST_AT. An OK result carrying data
 * passes its "nick" extra to the fragment's onAtBack. Size changes of the ResizeLayout are
 * forwarded to the fragment, and finish hides the keyboard first.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.ResizeLayout;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * 群聊界面，标题栏右侧进入群成员管理
 */
public class GroupChatUI extends SecondaryActivity implements AtListener {

	/**
	 * Both launchers put these extra keys.
	 */
	private static final String EXTRA_NAME = "EXTRA_NAME";
	private static final String EXTRA_SPONSOR_ID = "EXTRA_SPONSOR_ID";
	private static final int REQUEST_AT = 2001;

	private BaseChatFragment bf;
	private TitleModule titlemodule;

	/**
	 * Started from an activity, so no new-task flag is needed here.
	 */
	public static void actionLuanch(Activity activity, String groupId, String groupName, int sponsorId) {
		activity.startActivity(new Intent(activity.getBaseContext(), GroupChatUI.class)
				.putExtra(BaseChatFragment.EXTRA_ID, groupId)
				.putExtra(EXTRA_NAME, groupName)
				.putExtra(EXTRA_SPONSOR_ID, sponsorId));
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this intent start from a non-Activity context.
	 */
	public static Intent createIntent(Context context, String groupId, String groupName, int sponsorId) {
		return new Intent(context, GroupChatUI.class)
				.putExtra(BaseChatFragment.EXTRA_ID, groupId)
				.putExtra(EXTRA_NAME, groupName)
				.putExtra(EXTRA_SPONSOR_ID, sponsorId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_layout);
		mActionBar.hide();

		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getIntent().getStringExtra(EXTRA_NAME));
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
				CreateGroupActivity.actionLuanch(GroupChatUI.this,
						getIntent().getStringExtra(BaseChatFragment.EXTRA_ID), getIntent().getStringExtra(EXTRA_NAME));
			}
		});

		// The fragment is declared in the layout, so it exists once setContentView returns; the @
		// listener is wired before the user can type.
		bf = (BaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
		bf.setAtAction(this);
		ResizeLayout rl = (ResizeLayout) findViewById(R.id.cat_chat);
		rl.setOnSizeChangedListener(new ResizeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				bf.notifySizeChange();
			}
		});
	}

	@Override
	public void atAction() {
		AtUI.actionLaunch(this, getIntent().getStringExtra(BaseChatFragment.EXTRA_ID), REQUEST_AT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, cancelled results and null data go to super.
		if (requestCode == REQUEST_AT && resultCode == RESULT_OK && data != null) {
			bf.onAtBack(data.getStringExtra("nick"));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		// bf is null only when finish runs before onCreate has assigned it.
		if (bf != null) {
			bf.hideSoftKeyboard();
		}
		super.finish();
	}
}
