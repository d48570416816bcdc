package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.entity.ChatBox;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

public class ChatboxTable implements TableProtocol {
	static final String TABLE_NAME = "ChatboxTable";

	private static final String CHAT_ID = "CHAT_ID";
	private static final int CHAT_ID_INDEX = 0;
	private static final String CHAT_TITLE = "CHAT_TITLE";
	private static final int CHAT_TITLE_INDEX = 1;
	private static final String CHAT_CONTENT = "CHAT_CONTENT";
	private static final int CHAT_CONTENT_INDEX = 2;
	private static final String CHAT_TIMESTAMP = "CHAT_TIMESTAMP";
	private static final int CHAT_TIMESTAMP_INDEX = 3;
	private static final String CHAT_TOP_TIMESTAMP = "CHAT_TOP_TIMESTAMP";
	private static final int CHAT_TOP_TIMESTAMP_INDEX = 4;
	private static final String CHAT_MSG_TYPE = "CHAT_MSG_TYPE";
	private static final int CHAT_MSG_TYPE_INDEX = 5;
	private static final String CHAT_TYPE = "CHAT_TYPE";
	private static final int CHAT_TYPE_INDEX = 6;
	private static final String CHAT_NOBOTHER = "CHAT_NOBOTHER";


	private static final String TAG = ChatboxTable.class.getSimpleName();

	private static ChatboxTable instance = null;

	private ChatboxTable() {
	}

	public synchronized static ChatboxTable getInstance() {
		if (instance == null) {
			instance = new ChatboxTable();
		}

		return instance;
	}

	@Override
	public void createTable(SQLiteDatabase db) {

		String sql = String.format(Locale.getDefault(),"CREATE TABLE IF NOT EXISTS " + "%s"
				+ " (" + "%s" + " TEXT PRIMARY KEY"
				+ ", " + "%s" + " TEXT NOT NULL"
				+ ", " + "%s" + " TEXT NOT NULL"
				+ ", " + "%s" + " TEXT NOT NULL"
				+ ", " + "%s" + " TEXT"
				+ ", " + "%s" + " INTEGER NOT NULL"
				+", "+"%s" + " INTEGER NOT NULL"
				+", "+"%s" + " INTEGER"

				+ ")", TABLE_NAME, CHAT_ID, CHAT_TITLE, CHAT_CONTENT, CHAT_TIMESTAMP,CHAT_TOP_TIMESTAMP,CHAT_MSG_TYPE, CHAT_TYPE,CHAT_NOBOTHER);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql);
	}

	@Override
	public void updateTable(SQLiteDatabase db) {
		createTable(db);
		if(!DatabaseManager.fieldExist(db,TABLE_NAME,CHAT_NOBOTHER)){
			String sql = String.format(Locale.getDefault(),"alter table %s add %s INTEGER",TABLE_NAME,CHAT_NOBOTHER);
			db.execSQL(sql);
		}
	}

	public void insertChatbox(ChatBox chatbox) {
		String sql = String.format(Locale.getDefault(),"insert into %s (%s,%s,%s,%s,%s,%s) values (?,?,?,?,?,?)", TABLE_NAME,
				CHAT_ID, CHAT_TITLE, CHAT_CONTENT, CHAT_TIMESTAMP,CHAT_MSG_TYPE,CHAT_TYPE);

		Object[] objs = {
				chatbox.getChatId(),
				chatbox.getChatTitle(),
				chatbox.getChatContent(),
				String.valueOf(DateUtil.currentTime()),
				chatbox.getMsgType(),
				chatbox.getChatType()
		};


		if(exist(chatbox.getChatId())){
			if(TextUtils.isEmpty(chatbox.getChatContent())){
				sql = String.format(Locale.US,"update %s set %s=?,%s = %d where %s=?", TABLE_NAME,CHAT_TITLE,CHAT_TYPE,chatbox.getChatType(), CHAT_ID);
				SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
				LogUtil.printInfo(TAG, sql);
				Object[] objs1 = {chatbox.getChatTitle(), chatbox.getChatId()};
				database.execSQL(sql, objs1);
				return;
			}else{
				sql = String.format(Locale.US,"update %s set %s=?, %s= ? , %s='%s', %s= %d ,%s = %d where %s=?", TABLE_NAME,CHAT_TITLE, CHAT_CONTENT, CHAT_TIMESTAMP,String.valueOf(DateUtil.currentTime()), CHAT_MSG_TYPE,chatbox.getMsgType(), CHAT_TYPE,chatbox.getChatType(),CHAT_ID);
				objs = new Object[]{
						chatbox.getChatTitle(),
						chatbox.getChatContent(),
						chatbox.getChatId()
				};

			}

		}

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql, objs);
	}

	public void insertChatbox(List<ChatBox> chatboxs) {
		if (chatboxs == null || chatboxs.isEmpty()) {
			return;
		}

		int i;
		StringBuffer chatIds = new StringBuffer();
		for (i = 0; i < chatboxs.size(); i++) {
			if (i > 0) {
				chatIds.append(",");
			}

			chatIds.append("'");
			// quotes inside the id are doubled so the literal stays intact
			chatIds.append(String.valueOf(chatboxs.get(i).getChatId()).replace("'", "''"));
			chatIds.append("'");
		}

		String sql = String.format(Locale.getDefault(),"delete from %s where %s in (%s)", TABLE_NAME, CHAT_ID,
				chatIds.toString());

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		database.beginTransaction();
		try {
		Map<String, ContentValues> kept = new HashMap<String, ContentValues>();
		for (i = 0; i < chatboxs.size(); i++) {
			Cursor cursor = database.query(TABLE_NAME, new String[] { CHAT_TOP_TIMESTAMP, CHAT_NOBOTHER },
					CHAT_ID + " = ?", new String[] { String.valueOf(chatboxs.get(i).getChatId()) }, null, null, null);
			if (cursor.moveToFirst()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				kept.put(String.valueOf(chatboxs.get(i).getChatId()), row);
			}
			cursor.close();
		}
		database.execSQL(sql);

		ContentValues values = new ContentValues();
		for (i = 0; i < chatboxs.size(); i++) {
			values.clear();
			ChatBox chatbox = chatboxs.get(i);

			values.put(CHAT_ID, chatbox.getChatId());
			values.put(CHAT_TITLE, chatbox.getChatTitle());
			values.put(CHAT_CONTENT, chatbox.getChatContent());
			values.put(CHAT_TIMESTAMP, String.valueOf(DateUtil.currentTime()));
			values.put(CHAT_MSG_TYPE, chatbox.getMsgType());
			values.put(CHAT_TYPE, chatbox.getChatType());
			ContentValues row = kept.get(String.valueOf(chatbox.getChatId()));
			if (row != null) {
				values.putAll(row);
			}

			database.insert(ChatboxTable.TABLE_NAME, null, values);
		}

		database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	//更新会话置顶时间戳
	public void updateTopTimestamp(String timeStamp, String chatId){
		String sql = String.format(Locale.getDefault(),"update %s set %s=? where %s=?", TABLE_NAME, CHAT_TOP_TIMESTAMP, CHAT_ID);
		Object[] obs = {String.valueOf(timeStamp), chatId};
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql, obs);
	}

	//查询某会话是否为置顶
	public boolean isTop(String chatId,int chatType){
		boolean ret = false;
		String sql = String.format(Locale.US,"select %s from %s where %s = ? and %s = %d", CHAT_TOP_TIMESTAMP,TABLE_NAME, CHAT_ID,CHAT_TYPE,chatType);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(chatId)});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String timestamp = cursor.getString(0);
				if(!TextUtils.isEmpty(timestamp)){
					ret = true;
				}else{
					ret = false;
				}
			}
			cursor.close();
		}

		return ret;
	}

	//设置消息免打扰
	public void updateNobother(boolean isNobother,String chatId,int chatType){
		String sql = String.format(Locale.US,"update %s set %s=%d where %s=? and %s = %d",TABLE_NAME,CHAT_NOBOTHER,isNobother?1:0,CHAT_ID,CHAT_TYPE,chatType);
		Object[] obs = {chatId};
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		database.execSQL(sql, obs);
	}
	public boolean isNobother(String chatId , int chatType){
		boolean ret = false;
		String sql = String.format(Locale.US,"select %s from %s where %s = ? and %s =%d",CHAT_NOBOTHER,TABLE_NAME,CHAT_ID,CHAT_TYPE,chatType);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(chatId)});
		if(cursor != null){
			if(cursor.moveToFirst()){
				int ntf = cursor.getInt(0);
				if(1 == ntf){
					ret = true;
				}else{
					ret = false;
				}
			}
			cursor.close();
		}
		return ret;
	}

	public void updateChatTitle(String title ,String chatId,int chatType){
		String sql = String.format(Locale.US,"update %s set %s=? where %s=? and %s =%d", TABLE_NAME,CHAT_TITLE,CHAT_ID,CHAT_TYPE,chatType);
		Object[] obs = {title, chatId};
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql,obs);
	}

	private boolean exist(String chatId){
		boolean ret = false;
		String sql = String.format(Locale.getDefault(),"select * from %s where %s = ? ",TABLE_NAME,CHAT_ID);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(chatId)});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				ret = true;
			}
			cursor.close();
		}
		return ret;
	}

	public void delChatboxById(String chatId,int chatType) {
		String sql = String.format(Locale.US,"delete from %s where %s = ? and %s = %d", TABLE_NAME, CHAT_ID,CHAT_TYPE,chatType);
		Object[] obs = {chatId};
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql, obs);
	}
	public void clearChatbox() {
		String sql = String.format(Locale.getDefault(),"delete from %s", TABLE_NAME);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql);
	}

	public void queryChatbox(List<ChatBox> chatboxs, int chatType) {
		String sql = String.format(Locale.getDefault(),"select * from %s order by %s desc", TABLE_NAME,CHAT_TOP_TIMESTAMP);
		if(chatType == 2){
			sql = String.format(Locale.US,"select * from %s where %s = %d order by %s desc", TABLE_NAME,CHAT_TYPE,chatType,CHAT_TOP_TIMESTAMP);
		}else if(chatType == 1){
			sql = String.format(Locale.US,"select * from %s where %s = %d order by %s desc", TABLE_NAME,CHAT_TYPE,chatType,CHAT_TOP_TIMESTAMP);
		}
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ChatBox chatbox = new ChatBox();
					chatbox.setChatId(cursor.getString(CHAT_ID_INDEX));
					chatbox.setChatTitle(cursor.getString(CHAT_TITLE_INDEX));
					chatbox.setChatContent(cursor.getString(CHAT_CONTENT_INDEX));
					chatbox.setTimestamp(cursor.getLong(CHAT_TIMESTAMP_INDEX));
					chatbox.setTopTimestamp(cursor.getLong(CHAT_TOP_TIMESTAMP_INDEX));
					chatbox.setMsgType(cursor.getInt(CHAT_MSG_TYPE_INDEX));
					chatbox.setChatType(cursor.getInt(CHAT_TYPE_INDEX));
					chatbox.setUnreadCounte(MessageTable.getInstance().queryUnreadMessageCountByChatId(chatbox.getChatId(),chatbox.getChatType()));
					chatboxs.add(chatbox);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
	}
}
