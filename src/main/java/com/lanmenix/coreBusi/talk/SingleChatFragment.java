/*
 * One-to-one chat screen on top of BaseChatFragment. The chat id is the peer's user id from the
 * activity intent, and the background photo name is BG_PREFIX plus that id. The unsent draft is
 * restored from, and saved to, the IM service's chat buffer.
 */
package com.lanmenix.coreBusi.talk;

import com.dravivan.basePro.service.impl.ServiceManager;

/**
 * 单聊界面，聊天id为对方的用户id
 */
public class SingleChatFragment extends BaseChatFragment {

	/** 聊天背景图片名称前缀，与设置界面保存背景时一致 */
	public static final String BG_PREFIX = "chat_bg_";

	@Override
	String getBackgroundPhotoName() {
		return BG_PREFIX + getChatId();
	}

	@Override
	String getChatId() {
		// A missing EXTRA_ID gives 0, so the chat id becomes "0".
		return String.valueOf(getActivity().getIntent().getIntExtra(EXTRA_ID, 0));
	}

	@Override
	int getChatType() {
		return 1;
	}

	@Override
	void setInputBuffer() {
		String buffer = ServiceManager.getInstance().getIImService().getChatBuffer(getChatId());
		if (buffer != null) {
			etContent.setText(buffer);
			// Moves the cursor to the end of the restored draft.
			etContent.setSelection(etContent.getText().length());
		}
	}

	@Override
	public void onDestroyView() {
		// 保存未发送的草稿
		ServiceManager.getInstance().getIImService().saveChatBuffer(getChatId(), etContent.getText().toString());
		super.onDestroyView();
	}
}
