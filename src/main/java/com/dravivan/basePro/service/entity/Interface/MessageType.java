package com.dravivan.basePro.service.entity.Interface;

/**
 * 消息内容类型
 *
 */
public interface MessageType {

	/**
	 * 纯文本
	 */
	 int TYPE_WORD = 0;
	/**
	 * 语音
	 */
	 int TYPE_AUDIO = 1;
	/**
	 * 图片
	 */
	 int TYPE_PICTURE = 2;
	/**
	 * 视频
	 */
	 int TYPE_VIDEO = 3;
	/**
	 * 文件
	 */
	 int TYPE_ATTACH = 4;
	/**
	 * 地点，位置类型位封装类型，用来封装位置信息
	 */
	 int TYPE_LOCATION = 5;
	
	/**
	 * ImMessage.getMessageTip has no label for this type and returns null for it.
	 */
	int TYPE_SYSTEM = 6;
	/**
	 * 1000 放入客户端定义类型 
	 */
	int TYPE_CLIENT_AT = 1000;
	
	/**
	 * gif 客户端自定义类型
	 */
	int TYPE_CLIENT_GIF = 1001;

}
