/*
 * Throttles repeated requests. Each command is formed from a mid/cid byte pair and keeps its last
 * request time and key parameter in a map, which the single instance fills from the database when
 * it is created. Callers ask needReq before sending and record the send with addLog or setLog.
 * Commands listed in SAVE_LOGS_CMD are also written to the database, so their throttle survives a
 * restart.
 */
package com.dravivan.basePro.service;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.simple.ReqTimeLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lanmenix.util.CharacterUtil;
import com.lanmenix.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录请求时间，用于判断在最小间隔内是否需要再次请求
 */
public class ReqTimeLogService {
	
	private static final String TAG = ReqTimeLogService.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance; its constructor reads the database, so the database manager
	 * must be usable before the first call.
	 */
	static ReqTimeLogService instance;
	//需要持久化到数据库的请求命令
	static short[] SAVE_LOGS_CMD = {CharacterUtil.getShort((byte)32,(byte)3)};
	
	/**
	 * Minimum interval in milliseconds for each command. A command missing from this map gets a
	 * gap of 0 in needReq, so it is never held back by elapsed time.
	 */
	private static Map<Short,Long> reqGap = new HashMap<>();
	static {
		reqGap.put(//10分钟
				CharacterUtil.getShort((byte)34,(byte)23),
				10 * 60 * 1000l);
		reqGap.put(//10分钟
				CharacterUtil.getShort((byte)32,(byte)3),
				10 * 60 * 1000l);
		reqGap.put(//两天
				CharacterUtil.getShort((byte)32,(byte)21),
				2 * 24 * 60 * 60 * 1000l);
	}
	
	/**
	 * 按请求命令缓存的请求记录
	 */
	private Map<Short,ReqTimeLog> logs;
	
	private ReqTimeLogService() {
		logs = new HashMap<>();
		DbUtils db = DatabaseManager.getInstance().getDbUtil();
		List<ReqTimeLog> dbLog;
		try {
			dbLog = db.findAll(Selector.from(ReqTimeLog.class));
			if (dbLog != null) {
				for (ReqTimeLog log : dbLog) {
					logs.put(log.getReqCmd(), log);
				}
			}
		} catch (DbException e) {
			LogUtil.e(TAG, "ReqTimeLogService", e);
		}
	}
	
	public static ReqTimeLogService getInstance() {
		if (instance == null) {
			instance = new ReqTimeLogService();
		}
		return instance;
	}
	
	/**
	 * Stamps the current time and key on the single entry kept for the command. A database failure
	 * is only logged, and the in-memory entry still holds the new values.
	 */
	public void addLog(byte mid, byte cid, String keyParam) {
		short reqCmd = CharacterUtil.getShort(mid, cid);
		ReqTimeLog reqTimeLog = logs.get(reqCmd);
		if (null == reqTimeLog) {
			reqTimeLog = new ReqTimeLog();
			reqTimeLog.setReqTime(System.currentTimeMillis());
			reqTimeLog.setReqCmd(reqCmd);
			reqTimeLog.setKeyParam(keyParam);
		} else {
			reqTimeLog.setReqTime(System.currentTimeMillis());
			reqTimeLog.setKeyParam(keyParam);
		}
		logs.put(reqCmd, reqTimeLog);
		if (saveCmdContain(reqCmd)) {
			DbUtils db = DatabaseManager.getInstance().getDbUtil();
			try {
				db.saveOrUpdate(reqTimeLog);
			} catch (DbException e) {
				LogUtil.d(TAG, "save log");
			}
		}
	}
	
	/**
	 * Unlike addLog, it takes the time from the caller and leaves any stored keyParam unchanged,
	 * so a new entry created here has no key.
	 */
	public void setLog(byte mid, byte cid,long time) {
		short reqCmd = CharacterUtil.getShort(mid, cid);
		ReqTimeLog reqTimeLog = logs.get(reqCmd);
		if (null == reqTimeLog) {
			reqTimeLog = new ReqTimeLog();
			reqTimeLog.setReqTime(time);
			reqTimeLog.setReqCmd(reqCmd);
		} else {
			reqTimeLog.setReqTime(time);
		}
		logs.put(reqCmd, reqTimeLog);
		if (saveCmdContain(reqCmd)) {
			DbUtils db = DatabaseManager.getInstance().getDbUtil();
			try {
				db.saveOrUpdate(reqTimeLog);
			} catch (DbException e) {
				LogUtil.d(TAG, "save log");
			}
		}
	}
	
	public boolean needReq(byte mid, byte cid,String keyParam) {
		short reqCmd = CharacterUtil.getShort(mid, cid);
		Long time = reqGap.get(reqCmd);
		long gap = 0l;
		if (null != time) {
			gap = time.longValue();
		}
		ReqTimeLog reqTimeLog = logs.get(reqCmd);
		if (null == reqTimeLog) {
			return true;
		}
		if (null == keyParam) {
			return true;
		}
		// The reference check skips equals when both are the same object; a stored null key with a
		// non-null argument counts as different and forces a request.
		if (reqTimeLog.getKeyParam() != keyParam) {
			if (!keyParam.equals(reqTimeLog.getKeyParam())) {
				return true;
			}
		}
		// With the 10-minute gap (600000 ms), a log 300000 ms old returns false; at exactly 600000
		// ms the test fails and true is returned.
		if ((System.currentTimeMillis() - reqTimeLog.getReqTime()) < gap) {
			return false;
		}
		return true;
	}
	
	private boolean saveCmdContain(short reqCmd) {
		for (int i = 0; i < SAVE_LOGS_CMD.length; i++) {
			if (reqCmd == SAVE_LOGS_CMD[i]) {
				return true;
			}
		}
		return false;
	}
}
