package com.dravivan.basePro.service.entity;

/**
 * One row of the chat list. It implements raw Comparable, so compareTo accepts any object and
 * returns 1 for anything that is not a ChatBox.
 */
public class ChatBox implements Comparable{

	/**
	 * Type codes start at 1, so a box built with the no-argument constructor has chatType 0 and
	 * matches none of them.
	 */
	public static final int TYPE_NORMAL = 0x01;
	public static final int TYPE_S = 0x02;
	public static final int TYPE_T = 0x03;
	public static final int TYPE_RSS = 0x04;
	public static final int TYPE_LEAVE_MESSAGE = 0x05;

	private boolean selected;
	private String chatId;
	private String chatTitle;
	private String chatContent;
	private long timestamp;
	private long topTimestamp;
	private int unreadCounte;
	private int msgType;
	private int chatType;

	public ChatBox() {
	}

	/**
	 * The unread count and top timestamp are not set here and stay 0.
	 */
	public ChatBox(String chatId, String chatTitle, String chatContent,
			long timestamp, int msgType, int chatType) {
		super();
		this.chatId = chatId;
		this.chatTitle = chatTitle;
		this.chatContent = chatContent;
		this.timestamp = timestamp;
		this.msgType = msgType;
		this.chatType = chatType;
	}

	/**
     * 获取 chatType 属性值
     *
     * @return 属性值
     */
    public int getChatType() {
        return chatType;
    }
    /**
     * 设置 属性值 到 chatType
     *
     * @param 	chatType
     */
    public void setChatType(int chatType) {
        this.chatType = chatType;
    }
	/**
	 * 获取 chatTitle 属性值
	 *
	 * @return 属性值
	 */
	public String getChatTitle() {
		return chatTitle;
	}
	/**
	 * 设置 属性值 到 chatTitle
	 *
	 * @param chatTitle
	 */
	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}
	/**
	 * 获取 chatContent 属性值
	 *
	 * @return 属性值
	 */
	public String getChatContent() {
		return chatContent;
	}
	/**
	 * 设置 属性值 到 chatContent
	 *
	 * @param chatContent
	 */
	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}
	/**
	 * 获取 chatId 属性值
	 *
	 * @return 属性值
	 */
	public String getChatId() {
		return chatId;
	}
	/**
	 * 设置 属性值 到 chatId
	 *
	 * @param chatId
	 */
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	/**
	 * 获取 timestamp 属性值
	 *
	 * @return 属性值
	 */
	public long getTimestamp() {
		return timestamp;
	}
	/**
	 * 设置 属性值 到 timestamp
	 *
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * 获取 unreadCounte 属性值
	 *
	 * @return 属性值
	 */
	public int getUnreadCounte() {
		return unreadCounte;
	}
	/**
	 * 设置 属性值 到 unreadCounte
	 *
	 * @param unreadCounte
	 */
	public void setUnreadCounte(int unreadCounte) {
		this.unreadCounte = unreadCounte;
	}
	/**
	 * 获取 selected 属性值
	 *
	 * @return 属性值
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * 设置 属性值 到 selected
	 *
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	/**
	 * 获取 msgType 属性值
	 *
	 * @return 属性值
	 */
	public int getMsgType() {
		return msgType;
	}
	/**
	 * 设置 属性值 到 msgType
	 *
	 * @param msgType
	 */
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	/**
	 * 获取 topTimestamp 属性值
	 *
	 * @return 属性值
	 */
	public long getTopTimestamp() {
		return topTimestamp;
	}
	/**
	 * 设置 属性值 到 topTimestamp
	 *
	 * @param topTimestamp
	 */
	public void setTopTimestamp(long topTimestamp) {
		this.topTimestamp = topTimestamp;
	}
	
	
	@Override
	public String toString() {
		return "chatId="+chatId+" chatType ="+chatType+" UnreadCounte ="+getUnreadCounte();
	}

	@Override
	public int compareTo(Object another) {
		int result = 1;
		// Final order: pinned boxes first, the latest pinned on top. Then boxes with unread
		// messages come before those without. When both or neither have unread messages, the
		// newer timestamp comes first.
		if(another instanceof ChatBox){
			ChatBox box = (ChatBox) another;
			if(box.getTopTimestamp() != this.getTopTimestamp()){
				result = (new Long(box.getTopTimestamp())).compareTo(new Long(this.getTopTimestamp()));
			} else if(this.getUnreadCounte() > 0 && box.getUnreadCounte() == 0){
				result = -1;
			} else if (box.getUnreadCounte() > 0 && this.getUnreadCounte() == 0) {
				result = 1;
			} else {
				// Operands are reversed to put the newest first. For example, this 200 against
				// other 100 gives -1, so this box sorts ahead.
				result = (new Long(box.getTimestamp())).compareTo(new Long(this.timestamp));	
			}
		}
		return result;
	}

}
