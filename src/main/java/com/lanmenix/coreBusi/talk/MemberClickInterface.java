/*
 * Single-method listener through which a chat settings grid reports the tapped cell, with null
 * reserved for the add cell.
 */
package com.lanmenix.coreBusi.talk;

import com.dravivan.basePro.service.entity.UserEntity;

/**
 * 聊天设置界面成员格子的点击，member为null表示点击了添加
 */
public interface MemberClickInterface {

	void onMemberClick(UserEntity member);
}
