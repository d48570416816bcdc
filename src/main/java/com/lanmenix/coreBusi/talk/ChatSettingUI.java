/*
 * Settings screen for a one-to-one chat. It reads the chat id and name from the intent, titles the
 * bar with the name and passes the id to the fragment as a string. The grid is seeded with one
 * member: the chat id used as a user id, named by the friend service's nick lookup. The activity
 * also handles member clicks. A null member from the add cell opens group creation with that id. A
 * real member opens its contact page.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天设置界面
 */
public class ChatSettingUI extends SecondaryActivity implements MemberClickInterface{

	
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_NAME = "EXTRA_NAME";
	
	private TitleModule titlemodule;
	
	private ChatSettingFragment fragment;

	
	public static void actionLuanch(Activity activity,int chatId,String userName){
		activity.startActivity(new Intent(activity.getBaseContext(),ChatSettingUI.class)
				.putExtra(EXTRA_ID, chatId)
				.putExtra(EXTRA_NAME, userName));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		mActionBar.hide();
		
		titlemodule=new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getIntent().getStringExtra(EXTRA_NAME));
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fragment = (ChatSettingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat_setting);
		// A missing id extra falls back to 0, passed on as "0".
		fragment.initData(String.valueOf(getIntent().getIntExtra(EXTRA_ID, 0)));
		fragment.setMemberClickInterface(this);
		UserEntity user = new UserEntity();
    	// Here the chat id doubles as the other user's id.
    	user.setUserId(getIntent().getIntExtra(EXTRA_ID, 0));
    	user.setUserName(ServiceManager.getInstance().getIFriendService().getUserNick(user.getUserId()));
    	List<UserEntity> users = new ArrayList<UserEntity>();
    	users.add(user);
    	
    	fragment.updateMember(users);
	
	}
	@Override
	public void onMemberClick(UserEntity member) {
        if(member == null){
        	CreateGroupActivity.actionLuanch(this, getIntent().getIntExtra(EXTRA_ID, 0));
        }else{
            // Users in the local user table are opened with the full entity; others only by id and
            // name.
            boolean exist = UserTable.getInstance().existInUser(member.getUserId());
			if (exist) {
				ContactInfoActivity.actionLuanch(this, member);
			} else {
				ContactInfoActivity.actionLuanch(this, member.getUserId(),	member.getUserName());
			}
		}
    }
	
}
