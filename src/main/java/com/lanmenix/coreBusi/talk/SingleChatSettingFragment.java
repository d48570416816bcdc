/*
 * Fills in ChatSettingFragment's hooks for a one-to-one chat: setting type 1, a delete button that
 * removes the whole chat, no member removal, and one extra grid cell after the members. Deleting
 * the chat or clearing its records goes through the IM service and then broadcasts
 * ACTION_CLOSE_CHAT or ACTION_CLEAR_CHAT so that the open chat screen can react. Deleting also
 * finishes this activity.
 */
package com.lanmenix.coreBusi.talk;

import android.content.Intent;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

/**
 * 单聊设置：成员只有对方，加号以对方为成员新建群组，删除按钮删除该会话
 */
public class SingleChatSettingFragment extends ChatSettingFragment {

	@Override
	protected int getSettingType() {
		return 1;
	}

	@Override
	protected String getDeleteTip() {
		return getString(R.string.delete_single_chat_tip);
	}

	@Override
	protected void setDeleteButton() {
		btnDelete.setText(R.string.delete_chat);
	}

	/** 成员加一个添加格子 */
	@Override
	protected int adapterCount() {
		// With the peer as the only member, this gives two cells.
		return members.size() + 1;
	}

	/** 单聊没有删除成员 */
	@Override
	protected void kickMember(int userId) {
	}

	@Override
	protected void delete() {
		// getSettingType is reused as the chat type passed to the IM service.
		ServiceManager.getInstance().getIImService().delChatById(chatId, getSettingType());
		getActivity().sendBroadcast(new Intent(ACTION_CLOSE_CHAT));
		getActivity().finish();
	}

	@Override
	protected void clearChatRecord() {
		ServiceManager.getInstance().getIImService().delMessageByChatId(chatId, getSettingType());
		getActivity().sendBroadcast(new Intent(ACTION_CLEAR_CHAT));
	}

	@Override
	protected String getBgFileName() {
		// This must match SingleChatFragment.getBackgroundPhotoName, which also uses BG_PREFIX
		// plus the chat id, so that a background chosen here is the one the chat screen loads.
		return SingleChatFragment.BG_PREFIX + chatId;
	}
}
