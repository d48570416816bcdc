/*
 * A single no-argument callback, so the implementer gathers any context itself.
 */
package com.lanmenix.coreBusi.talk;

/**
 * 聊天输入框中输入@时的回调，由群聊界面打开@成员选择
 */
public interface AtListener {

	void atAction();
}
