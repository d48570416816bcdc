/*
 * Group variant of BaseChatFragment with chat type 2. Its id comes from the host intent's
 * EXTRA_ID, and its background name uses SingleChatFragment's prefix. Unsent text is saved per
 * group when the view is destroyed and restored by setInputBuffer.
 */
package com.lanmenix.coreBusi.talk;

import com.dravivan.basePro.service.impl.ServiceManager;

/**
 * 群聊界面，聊天id为群号
 */
public class GroupChatFragment extends BaseChatFragment {

	@Override
	String getBackgroundPhotoName() {
		return SingleChatFragment.BG_PREFIX + getChatId();
	}

	@Override
	String getChatId() {
		return getActivity().getIntent().getStringExtra(EXTRA_ID);
	}

	@Override
	int getChatType() {
		return 2;
	}

	@Override
	void setInputBuffer() {
		String buffer = ServiceManager.getInstance().getIImService().getChatBuffer(getChatId());
		if (buffer != null) {
			etContent.setText(buffer);
			// The cursor goes after the restored text.
			etContent.setSelection(etContent.getText().length());
		}
	}

	/**
	 * 长按成员头像@该成员
	 */
	@Override
	protected void onAt(int userId) {
		String nick = ServiceManager.getInstance().getIFriendService().getUserNick(userId);
		// Appended at the end rather than at the cursor, with a trailing space.
		etContent.append("@" + nick + " ");
	}

	@Override
	public void onDestroyView() {
		ServiceManager.getInstance().getIImService().saveChatBuffer(getChatId(), etContent.getText().toString());
		super.onDestroyView();
	}
}
