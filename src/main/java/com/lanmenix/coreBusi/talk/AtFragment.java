/*
 * Turns the group member list into a single-choice picker for an @ mention. handleResult loads the
 * members and puts an extra "all" entry with user id 0 at the top. doItemClick keeps at most one
 * row selected, and setCheck draws each checkbox from that flag. doAt sends the chosen name back
 * to the calling activity.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.coreBusi.R;

import java.util.List;

/**
 * 群@功能页面
 */
public class AtFragment extends GroupMemberFragment {

	@Override
	protected void doItemClick(UserEntity user) {
		// Ids are compared, so clicking another row moves the selection, while clicking the
		// selected row clears it.
		for (int i = 0; i < mGroupMembers.size(); i++) {
			if (mGroupMembers.get(i).getUserId() != user.getUserId()) {
				mGroupMembers.get(i).setSelected(false);
			}
		}
		user.setSelected(!user.isSelected());
		mGroupMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleResult(List<UserEntity> result) {
		mGroupMembers.clear();
		mGroupMembers.addAll(result);
		// 手动添加一个成员@（所有人）
		 UserEntity u = new UserEntity();
		 u.setUserId(0);
		 u.setUserName(getString(R.string.all));
		 mGroupMembers.add(0, u);
		 
		mGroupMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setCheck(UserEntity user, CheckBox check) {
		check.setVisibility(View.VISIBLE);
		check.setChecked(user.isSelected());
	}
	
	
	public void doAt() {
		String nick = null;
		for (int i = 0; i < mGroupMembers.size(); i++) {
			if (mGroupMembers.get(i).isSelected()) {
				nick = mGroupMembers.get(i).getUserName();
				break;
			}
		}

		// With nothing selected the user gets a toast and the screen stays open; otherwise the
		// name goes back as the "nick" extra.
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(getActivity(), R.string.no_selected_member,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("nick", nick);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}
}
