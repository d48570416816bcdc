/*
 * Implements the organization module's client side: each req method builds a module-32 request,
 * sends it through JBusiService, and stores its context in params (and the callback) under the
 * returned sequence number. Responses come back through callback(ResponseParam), which picks a
 * handle method by command id; that method reads the stored context with getParam(seq), updates
 * the local SQLite tables and answers through onReqHandle or the callback. Server pushes arrive
 * through notify(RspParam); each is handled and then acknowledged. Registered listeners are told
 * of list changes through notifyUI. The content-list loaders run on a single-thread pool, read the
 * local table first, and request from the server only to fill gaps.
 */
package com.dravivan.basePro.service.impl;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.R;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IOrganizeService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.ReqTimeLogService;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.KeyValueTable;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.org.OrganizeContentSubTable;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.org.OrganizeTmpTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.entity.orgnaize.SignEntry;
import com.dravivan.basePro.service.entity.orgnaize.TmpNotifyData;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.json.OrganizePackge;
import com.dravivan.basePro.service.json.OrganizeParser;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.PinyinUtil;
import com.lanmenix.util.ThreadPoolManager;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：机构业务层
 */
public class OrganizeService extends BaseService implements IOrganizeService {

	/**
	 * Ids of organizations whose batch info request (cid 2) is still in flight. reqBatchGetOrgName
	 * drops ids already listed here and adds the ones it sends. They are removed when the response
	 * is handled, or at once when the send fails, so an id is requested at most once at a time
	 * even when the three list syncs overlap.
	 */
	private List<String> mGettingInfoIds = new ArrayList<String>();
	/**
	 * Last recommended list stored by handleReqGetRecommendOrg. It stays null until the first
	 * successful response, and getRecommendOrg returns it as it is.
	 */
	private List<OrganizeEntry> mRecommendOrgs;

	/**
	 * Retry counters for the three list types; list type t uses index t-1. syncOrganizeList
	 * creates them as zeros, and handleGetOrganizeIds reads them on errcode -2, so a sync must
	 * have started first.
	 */
	private int[] mTryTimeCount;

	/**
	 * Cache of each organization's service user, keyed by org id and filled by
	 * handleReqOrgService. getServiceUser returns null for an org that has not been fetched yet.
	 */
	private Map<String, UserEntity> users = new HashMap<>();

	/**
	 * Protected, so only code in this package or in subclasses can create an instance.
	 */
	protected OrganizeService() {
		super();
	}

	@Override
	public void reqCreateOrganize(OrganizeEntry org, boolean isPrivate,
			JBusiCallback callback) {
		// Every request in this class uses module id 32 and request type -1. The cid picks the
		// operation, and callback() dispatches the response by that same cid.
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(26);
		param.setReqType(-1);
		param.setParam(OrganizePackge.createOrganize(org.getName(), org.getSubject(), org.getLogoId(), isPrivate));
		param.setLen(0);

		// The returned sequence number links the response to this call. The org object stored
		// under it is the caller's instance, so the handler writes the new id and time into that
		// same object.
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, org);
		onReqSend(ret, 32, callback, 26);
	}

	/**
	 * Handles the create response (cid 26). The callback gets the org through onReqHandle whether
	 * or not the create succeeded.
	 */
	private void handleCreateOrganize(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		OrganizeEntry org = (OrganizeEntry) getParam(param.getSeq());

		if (param.getErrcode() == 0) {
			// The parser returns a pair of strings, id then creation time. Long.parseLong throws
			// if the second one is not numeric. A null result stores nothing, but the callback is
			// still made.
			String[] id = OrganizeParser.parseCreateOrganize(param.getParam());
			if (id != null) {
				org.setId(id[0]);
				org.setCreateTime(Long.parseLong(id[1]));

				//创建机构后权限是管理员权限
				org.setActor(5);
				org.setType(6);
				org.setPinyin(PinyinUtil.cn2py(org.getName()));

				// The true flag here differs from the false used for the stub rows made in
				// handleSubOrganize and handleAnsInviteOrganize.
				OrganizeTable.getInstance().insertOrgainze(org, true);

				// Func id 65537 is the list-refresh notification that most handlers in this class
				// send after changing OrganizeTable.
				notifyUI(org, 65537);
			}
		}
		onReqHandle(32, callback, param, 26, org);
	}

	@Override
	public void reqGetOrganizeDetail(String orgid, int flag, JBusiCallback callback) {
		// The condition reduces to "no local detail, or ReqTimeLogService says the interval is
		// over". So an org without detail is always requested, and one with detail only after its
		// logged time (function 3) expires.
		boolean isOrgDetailExisted = OrganizeTable.getInstance().isOrgDetailExisted(orgid);
		if ((ReqTimeLogService.getInstance().needReq((byte) 32,
				(byte) 3, orgid) && isOrgDetailExisted) || !isOrgDetailExisted) {
			ReqParam param = new ReqParam();
			param.setMid(32);
			param.setCid(3);
			param.setReqType(-1);
			param.setParam(OrganizePackge.getOrganizeDetail(orgid));
			param.setLen(0);
			int ret = JBusiService.getInstance().asyncRequest(param, this);
			// The flag argument is only written to the log here and is not sent to the server.
			LogUtil.d(TAG, "put ret=" + ret + " flag =" + flag);
			// The org id is kept so the error path can delete the local row. The success path
			// needs it to check that the row still exists.
			params.put(ret, orgid);
			onReqSend(ret, 32, callback, 3);
		} else {
			// Callers get not_need_req as their error text instead of a network result, so their
			// callbacks must tell this apart from a real failure.
			callbackNotNeedReq(callback, 3);
		}
	}

	/**
	 * Error text is passed as a string resource id in decimal, the same form every error callback
	 * in this class uses. The result object is always null here.
	 */
	private void callbackNotNeedReq(JBusiCallback callback, int funcIdOgzDetail) {
		if (callback != null) {
			callback.callback(null, 32, funcIdOgzDetail,
					String.valueOf(R.string.not_need_req));
		}
	}

	/**
	 * Handles a detail response (cid 3). It writes the detail, the member list and the request
	 * log, then tells both the list listeners and the callback.
	 */
	private void handleGetOrganizeDetail(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String orgId = (String) getParam(param.getSeq());

		if (param.getErrcode() == 0) {
			LogUtil.print(TAG, "get param =" + param.getSeq(), true);
			OrganizeEntry org = OrganizeParser.parseOrganizeEntry(param
					.getParam());
			if (org != null) {
				org.setPinyin(PinyinUtil.cn2py(org.getName()));
				//机构列表已经删除则不在继续插入
				if (OrganizeTable.getInstance().exist(orgId)) {
					OrganizeTable.getInstance().updateDetailInfo(org);
					OrganizeUserTable.getInstance().insertOrgainzeUsers(orgId,
							org.getUserEntrys());
					// Logs the fetch under the id from the response, so a later
					// reqGetOrganizeDetail for it can be skipped until needReq allows it again.
					ReqTimeLogService
							.getInstance()
							.addLog((byte) 32, (byte) 3,
									org.getId());
					notifyUI(org, 65537);
				}
			}

			// The callback runs even when the row was skipped, or when parsing gave null and org
			// is null.
			if (callback != null) {
				callback.callback(org, 32,
						3, null);
			}
		} else {
			//用户被移除机构处理，删除本地机构数据。
			if (param.getErrcode() == 52) {
				// Only the OrganizeTable row is removed. Member and content rows for this org are
				// left unchanged by this method.
				OrganizeTable.getInstance().deleteOrgainze(orgId);
				notifyUI(null, 65537);
			}
			if (callback != null) {
				callback.callback(null, 32,
						3,
						String.valueOf(getErrorMsgRes(param.getErrcode())));
			}
		}
	}

	/**
	 * 初始化机构列表
	 */
	@Override
	public void syncOrganizeList(JBusiCallback callback) {
		// Fresh counters give each of the three list types up to three retries for this sync. The
		// three requests run independently, and each response triggers its own checkOrgInfo.
		mTryTimeCount = new int[] { 0, 0, 0 };
		//获取关注机构
		reqGetOrganizeIdList(3, callback);

		//获取订阅机构及自己订阅，关注一样，各自更新机构对应状态。
		reqGetOrganizeIdList(2, callback);
		reqGetOrganizeIdList(1, callback);
	}

	/**
	 * Requests the ids of one list type. The stored per-type timestamp is sent, so the server can
	 * answer with only the changes.
	 */
	private void reqGetOrganizeIdList(int type, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(1);
		param.setReqType(-1);

		// A type outside 1-3 leaves the timestamp at 0 and matches no case.
		long timeStmp = 0;
		switch (type) {
		case 1:
			timeStmp = KeyValueTable.getInstance().getOrgTimestamp(
					"ORG_TIME_SUB");
			break;
		case 2:
			timeStmp = KeyValueTable.getInstance().getOrgTimestamp(
					"ORG_TIME_VIP");
			break;
		case 3:
			timeStmp = KeyValueTable.getInstance().getOrgTimestamp(
					"ORG_TIME_MINE");
			break;
		}

		param.setParam(OrganizePackge.getOrganizeList(type, timeStmp));
		param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The type is stored boxed. handleGetOrganizeIds unboxes it to choose the timestamp
		// column, the actor bit and the retry counter.
		params.put(ret, type);
		if (ret >= 0) {
			// The handler reads callbacks.get(seq) directly, so the callback is registered here
			// only for a sequence that was really sent.
			callbacks.put(ret, callback);
		}
		onReqSend(ret, 32, callback,
				1);
	}

	/**
	 * Merges one list type into OrganizeTable, moves that type's timestamp forward, and starts
	 * name fetches for rows that still have no info.
	 */
	private void handleGetOrganizeIds(RspParam param) {
		// The cast throws if the stored value is missing, since an Integer is needed for the
		// switch.
		int type = (Integer) getParam(param.getSeq());
		JBusiCallback callback = callbacks.get(param.getSeq());

		if (param.getErrcode() == 0) {
			List<String> list = new ArrayList<String>();
			long time = OrganizeParser.parseOrganizesIds(param.getParam(), list);
			String orgCol = "";
			int newRight = 0;
			switch (type) {
			case 1:
				orgCol = "ORG_TIME_SUB";
				newRight = 1;
				break;
			case 2:
				orgCol = "ORG_TIME_VIP";
				newRight = 2;
				break;
			case 3:
				orgCol = "ORG_TIME_MINE";
				newRight = 4;
				break;
			}

			SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
			// All right updates and the timestamp change commit together. If an exception skips
			// setTransactionSuccessful, endTransaction in the finally block rolls them all back.
			database.beginTransaction();
			try {
			for (String orgId : list) {
				OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(
						orgId);
				if (entry != null) {
					int right = 0;
					// OR adds the list's bit and keeps the others. An org with actor 1 that
					// appears in the type-3 list (bit 4) ends with 5. This path never clears a
					// bit; only the quit and push handlers do.
					right = entry.getActor() | newRight;
					OrganizeTable.getInstance().updateOrgRight(orgId, right);
				} else {
					// An org not known locally is stored with only this bit. Its name is filled in
					// later by checkOrgInfo.
					OrganizeTable.getInstance().initOrgainze(orgId, newRight);
				}
			}
			// The timestamp moves only when the parser returns a positive time, so the next sync
			// sends the same stamp again.
			if (time > 0) {
				KeyValueTable.getInstance().updateOrgTimestamp(
						orgCol, time);
			}
			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			//更新列表
			if (1 == type) {
				// Only the type-1 list is broadcast, under func 65547, with the raw id list.
				notifyUI(32, list, 65547);
			}

		} else if (param.getErrcode() == -2) {
			// 类型从1开始，重试计数下标从0开始
			if (mTryTimeCount[type - 1] < 3) {
				reqGetOrganizeIdList(type, callback);
				mTryTimeCount[type - 1]++;
			}
		}
		// Runs after every response, successful, failed or retried, so rows without info are
		// picked up whichever list finished last.
		checkOrgInfo(callback);
	}

	/**
	 * 检查没有更新信息的orgId，并重新获取
	 */
	private void checkOrgInfo(JBusiCallback callback) {
		// Reads every org row that still lacks info and requests it in batches of 30. For example,
		// 65 ids become batches of 30, 30 and 5.
		List<String> mNoInfoIds = new ArrayList<String>();
		OrganizeTable.getInstance().queryNoInfoOrg(mNoInfoIds);

		List<String> getIds = new ArrayList<String>();
		if (!mNoInfoIds.isEmpty()) {
			for (String str : mNoInfoIds) {
				getIds.add(str);
				if (getIds.size() == 30) {
					reqBatchGetOrgName(getIds, callback);
					// A new list is made instead of calling clear(), because reqBatchGetOrgName
					// keeps the passed list in params for its handler.
					getIds = new ArrayList<String>();
				}
			}
		}

		if (!getIds.isEmpty()) {
			reqBatchGetOrgName(getIds, callback);
			getIds = new ArrayList<String>();
		}
	}

	/**
	 * 请求批量获取机构订阅号简要信息
	 */
	private void reqBatchGetOrgName(List<String> getIds, JBusiCallback callback) {
		// Removes in place ids already being fetched. The index moves on only when nothing was
		// removed, so neighbours that shift are not skipped. This changes the caller's list.
		for (int i = 0; i < getIds.size(); ) {
			if (mGettingInfoIds.contains(getIds.get(i))) {
				getIds.remove(i);
			} else {
				i++;
			}
		}

		// If every id is already in flight, no request is sent and the callback is not called.
		if (getIds.size() > 0) {
			mGettingInfoIds.addAll(getIds);
			ReqParam param = new ReqParam();
			param.setMid(32);
			param.setCid(2);
			param.setReqType(-1);
			param.setParam(OrganizePackge.getOrganizeInfos(getIds));
			param.setLen(0);
			int ret = JBusiService.getInstance().asyncRequest(param, this);
			// The filtered list is stored, so the handler releases exactly the ids this request
			// added.
			params.put(ret, getIds);
			if (ret >= 0) {
				callbacks.put(ret, callback);
			} else {
				// When the send fails, the ids are released at once, so the next checkOrgInfo can
				// request them again.
				mGettingInfoIds.removeAll(getIds);
			}
		}
	}

	/**
	 * Writes the names and info of one batch in a single transaction, then releases the batch's
	 * ids whether or not the request worked.
	 */
	private void handleReqBatchGetOrgInfo(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		List<String> reqIds = (List<String>) getParam(param.getSeq());

		List<OrganizeEntry> list = null;
		if (param.getErrcode() == 0) {
			list = OrganizeParser.parseBatchGetOrgInfo(param.getParam());
			if (list != null) {
				SQLiteDatabase database = DatabaseManager.getInstance()
						.getDatabase();
				database.beginTransaction();
				try {
				for (OrganizeEntry entry : list) {
					entry.setPinyin(PinyinUtil.cn2py(entry.getName()));
					// The pinyin is worked out before the update, so it is stored together with
					// the new name.
					OrganizeTable.getInstance().updateOrgInfo(entry);
				}
				database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			}
		}
		onReqHandle(32, callback, param,
				2, list);
		// Ids the server did not answer are released too. A later checkOrgInfo finds them still
		// without info and asks again.
		mGettingInfoIds.removeAll(reqIds);
		LogUtil.d(TAG, "getting size=" + mGettingInfoIds.size());
		//更新列表
		notifyUI(32, list, 65537);
	}

	@Override
	public void reqSubOrganize(String id, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(19);
		param.setReqType(-1);
		param.setParam(OrganizePackge.addOrganize(id));
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, id);
		onReqSend(ret, 32, callback, 19);
	}

	/**
	 * On success it adds the subscribe bit (1). For an unknown org it first inserts a stub row and
	 * then fetches the detail with no callback.
	 */
	private void handleSubOrganize(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String id = (String) getParam(param.getSeq());
		if (param.getErrcode() == 0) {
			OrganizeEntry org = OrganizeTable.getInstance().queryOrgainze(id);
			if (org != null) {
				// For example, actor 4 becomes 5. Only the stored row changes; the actor field of
				// the org object sent to the UI still holds the old value.
				int r = org.getActor() | 1;
				OrganizeTable.getInstance().updateOrgRight(id, r);
			} else {
				org = new OrganizeEntry();
				org.setId(id);
				org.setActor(1);
				OrganizeTable.getInstance().insertOrgainze(org, false);
				// Flag 0 is only logged. With a null callback, the detail result reaches the UI
				// only through notifyUI.
				reqGetOrganizeDetail(id, 0, null);
			}
			//更新列表
			notifyUI(org, 65537);
		}
		onReqHandle(32, callback, param,
				19, id);
	}

	@Override
	public void reqUnsubscribeOrganize(String id, JBusiCallback callback) {
		// Unsubscribe and quit share cid 20. The second field of the pair (1 here, 3 in
		// reqQuitOrganize) tells handleQuitOrganize which bit to clear.
		ReqParam param = getReqParam((byte) 20);
		param.setParam(OrganizePackge.unSubOrganize(id, 1));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		Pair<String, Integer> p = Pair.create(id,
				1);
		params.put(ret, p);
		// The request is registered under func 65737, which is the func handleQuitOrganize picks
		// for type 1.
		onReqSend(ret, 32, callback,
				65737);
	}

	@Override
	public void reqQuitOrganize(String id, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 20);
		param.setParam(OrganizePackge.unSubOrganize(id, 3));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		Pair<String, Integer> p = Pair.create(id, 3);
		params.put(ret, p);
		onReqSend(ret, 32, callback, 65738);
	}

	/**
	 * Clears one actor bit after a successful unsubscribe or quit. The org is deleted when no bit
	 * is left, otherwise it is updated.
	 */
	private void handleQuitOrganize(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		Pair<String, Integer> p = (Pair<String, Integer>) getParam(param
				.getSeq());
		int delRight = 0;
		int func = 65738;
		// The two senders here use type 1 (bit 1, func 65737) and type 3 (bit 4, func 65738). The
		// default func matches type 3.
		switch (p.second) {
		case 1:
			delRight = 1;
			func = 65737;
			break;
		case 2:
			delRight = 2;
			func = 65739;
			break;
		case 3:
			delRight = 4;
			func = 65738;
			break;
		}
		if (param.getErrcode() == 0) {
			int i = OrganizeTable.getInstance().queryOrgainzeRight(p.first);
			// For example, quitting with actor 5 leaves 1, so the org stays as a subscription.
			// Unsubscribing with actor 1 leaves 0, so it is deleted.
			i &= ~delRight;
			//如果权限为0则将该机构删除
			if (i == 0) {
				OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(
						p.first);
				// The row is copied to OrganizeTmpTable before it is deleted, so the query
				// fallbacks below can still find its name, type and logo.
				OrganizeTmpTable.getInstance().insertOrgainze(entry);
				OrganizeTable.getInstance().deleteOrgainze(p.first);
				OrganizeContentTable.getInstance().delteOrgContents(p.first);
				OrganizeUserTable.getInstance().deleteOrgainzeUsers(p.first);
				// Writes 0 as the log time of module 32, function 3 without an org id.
				ReqTimeLogService.getInstance().setLog((byte) 32, (byte) 3, 0L);
			} else {
				// When bit 4 is gone but other bits remain, the user's own member row is removed
				// and the org is kept.
				if (!OrganizeEntry.haveRight(i, 4)) {
					OrganizeUserTable.getInstance().deleteOrgainze(
							p.first,
							ServiceManager.getInstance()
									.getIAuthService().getSelfId());
				}

				OrganizeTable.getInstance().updateOrgRight(p.first, i);
			}
			//更新列表
			notifyUI(null, 65537);
			// On success the callback gets (orgId, selfId) instead of (orgId, type). On failure it
			// gets the pair that was stored.
			p = Pair.create(p.first, ServiceManager
					.getInstance().getIAuthService().getSelfId());
		}

		onReqHandle(32, callback, param, func, p);
	}

	@Override
	public void reqDeleteOrganizeUser(String id, int userId, int userType,
			JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(24);
		param.setReqType(-1);
		String str = OrganizePackge.deleteOrganizeUser(id, userId,
				userType);
		param.setParam(str);
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The pair (org id, user id) is what the handler needs to delete the local member row.
		// userType is only sent to the server.
		Pair<String, Integer> p = new Pair<String, Integer>(id, userId);
		params.put(ret, p);
		onReqSend(ret, 32, callback,
				24);
	}

	private void handleDeleteOrganizeUser(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		Pair<String, Integer> delPackage = (Pair<String, Integer>) getParam(param.getSeq());

		if (param.getErrcode() == 0) {
			// The local member row is deleted only after the server confirms.
			OrganizeUserTable.getInstance().deleteOrgainze(delPackage.first, delPackage.second);
		}
		onReqHandle(32, callback, param,
				24, delPackage);
	}

	/**
	 * Handles a member-removed push: it clears bit 4 and saves a type-50 notification. If the org
	 * is not stored locally, the push changes nothing and the UI is not told.
	 */
	private void handleDelOrganizeUserPush(RspParam param) {
		if (param.getErrcode() == 0) {
			ApplyEntry entity = OrganizeParser.parserDelOrganizeUserPush(param
					.getParam());
			if (entity != null) {
				entity.setTimeStamp(String.valueOf(System.currentTimeMillis()));
				entity.setType(50);
				OrganizeEntry orgEntry = OrganizeTable.getInstance()
				        .queryOrgainze(entity.getOrgId());
				if (orgEntry != null) {//本地没有该机构则不保存通知
				    entity.setOrgName(orgEntry.getName());
		            entity.setLogoId(orgEntry.getLogoId());

                    // For example, actor 5 becomes 1 and only the right is updated. Actor 4
                    // becomes 0, and the org's rows in the org, content, sub-content and member
                    // tables are deleted.
                    int right = orgEntry.getActor() & ~4;
                    if (right == 0) {
                        //权限为0则将该机构删除
                        OrganizeTable.getInstance().deleteOrgainze(entity.getOrgId());
                        OrganizeContentTable.getInstance().delteOrgContents(entity.getOrgId());
                        OrganizeContentSubTable.getInstance().delteOrgSubContents(entity.getOrgId());
                        OrganizeUserTable.getInstance().deleteOrgainze(entity.getOrgId(), entity.getUserId());
                    } else {
                        OrganizeTable.getInstance().updateOrgRight(entity.getOrgId(), right);
                    }
                    OrganizeNotifyTable.getInstance().insertApply(entity);
	                notifyUI(entity, 25);
				}
			}
		}
	}

	@Override
	public List<OrganizeMemberEntry> loadMemberFromDB(String id,
			JBusiCallback callback) {
		// If a request is sent, the returned list is empty and the members arrive later through
		// the callback. Otherwise it is filled from the table at once.
		List<OrganizeMemberEntry> mMembers = new ArrayList<OrganizeMemberEntry>();
		if (isNeedReq(id)) {
			reqGetOrganizeUserList(id, 1, callback);
		} else {
			OrganizeUserTable.getInstance().queryOrgainzeMembers(id, mMembers);
		}
		return mMembers;
	}

	private boolean isNeedReq(String orgId) {
		// Keyed by (32, 21, org id). handleGetOrganizeUserList logs under the same key, so the
		// table is read until needReq allows a new request.
		return ReqTimeLogService
				.getInstance()
				.needReq((byte) 32,
						(byte) 21,
						String.valueOf(orgId));
	}

	@Override
	public void reqGetOrganizeUserList(String id, int page, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(21);
		param.setReqType(-1);

		String str = OrganizePackge.getOrganizeUserList(id, page);
		param.setParam(str);
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The page is stored because page 1 replaces the local member list and later pages are
		// added to it.
		Pair<String, Integer> p = new Pair<String, Integer>(id, page);
		params.put(ret, p);
		onReqSend(ret, 32, callback,
				21);
	}

	/**
	 * Stores the member ids of one page. The callback gets (page, ids); on an error the list is
	 * empty.
	 */
	private void handleGetOrganizeUserList(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		Pair<String, Integer> delPackage = (Pair<String, Integer>) getParam(param
				.getSeq());

		List<Integer> list = new ArrayList<Integer>();
		if (param.getErrcode() == 0) {
			OrganizeParser.parserGetOrganizeUserList(param.getParam(), list);

			// Page 1 first deletes all stored members, so members that left do not stay. For
			// example, page 1 with ids [3, 7] leaves only 3 and 7.
			if (1 == delPackage.second) {
				OrganizeUserTable.getInstance().deleteOrgainzeUsers(
						delPackage.first);
			}
			OrganizeUserTable.getInstance().insertOrgainzeUserIds(
					delPackage.first, list);
			ReqTimeLogService
					.getInstance()
					.addLog((byte) 32,
							(byte) 21,
							delPackage.first);
		}

		Pair<Integer, List<Integer>> pair = new Pair<Integer, List<Integer>>(
				delPackage.second, list);
		onReqHandle(32, callback, param,
				21, pair);
	}

	@Override
	public void reqApplyOrganize(String id, String orgName, int joinType,
			JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(13);
		param.setReqType(-1);

		// The request also carries the user's own name, taken from the auth service.
		String str = OrganizePackge.applyOrganize(id,orgName,ServiceManager.getInstance().getIAuthService().getSelfName(), joinType);
		param.setParam(str);
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, id);
		onReqSend(ret, 32, callback,
				13);
	}

	/**
	 * No local state changes when an application is sent. The caller only gets the org id and the
	 * result.
	 */
	private void handleApplyOrganize(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String id = (String) getParam(param.getSeq());

		onReqHandle(32, callback, param,
				13, id);
	}

	private void handleApplyOrganizePush(RspParam param) {
		if (param.getErrcode() == 0) {
			ApplyEntry entry = OrganizeParser.parserApplyOrganizePush(param
					.getParam());

			// 推送的消息如果是自己申请的则不做处理
			if (entry != null && entry.getUserId() != ServiceManager.getInstance().getIAuthService().getSelfId()) {
				entry.setTimeStamp(String.valueOf(System.currentTimeMillis()));
				entry.setType(11);
				OrganizeNotifyTable.getInstance().insertApply(entry);
				notifyUI(entry, 14);
			}
		}
	}

	@Override
	public void reqProcOrganize(int notificationId, String orgId, int userID, int proc, int joinType,
			JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(15);
		param.setReqType(-1);

		String str = OrganizePackge
				.procApplyOrganize(orgId, userID, proc, joinType);

		param.setParam(str);
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The proc value is stored as the "agree" field of TmpNotifyData. The handler writes it as
		// the notification's ack.
		params.put(ret, new TmpNotifyData(orgId, proc, notificationId));

		// The send result is handled here instead of through onReqSend. -1 reports unknown_error
		// and -2 reports normal_error_init, and any other value registers the callback for the
		// handler.
		if (callback != null) {
			if (ret == -1) {
				callback.callback(orgId, 32,
						15, String.valueOf(R.string.unknown_error));
			} else if (ret == -2) {
				callback.callback(orgId, 32,
						15,
						String.valueOf(R.string.normal_error_init));
			} else {
				callbacks.put(ret, callback);
			}
		}
	}

	@Override
	public void reqOrgService(String orgId, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(22);
		param.setReqType(-1);

		JSONObject msg = new JSONObject();
		try {
			// The body is the JSON object {"z": orgId}. A JSONException is only printed, and the
			// body is sent anyway.
			msg.put("z", orgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.setParam(msg.toString());
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if (ret == -1) {
			if (callback != null) {
				callback.callback(orgId, 32,
						22, String.valueOf(R.string.unknown_error));
			}
		} else if (ret == -2) {
			if (callback != null) {
				callback.callback(orgId, 32,
						22,
						String.valueOf(R.string.normal_error_init));
			}
		} else {
			if (callback != null) {
				callbacks.put(ret, callback);
			}
			// The org id is stored only for a request that was sent, so handleReqOrgService can
			// key the user cache by it.
			params.put(ret, orgId);
		}
	}

	/**
	 * Writes the decision of an application into the notification record. Both branches need a
	 * non-null callback and data; without a callback the record is not updated.
	 */
	private void handleProcOrganize(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		TmpNotifyData data = (TmpNotifyData) getParam(param.getSeq());

		if (param.getErrcode() == 0) {
			if (callback != null && data != null) {
				//判断是否同意
				int agree = data.getAgree();
				OrganizeNotifyTable.getInstance().updateAck(
						data.getNotificationId(), agree);
				callback.callback(data.getNotificationId(),
						32, 15, null);
			}
		} else {
			if (callback != null && data != null) {
				int errcode = param.getErrcode();
				if (errcode == 52) {
					// On errcode 52 the notification gets ack 50 as well as the error callback.
					int agree = 50;
					OrganizeNotifyTable.getInstance().updateAck(
							data.getNotificationId(), agree);
				}
				callback.callback(data.getNotificationId(),
						32, 15,
						String.valueOf(getErrorMsgRes(errcode)));
			}
		}
	}

	@Override
	public void reqInviteOrganize(final String orgId, String orgName, String userName,int joinType,
			String logoId, List<Integer> list, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(10);
		param.setReqType(-1);

		String str = OrganizePackge.inviteOrganize(orgId,orgName,userName, joinType,logoId, list);
		param.setParam(str);
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The org id is stored even if the send failed. The handler returns it to the callback as
		// the result.
		params.put(ret, orgId);

		if (callback != null) {
			if (ret == -1) {
				callback.callback(orgId, 32,
						10, String.valueOf(R.string.unknown_error));
			} else if (ret == -2) {
				callback.callback(orgId, 32,
						10,
						String.valueOf(R.string.normal_error_init));
			} else {
				callbacks.put(ret, callback);
			}
		}
	}

	/**
	 * The result of an invite does not change local tables; the callback gets the org id and any
	 * error text.
	 */
	private void handleInviteOrganize(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String id = (String) getParam(param.getSeq());

		if (param.getErrcode() == 0) {
			if (callback != null) {
				callback.callback(id, 32,
						10, null);
			}
		} else {
			if (callback != null) {
				callback.callback(id, 32,
						10,
						String.valueOf(getErrorMsgRes(param.getErrcode())));
			}
		}
	}

	/**
	 * 收到机构发布的信息，通知界面并取订阅机构详情
	 * 
	 * @param param
	 */
	private synchronized void handleContentOrganizePush(RspParam param) {
		final OrganizeContent entry = OrganizeParser.parserContentPush(param.getParam());
		if (null != entry) {
			entry.setStatus(0);
			// Status 0 and FLAG_PUSH mark the row as a push. deletePushContent later changes this
			// flag instead of deleting the row.
			entry.setPushFlag(OrganizeContent.FLAG_PUSH);
			OrganizeContentTable.getInstance().insertOrgContent(entry);
			OrganizeContentSubTable.getInstance().insertContentSub(entry.getUrlList(), entry.getOrgnizeId());
			OrganizeEntry orgEntry = OrganizeTable.getInstance().queryOrgainze(entry.getOrgnizeId());
			if (orgEntry != null) {
				//机构类型判断
				int orgType = orgEntry.getType();
				// Type 0 is also the value queryOrgainzeType treats as "not found", so the detail
				// is fetched again.
				if (orgType == 0) {
					reqGetOrganizeDetail(entry.getOrgnizeId(), -1, null);
				}

				// Adds bit 1 only if it is missing. For example, actor 4 becomes 5.
				if (1 != (orgEntry.getActor() & 1)) {
					//在原有权限基础上加上订阅权限
					int right = orgEntry.getActor() | 1;
					OrganizeTable.getInstance().updateOrgRight(entry.getOrgnizeId(), right);
				}

				notifyUI(entry, 6);
			} else {
				//如果机构还没加入列表，将机构ID保存至机构表，并取机构详情。
				OrganizeTable.getInstance().initOrgainze(entry.getOrgnizeId(), 1);
				reqGetOrganizeDetail(entry.getOrgnizeId(), -1, new JBusiCallback() {

					@Override
					public void callback(Object object, int serviceId,
							int funcId, String errorDesc) {
						//机构不存在时将该内容从本地去除
						if (errorDesc != null
								&& Integer.parseInt(errorDesc) == R.string.errcode_org_not_exist) {
							OrganizeContentTable.getInstance().delteOrgContent(entry.getContentId());
							OrganizeContentSubTable.getInstance().delteOrgSubContent(entry.getContentId());
						} else {
							notifyUI(entry, 6);
						}
					}
				});

				// initRight 1 is ORed with the server's actor in handleGetActor, so the subscribe
				// bit set above is kept.
				reqGetActor(entry.getOrgnizeId(), 1, null);
			}
		}
	}

	/**
	 * Stores an invite as a type-20 notification unless the user is already in the org. Func-11
	 * listeners are told once a name is available.
	 */
	private void handleInviteOrganizePush(RspParam param) {
		if (param.getErrcode() == 0) {
			final ApplyEntry entry = OrganizeParser.parserInviteOrganizePush(param.getParam());
			if (entry != null) {
				if (!OrganizeTable.getInstance().isUserInOrg(entry.getOrgId())) {//用户已经加入机构则忽略
					entry.setTimeStamp(String.valueOf(System.currentTimeMillis()));
					entry.setType(20);
					OrganizeNotifyTable.getInstance().insertApply(entry);

					String orgName = queryOrgainzeName(entry.getOrgId());
					// With no local name, listeners are told from the detail callback, after the
					// request finishes or fails, so the name can be read by then.
					if (TextUtils.isEmpty(orgName)) {
		                reqGetOrganizeDetail(entry.getOrgId(), -1, new JBusiCallback() {

		                    @Override
		                    public void callback(Object object, int serviceId, int funcId,
		                            String errorDesc) {
		                        List<JBusiNotifier> notifyList = getNotifierList(11);
		                        if (notifyList != null) {
		                            for (int i = 0; i < notifyList.size(); i++) {
		                                notifyList.get(i).notify(entry, 32, 11);
		                            }
		                        }
		                    }
		                });
					} else {
					    List<JBusiNotifier> notifyList = getNotifierList(11);
	                    if (notifyList != null) {
	                        for (int i = 0; i < notifyList.size(); i++) {
	                            notifyList.get(i).notify(entry, 32, 11);
	                        }
	                    }
					}
				}
			}
		}
	}

	@Override
	public void reqAnsInviteOrganize(int notificationId, String orgId,
			int createrId, int proc, int joinType, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(12);
		param.setReqType(-1);

		String str = OrganizePackge
				.ansInviteOrganize(orgId, createrId, proc, joinType);
		param.setParam(str);
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The stored proc is read back as getAgree. Value 2 is what the handler treats as
		// acceptance.
		params.put(ret, new TmpNotifyData(orgId, proc, notificationId));
		onReqSend(ret, 32, callback,
				12);
	}

	/**
	 * Handles the answer to an invite. On acceptance (agree 2) it creates the org with actor 5 or
	 * adds bit 4, then updates the notification ack.
	 */
	private void handleAnsInviteOrganize(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		TmpNotifyData data = (TmpNotifyData) getParam(param.getSeq());
		if (param.getErrcode() == 0) {
			if (data != null) {
				if (2 == data.getAgree()) {
					OrganizeEntry entry = OrganizeTable.getInstance()
							.queryOrgainze(data.getOrgId());
					if (entry == null) {
						entry = new OrganizeEntry();
						entry.setId(data.getOrgId());
						// A new row gets 5 (bits 1 and 4) and the detail is then fetched. An
						// existing row gets bit 4 added, so actor 1 becomes 5.
						entry.setActor(5);
						OrganizeTable.getInstance().insertOrgainze(entry, false);
						reqGetOrganizeDetail(data.getOrgId(),
								0, null);
					} else {
						int right = entry.getActor() | 4;
						LogUtil.printInfo(TAG,
								"handleAnsInviteOrganize: update right:"
										+ entry.getActor() + "->" + right);
						OrganizeTable.getInstance().updateOrgRight(
								data.getOrgId(), right);
					}
				}
			}

			// As in handleProcOrganize, the ack is written only when a callback was given. The org
			// right above is updated either way.
			if (callback != null && data != null) {
				//判断是否同意
				int agree = data.getAgree();
				OrganizeNotifyTable.getInstance().updateAck(
						data.getNotificationId(), agree);
				callback.callback(data.getNotificationId(),
						32, 12, null);
			}
		} else {
			if (callback != null && data != null) {
				int errcode = param.getErrcode();
				if (errcode == 52) {
					int agree = 50;
					OrganizeNotifyTable.getInstance().updateAck(
							data.getNotificationId(), agree);
				}
				callback.callback(data.getNotificationId(),
						32, 12,
						String.valueOf(getErrorMsgRes(errcode)));
			}
		}
	}

	@Override
	public void reqDelOrg(String orgId, String orgName, String adminNick, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(27);
		param.setReqType(-1);

		param.setParam(OrganizePackge.delOrg(orgId,orgName,adminNick));
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, orgId);
		onReqSend(ret, 32, callback, 27);
	}

	private void handleDelOrg(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String id = (String) getParam(param.getSeq());
		// Only the OrganizeTable row is deleted here. The 65563 notification with the id is sent
		// even when the server refused.
		if (param.getErrcode() == 0) {
			OrganizeTable.getInstance().deleteOrgainze(id);
		}
		onReqHandle(32, callback, param,
				27, id);
		notifyUI(id, 65563);
	}

	@Override
    public void reqUpdteOrgSubject(String orgId, String subject, JBusiCallback callback) {
	    ReqParam param = new ReqParam();
        param.setMid(32);
        param.setCid(31);
        param.setReqType(-1);

        // The third argument is null, so only the subject is sent.
        param.setParam(OrganizePackge.updateOrg(orgId, subject, null));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        Pair<String, String> p = new Pair<String, String>(orgId, subject);
        params.put(ret, p);
        onReqSend(ret, 32,
                callback, 31);
    }

	private void handleUpdteOrgSubject(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        Pair<String, String> p = (Pair<String, String>) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            // The subject is written and broadcast only after success. The callback always gets
            // the subject that was requested.
            OrganizeTable.getInstance().updateOrgSubject(p.first, p.second);
            notifyUI(p.second, 31);
        }
        onReqHandle(32, callback, param,
                31, p.second);
    }

	@Override
	public void reqPubOrgnizationContent(final String orgId, final String title, final String pContentHead,
	        final String conetentAddtion, final  String fContent, List<FileParam> files, JBusiCallback callback) {

		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(5);
		param.setReqType(-1);
		// The content record is built locally before sending and kept under the sequence number.
		// The handler adds the server's content id and inserts it.
		OrganizeContent content = new OrganizeContent();
		content.setOrgnizeId(orgId);
        content.setName(title);
		content.setContent(pContentHead);
		content.setAddtion(conetentAddtion);
		content.setfContent(fContent);
		// haveMore is 1 only when the extra text is non-empty. For example, "" gives 0.
		content.setHaveMore(TextUtils.isEmpty(conetentAddtion) ? 0 : 1);
        content.setAttachs(files);
        content.setPublishUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
        content.setTimeStamp(System.currentTimeMillis());
		param.setParam(OrganizePackge.getContentReqBody(1, 0, 1, orgId,title,pContentHead, conetentAddtion, fContent, files));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, content);
		onReqSend(ret, 32, callback,
				5);
	}

	/**
	 * Finishes a publish. The content gets the server's id and the org's current maximum index,
	 * and is inserted once.
	 */
	private synchronized void handlePubOrgnizationContent(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if (param.getErrcode() == 0) {
			String strContentId = OrganizeParser.parserPubContent(param.getParam());
			OrganizeContent content = (OrganizeContent)getParam(param.getSeq());
			content.setContentId(strContentId);
			content.setIndex(OrganizeContentTable.getInstance().queryMaxInexByOrgId(content.getOrgnizeId()));
			// If a row with this content id already exists, whatever path wrote it, the content is
			// not inserted again and the UI is not told twice.
			if (!OrganizeContentTable.getInstance().isOrgContentExist(strContentId)) {
	            OrganizeContentTable.getInstance().insertOrgContent(content);
                notifyUI(content, 65597);
	        }
		}
		// The callback gets null as its object; the content reaches the UI only through the 65597
		// notification.
		onReqHandle(32, callback, param,
				5, null);
	}


	@Override
	public void reqGetContentDetail(String contentId, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(7);
		param.setReqType(-1);

		// The body is built by String.format as {"c":"<contentId>"}; the id is placed as given.
		param.setParam(String.format("{\"c\":\"%s\"}", contentId));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, contentId);
		onReqSend(ret, 32, callback,
		        7);
	}

	private void handleReqGetContentDetail(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		// Reads params directly instead of through getParam. The content id is then passed to
		// updateAddtionByOrgId.
		String contendId = (String)params.get(param.getSeq());
		String content = null;
		if (param.getErrcode() == 0) {
			content = OrganizeParser.parserContentDetail(param.getParam());
			OrganizeContentTable.getInstance().updateAddtionByOrgId(contendId, content);
		}
		onReqHandle(32, callback, param,
		        7, content);
	}

	@Override
	public void reqGetOrgContentList(String orgId, int type, int startIndex, int endIndex,
	        boolean up, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		// Type 2 uses cid 9 and any other type cid 8. callback() sends both to
		// handleGetOrgContentList.
		int cid = 8;
		if (type == 2) {
		    cid =  9;
		}
		param.setCid(cid);
		param.setReqType(-1);

		String str = OrganizePackge.getOrgContentList(orgId, startIndex, endIndex, up);
        param.setParam(str);
        param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The pair (up, type) is stored. The handler needs type for parsing and up to choose the
		// reply func.
		Pair<Boolean, Integer> p = Pair.create(up, type);
		params.put(ret, p);
		onReqSend(ret, 32, callback,8);
	}

	/**
	 * Saves a page of server content. It writes the rows and their sub-rows, and attaches each
	 * org's name for display.
	 */
	private void handleGetOrgContentList(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		Pair<Boolean, Integer> p = (Pair<Boolean, Integer>) getParam(param.getSeq());
		List<OrganizeContent> list = new ArrayList<>();
		if (param.getErrcode() == 0) {
			OrganizeParser.parserOrgContentList(param.getParam(), list, p.second);
			if (list != null) {
				OrganizeContentTable.getInstance().insertOrgContents(list);
				for ( OrganizeContent content : list) {
					OrganizeContentSubTable.getInstance().insertContentSub(content.getUrlList(), content.getOrgnizeId());
					// The name comes from queryOrgainzeName, which also looks in the tmp table, so
					// content of a deleted org can still show a name.
					content.setOrgnizeName(queryOrgainzeName(content.getOrgnizeId()));
				}
			}
		}

		// up=true replies under 65620, otherwise 65619. The callback always gets a list, which is
		// empty on an error.
		if (p.first){
			onReqHandle(32, callback, param, 65620, list);
		} else {
			onReqHandle(32, callback, param, 65619, list);
		}
	}

	@Override
	public void reqReadReport(String orgID, String contentID, JBusiCallback callback) {
	}

	private void handleReadReport(RspParam param) {

	}

	@Override
	public void reqGetActor(String orgID , int initRight, JBusiCallback callback) {
		ReqParam param = new ReqParam();
        param.setMid(32);
        param.setCid(4);
        param.setReqType(-1);

        param.setParam(OrganizePackge.getActor(orgID));
        param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// initRight is stored and ORed with the server's actor by the handler. This keeps bits the
		// caller already knows.
		Pair<String, Integer> p = Pair.create(orgID, initRight);
		params.put(ret, p);
		onReqSend(ret, 32, callback,4);
	}

	private void handleGetActor(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		int act = 0;

		if (param.getErrcode() == 0) {
			Pair<String, Integer> p = (Pair<String, Integer>) getParam(param.getSeq());
			act = OrganizeParser.parserOrgActor(param.getParam());
			// For example, initRight 1 and server actor 4 store 5. The callback gets only the
			// server's value, or 0 on an error.
			OrganizeTable.getInstance().updateOrgRight(p.first, p.second | act);
		}
		onReqHandle(32, callback, param,
				4, act);
	}


	/**
	 * Updates the ack of the application the push answers. Func-16 listeners are told even when
	 * parsing gave null.
	 */
	private void handleOrgResultPush(RspParam param) {
		if (param.getErrcode() == 0) {
			ApplyEntry applyEntry = OrganizeParser.parserOrgResultPush(param.getParam());
			if (applyEntry != null) {
				OrganizeNotifyTable.getInstance().updateApplyAck(applyEntry.getOrgId(), applyEntry.getUserId(), applyEntry.getAck());
			}

			List<JBusiNotifier> notifyList = getNotifierList(
					16);
			if (notifyList != null) {
				for (int i = 0; i < notifyList.size(); i++) {
					notifyList.get(i).notify(applyEntry, 32,
							16);
				}
			}
		}
	}

	/**
	 * Marks the pending type-11 (application) notifications for this org and user with the pushed
	 * ack, then saves the result as a new notification.
	 */
	private void handleOrgInviteAnsResultPush(RspParam param) {
		if (param.getErrcode() == 0) {
			ApplyEntry applyEntry = OrganizeParser
					.parserOrgInviteAnsResultPush(param.getParam());
			if (applyEntry != null) {
				// 更新通知状态,更新用户加入机构的状态
				List<NotifyEntry> data = OrganizeNotifyTable.getInstance()
						.queryNotAckNotify(11,
								applyEntry.getOrgId(), applyEntry.getUserId());
				if (data != null && !data.isEmpty()) {
					for (NotifyEntry entry : data) {
						OrganizeNotifyTable.getInstance().updateAck(
								entry.getId(), applyEntry.getAck());
					}
				}

				applyEntry.setTimeStamp(String.valueOf(System
						.currentTimeMillis()));
				OrganizeEntry orgEntry = OrganizeTable.getInstance()
						.queryOrgainze(applyEntry.getOrgId());
				if (orgEntry != null) {
					applyEntry.setOrgName(orgEntry.getName());
				}

				OrganizeNotifyTable.getInstance().insertApply(applyEntry);
			}

			List<JBusiNotifier> notifyList = getNotifierList(29);
			if (notifyList != null) {
				for (int i = 0; i < notifyList.size(); i++) {
					notifyList.get(i).notify(applyEntry,
							32,
							29);
				}
			}
		}
	}

	/**
	 * Marks the pending type-20 (invite) notifications. When a push of type 70 carries ack 2, it
	 * sets the org's actor to 5 or creates the org.
	 */
	private void handleOrgApplyAnsResultPush(RspParam param) {
        if (param.getErrcode() == 0) {
            ApplyEntry applyEntry = OrganizeParser.parserOrgApplyAnsResultPush(param.getParam());
            if (applyEntry != null) {
                //更新通知状态，更新用户加入机构的状态。
                List<NotifyEntry> data = OrganizeNotifyTable.getInstance().queryNotAckNotify(
                        20,
                         applyEntry.getOrgId(), applyEntry.getUserId());
                if (data != null && !data.isEmpty()) {
                    for (NotifyEntry entry : data) {
                        OrganizeNotifyTable.getInstance().updateAck(entry.getId(), applyEntry.getAck());
                    }
                }

                if (70 == applyEntry.getType() &&
                        2 == applyEntry.getAck()){
                    if (OrganizeTable.getInstance().exist(applyEntry.getOrgId())) {
                        // This replaces the stored actor with 5 instead of ORing. For example, 2
                        // becomes 5 and drops bit 2.
                        OrganizeTable.getInstance().updateOrgRight(applyEntry.getOrgId(),
                                5);
                    } else {
                        OrganizeEntry entry = new OrganizeEntry();
                        entry.setId(applyEntry.getOrgId());
                        // The creation time is the push's timestamp string when present, otherwise
                        // now. parseLong throws if the string is not numeric.
                        entry.setCreateTime(TextUtils.isEmpty(applyEntry.getTimeStamp())
                                ? System.currentTimeMillis() : Long.parseLong(applyEntry.getTimeStamp()));
                        entry.setLogoId(applyEntry.getLogoId());
                        entry.setActor(5);
                        OrganizeTable.getInstance().insertOrgainze(entry, true);
                        reqGetOrganizeDetail(applyEntry.getOrgId(), 0, null);
                    }
                }
                if (TextUtils.isEmpty(applyEntry.getTimeStamp())) {
                    applyEntry.setTimeStamp(String.valueOf(System.currentTimeMillis()));
                }
                OrganizeNotifyTable.getInstance().insertApply(applyEntry);

                // Listeners get (orgId, 5) for every push that parses, even when the actor was not
                // changed.
                Pair<String, Integer> p = Pair.create(applyEntry.getOrgId(), 5);
                List<JBusiNotifier> notifyList = getNotifierList(17);
                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(p, 32,
                                17);
                    }
                }
            }
        }
    }

	/**
	 * Handles an org-deleted push. It saves a type-80 notification unless the user did the delete,
	 * a type-80 notification already exists, or the org is unknown. The local org, member and
	 * content rows are always deleted.
	 */
	private void handleOrgDelPush(RspParam param) {
		if (param.getErrcode() == 0) {
			ApplyEntry applyEntry = OrganizeParser.parserOrgDelPush(param
					.getParam());
			if (applyEntry != null) {

				boolean isMsgExist = OrganizeNotifyTable.getInstance()
						.existNofify(80,
								applyEntry.getOrgId(), applyEntry.getUserId());
				// The delete was done by this user when the pushed user id equals the logged-in
				// user's id; then no notification is saved.
				boolean isOperationByLoginUser = ServiceManager.getInstance()
						.getIAuthService().getSelfId() == applyEntry.getUserId();

				// 如果是登录用户自己操作的删除机构没有通知消息
				if (!isOperationByLoginUser && !isMsgExist) {
					applyEntry.setType(80);
					applyEntry.setTimeStamp(String.valueOf(System
							.currentTimeMillis()));
					OrganizeEntry orgEntry = OrganizeTable.getInstance()
							.queryOrgainze(applyEntry.getOrgId());
					if (orgEntry != null) {
						applyEntry.setOrgName(orgEntry.getName());
						applyEntry.setLogoId(orgEntry.getLogoId());

						OrganizeNotifyTable.getInstance().insertApply(
								applyEntry);
						notifyUI(applyEntry, 28);
					}

				}

				OrganizeTable.getInstance().deleteOrgainze(
						applyEntry.getOrgId());
				OrganizeUserTable.getInstance().deleteOrgainzeUsers(applyEntry.getOrgId());
				OrganizeContentTable.getInstance().delteOrgContents(applyEntry.getOrgId());
			}
		}
	}

	@Override
	public OrganizeContent queryLastPushContent() {
		return OrganizeContentTable.getInstance().queryLastPushContent();
	}

	@Override
	public List<SearchOrgEntry> searchOrgContentByKeyword(String keyword) {
		LogUtil.d(TAG, "searchOrgContentByKeyword start");
		List<SearchOrgEntry> list = new ArrayList<SearchOrgEntry>();
		// A null or blank keyword gives an empty list. Otherwise content-table matches come first,
		// then sub-table matches, with no duplicates removed.
		if (null != keyword && !TextUtils.isEmpty(keyword.trim())) {
			list.addAll(OrganizeContentTable.getInstance().queryOrgByKeyWord(keyword));
			list.addAll(OrganizeContentSubTable.getInstance().queryOrgByKeyWord(keyword));
		}

		LogUtil.d(TAG, "searchOrgContentByKeyword start end size = " + list.size());
		return list;
	}

	@Override
	public boolean hasUnReadContent() {
	    return (OrganizeContentTable.getInstance().queryContentUnReadCount(null) > 0);
	}

	@Override
	public OrganizeEntry queryOrgainze(String id) {
		// Falls back to OrganizeTmpTable, where handleQuitOrganize copies an org before deleting
		// it, so orgs the user left can still be looked up.
		OrganizeEntry org = OrganizeTable.getInstance().queryOrgainze(id);
		if (org == null) {
			org = OrganizeTmpTable.getInstance().queryOrgainze(id);
		}
		return org;
	}

	@Override
	public String queryOrgainzeName(String orgId) {
		String orgName = OrganizeTable.getInstance().queryOrgainzeName(orgId);
		// The literal string "null" is treated as missing, like an empty name.
		if (TextUtils.isEmpty(orgName) || "null".equals(orgName)) {
			orgName = OrganizeTmpTable.getInstance().queryOrgainzeName(orgId);
		}
		return orgName;
	}

	@Override
	public int queryOrgainzeType(String orgId) {
	    int type = OrganizeTable.getInstance().queryOrgainzeType(orgId);
        // Type 0 means not found here, so the tmp table is tried.
        if (type == 0) {
            type = OrganizeTmpTable.getInstance().queryOrgainzeType(orgId);
        }
        return type;
	}

	@Override
	public String queryOrgainzeLogo(String orgId) {
		String logo = OrganizeTable.getInstance().queryOrgainzeLogo(orgId);
		if (TextUtils.isEmpty(logo)) {
			logo = OrganizeTmpTable.getInstance().queryOrgainzeLogo(orgId);
		}
		return logo;
	}

	@Override
	public void callback(ResponseParam rspParam) {
		// Handles only module-32 responses, picking the handler by cid. Cids 8 and 9 share a
		// handler, as do 45 and 46; unknown cids are ignored.
		RspParam param = new RspParam(rspParam);
		if (param.getMid() == 32) {
			switch (param.getCid()) {
			case 1:
				handleGetOrganizeIds(param);
				break;
			case 2:
				handleReqBatchGetOrgInfo(param);
				break;
			case 10:
				handleInviteOrganize(param);
				break;
			case 19:
				handleSubOrganize(param);
				break;
			case 20:
				handleQuitOrganize(param);
				break;
			case 26:
				handleCreateOrganize(param);
				break;
			case 3:
				handleGetOrganizeDetail(param);
				break;
			case 21:
				handleGetOrganizeUserList(param);
				break;
			case 24:
				handleDeleteOrganizeUser(param);
				break;
			case 13:
				handleApplyOrganize(param);
				break;
			case 15:
				handleProcOrganize(param);
				break;
			case 12:
				handleAnsInviteOrganize(param);
				break;
			case 27:
				handleDelOrg(param);
				break;
			case 4:
				handleGetActor(param);
				break;
			case 5:
				handlePubOrgnizationContent(param);
				break;
			case 8:
			case 9:
				handleGetOrgContentList(param);
				break;
			case 7:
				handleReqGetContentDetail(param);
				break;
			case -1:
				handleReport(param);
				break;
			case 31:
			    handleUpdteOrgSubject(param);
			    break;
			case 18:
			    handleReqSearchOrgByName(param);
			    break;
			case 32:
			    handleOrgContnetJubao(param);
			    break;
			case 33:
			    handleReqGetOrgMemberDetail(param);
			    break;
			case 34:
			    handleReqGetOrgMemberTitle(param);
			    break;
			case 35:
			    handleReqCreateFolder(param);
			    break;
			case 36:
			    handleReqUpdateFolderRight(param);
			    break;
			case 37:
			    handleReqListDir(param);
			    break;
			case 38:
			    handleReqGetShareFileUpId(param);
			    break;
			case 39:
			    handleReqDelDir(param);
			    break;
			case 40:
			    handleReqListFile(param);
			    break;
			case 41:
			    handleReqDelFile(param);
			    break;
			case 42:
			    handleReqGetShareFileDownId(param);
			    break;
                case 22:
                    handleReqOrgService(param);
                    break;
                case 43:
                    handleReqGetRecommendOrg(param);
                    break;
                case 44:
                    handleReqSign(param);
                    break;
                case 45:
                case 46:
                    handleReqGetSignList(param);
                    break;
                default:
                    break;
			}
		}
	}

	@Override
	public void notify(RspParam param) {
		// Pushes are handled by a separate set of cids. Each is acknowledged with ackMessage after
		// its handler returns, whether or not the handler stored anything.
		if (param.getMid() == 32) {
			switch (param.getCid()) {
			case 6:
				handleContentOrganizePush(param);
				ackMessage(param);
				break;
			case 14:
				handleApplyOrganizePush(param);
				ackMessage(param);
				break;
			case 16:
				handleOrgResultPush(param);
				ackMessage(param);
				break;
			case 17:
			        handleOrgApplyAnsResultPush(param);
			        ackMessage(param);
			        break;
			case 28:
				handleOrgDelPush(param);
				ackMessage(param);
				break;
			case 29:
				handleOrgInviteAnsResultPush(param);
				ackMessage(param);
				break;
			case 11:
				handleInviteOrganizePush(param);
				ackMessage(param);
				break;
			case 25:
				handleDelOrganizeUserPush(param);
				ackMessage(param);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean isSelf(int user) {
		return (user == ServiceManager.getInstance().getIAuthService()
				.getSelfId());
	}

	@Override
	public String getSelfNick() {
	    return ServiceManager.getInstance().getIAuthService().getSelfName();
	}

	/**
	 * 登录成功后同步机构列表
	 */
	private void onAutoLoginOK() {
		// With a null callback, the sync result reaches the UI only through the list
		// notifications.
		syncOrganizeList(null);
	}

	/**
	 * 更新UI
	 */
	private void notifyUI(Object obj, int funcId) {
		// Tells every notifier registered for funcId, passing (obj, 32, funcId); nothing happens
		// when none is registered.
		List<JBusiNotifier> notifyList = getNotifierList(funcId);

		if (notifyList != null) {
			for (int i = 0; i < notifyList.size(); i++) {
				notifyList.get(i).notify(obj, 32, funcId);
			}
		}
	}

	@Override
	public List<OrganizeEntry> getALLVelidateOrgainzes() {
		// Orgs whose stored name is empty are left out.
		List<OrganizeEntry> list = new ArrayList<OrganizeEntry>();
		List<OrganizeEntry> listTmp = new ArrayList<OrganizeEntry>();
		OrganizeTable.getInstance().queryOrgainzes(listTmp);
		for (OrganizeEntry	entry: listTmp) {
			if (!TextUtils.isEmpty(entry.getName())) {
				list.add(entry);
			}
		}
		return list;
	}

	@Override
	public void loadPushContentList(final String orgId, final int type, final JBusiCallback callback) {
	    // Reads on the single-thread pool, and the callback is called on that pool's thread. A
	    // start of Integer.MAX_VALUE begins at the top of the index range and reads up to 20 push
	    // rows.
	    ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {

	        @Override
	        public void run() {
	            int sqlStartIndex = Integer.MAX_VALUE;
	            List<IIndexBean> mData = new ArrayList<IIndexBean>();
	            OrganizeContentTable.getInstance().queryContentsByOrgId(orgId, mData, type,
	                    sqlStartIndex, false, true, 20);
	            LogUtil.d(TAG, "mData.size() = " + mData.size());
	            if (callback != null) {
	                callback.callback(mData, 32, 65617, null);
	            }
	        }
	    });
	}

	@Override
	public void onPullDownPushContentToRefresh(final String orgId, final int type, final int startIndex,
	        final JBusiCallback callback) {
	    ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
	        @Override
	        public void run() {
	            int sqlStartIndex = startIndex;
	            List<IIndexBean> mData = new ArrayList<IIndexBean>();
	            // Reads 10 rows from the given index downward and answers under 65617. Nothing is
	            // requested from the server.
	            OrganizeContentTable.getInstance().queryContentsByOrgId(orgId, mData, type,
	                    sqlStartIndex, false, true, 10);
	            LogUtil.d(TAG, "onPullToRefreshDown mData.size() = " + mData.size());
	            if (callback != null) {
	                callback.callback(mData, 32, 65617, null);
	            }
	        }
	    });
	}

	@Override
	public void onPullUpPushContentToRefresh(final String orgId, final int type, final int startIndex,
	        final JBusiCallback callback) {
	    ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
	        @Override
	        public void run() {
	            int sqlStartIndex = startIndex;
	            List<IIndexBean> mData = new ArrayList<IIndexBean>();
	            // Reads 10 rows upward (flag true), sorts them with their natural order, and
	            // answers under 65618.
	            OrganizeContentTable.getInstance().queryContentsByOrgId(orgId, mData, type,
	                    sqlStartIndex, true, true, 10);
	            LogUtil.d(TAG, "onPullContentToRefreshUp cData.size() = " + mData.size());
	            Collections.sort(mData);
	            if (callback != null) {
	                callback.callback(mData, 32, 65618, null);
	            }
	        }
	    });
	}

	@Override
	public void loadContentList(final String orgId, final int type, final JBusiCallback callback) {
	    ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
	        @Override
	        public void run() {
	            int sqlStartIndex = Integer.MAX_VALUE;
	            List<IIndexBean> mData = new ArrayList<IIndexBean>();
	            List<IIndexBean> cData = new ArrayList<IIndexBean>();
	            // Reads 20 local rows, drops invalid ones, and returns cData at once. Rows from a
	            // server request arrive later through onReqHandle under 65620.
	            OrganizeContentTable.getInstance().queryContentsByOrgId(orgId, mData, type,
	                    sqlStartIndex, false, false, 20);
				checkContentEffective(mData);
	            // cData, filled by getLoadIndex from mData, is what the callback gets. The
	            // returned index is where the server request starts.
	            int reqStartIndex = getLoadIndex(mData, cData);
	            // isHaveNew returns true, so every load also sends a request with end index 0 and
	            // up=true.
	            if (isHaveNew()) {
	                reqGetOrgContentList(orgId, type, reqStartIndex, 0, true, callback);
	            }
	            LogUtil.d(TAG, "cData.size() = " + cData.size());
	            if (callback != null) {
	                callback.callback(cData, 32, 65617, null);
	            }
	        }
        });
	}

	/**
	 * 排除无效订阅号或详情
	 * @param mData
	 */
	private void checkContentEffective(List<IIndexBean> mData) {
		if (mData != null && !mData.isEmpty()){
			for (int i = 0; i < mData.size(); ) {
				IIndexBean indexBean = mData.get(i);
				if (indexBean != null && indexBean.getIndex() == 0) {
					mData.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	/**
	 * 远程更新文章时间是否为最新时间
	 */
	private boolean isHaveNew() {
	    return true;
	}

	@Override
	public void onPullContentToRefreshDown(final String orgId, final int type, final int startIndex,
	        final JBusiCallback callback) {
	    ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
	        @Override
	        public void run() {
	            int sqlStartIndex = startIndex;
	            List<IIndexBean> mData = new ArrayList<IIndexBean>();
	            List<IIndexBean> cData = new ArrayList<IIndexBean>();
	            OrganizeContentTable.getInstance().queryContentsByOrgId(orgId, mData, type,
	                    sqlStartIndex, false, false, 10);
	            // getDownIndex fills cData and returns [start, end] for the request. For example,
	            // 4 local rows with start 37 trigger a request for 37 to the end index.
	            int[] indexs = getDownIndex(mData, cData, startIndex);
	            int reqStartIndex = indexs[0];
	            int endIndex = indexs[1];
	            // No request is made when 10 rows were found or the start index is 1 or lower.
	            if (cData.size() < 10 && reqStartIndex > 1) {
	                reqGetOrgContentList(orgId, type, reqStartIndex, endIndex, false, callback);
	            } else {
	                LogUtil.d(TAG, "cData.size() = " + cData.size() + " reqStartIndex = " +
                            reqStartIndex+ " req ignore");
	            }
	            LogUtil.d(TAG, "onPullToRefreshDown cData.size() = " + cData.size());
	            if (callback != null) {
	                callback.callback(cData, 32, 65617, null);
	            }
	        }
	    });
	}

	@Override
	public void onPullContentToRefreshUp(final String orgId, final int type, final int startIndex,
	        final JBusiCallback callback) {
	    ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
	        @Override
	        public void run() {
	            int sqlStartIndex = startIndex;
	            List<IIndexBean> mData = new ArrayList<IIndexBean>();
	            List<IIndexBean> cData = new ArrayList<IIndexBean>();
	            OrganizeContentTable.getInstance().queryContentsByOrgId(orgId, mData, type,
						sqlStartIndex, true, false, 10);
	            int[] indexs = getUpIndex(mData, cData, startIndex);
	            int reqStartIndex = indexs[0];
	            int endIndex = indexs[1];
	            // Unlike pulling down, this requests whenever fewer than 10 rows were found,
	            // whatever the start index.
	            if (cData.size() < 10) {
	                reqGetOrgContentList(orgId, type, reqStartIndex, endIndex, true, callback);
	            } else {
	                LogUtil.d(TAG, "cData.size() = " + cData.size() + " reqStartIndex = " +
	                        reqStartIndex+ " req ignore");
	            }

	            LogUtil.d(TAG, "onPullContentToRefreshUp cData.size() = " + cData.size());
	            if (callback != null) {
	                callback.callback(cData, 32, 65618, null);
	            }
	        }
	    });
	}

    @Override
    public void searchOrgByName(final String keyWord, final int page, final JBusiCallback callback) {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                // On page 1 the local name matches are returned first as (0, list). The server
                // search is then always sent, and its answer comes as (page, list).
                if ( 1 == page ) {
                    List<OrganizeEntry> mData = OrganizeTable.getInstance().
                            searchOrgainzeBName(keyWord);
                    Pair<Integer, List<OrganizeEntry>> pair = Pair.create(0, mData);
                    if (callback != null) {
                        callback.callback(pair, 32, 18, null);
                    }
                }
                reqSearchOrgByName(keyWord, page,callback);
            }
        });
    }

    private void reqSearchOrgByName(String keyWord, int page,JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(32);
        param.setCid(18);
        param.setReqType(-1);

        param.setParam(OrganizePackge.getSearchOrg(keyWord, page));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, page);
        onReqSend(ret, 32, callback, 18);
    }

    private void handleReqSearchOrgByName(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        int page = (Integer) getParam(param.getSeq());
        List<OrganizeEntry> list = null;
        if (param.getErrcode() == 0) {
            list = OrganizeParser.parseBatchGetOrgInfo(param.getParam());
            // A successful response with nothing parsed gives an empty list; an error gives null.
            if (list == null) {
                list = new ArrayList<OrganizeEntry>();
            }
        }

        Pair<Integer, List<OrganizeEntry>> pair = Pair.create(page, list);
        onReqHandle(32, callback, param,
                18, pair);
    }

    @Override
    public void reqOrgContnetJubao(String orgId, String contentId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(32);
        param.setCid(32);
        param.setReqType(-1);

        param.setParam(String.format("{\"z\":\"%s\",\"c\":\"%s\"}", orgId, contentId));
        param.setLen(0);

        // Nothing is stored under the sequence number, and the handler answers with null.
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(ret, 32, callback, 32);
    }

    private void handleOrgContnetJubao(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        onReqHandle(32, callback, param,
                32, null);
    }

	@Override
	public void reqReport() {
	}

	private void handleReport(RspParam param) {
		// On an error it calls reqReport and writes the error to the log.
		if (param.getErrcode() == 0) {
			LogUtil.d(TAG, "org report ok");
		} else {
			reqReport();
			LogUtil.d(TAG, "org report error");
		}
	}

	@Override
	public void reqGetOrgMemberDetail(String orgId, int userId, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(33);
		param.setReqType(-1);

		param.setParam(OrganizePackge.getOrgMemberDetail(orgId, userId));
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		Pair<String, Integer> p = Pair.create(orgId, userId);
		params.put(ret, p);
		onReqSend(ret, 32, callback, 33);
	}

	private void handleReqGetOrgMemberDetail(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		Pair<String, Integer> p = (Pair<String, Integer>) getParam(param.getSeq());
		String orgMemberDetail = null;
		if (param.getErrcode() == 0) {
			// The member detail string is taken with the same parser as the publish response, then
			// written to that member's row.
			orgMemberDetail = OrganizeParser.parserPubContent(param.getParam());
			OrganizeUserTable.getInstance().updateOrgainzeUserDetail(p.first, p.second, orgMemberDetail);
		}
		// The callback gets (userId, detail); detail is null on an error.
		Pair<Integer, String> pair = Pair.create(p.second, orgMemberDetail);
		onReqHandle(32, callback, param,
		        33, pair);
	}

	@Override
	public void reqGetOrgMemberTitle(String orgId, List<Integer> userIds, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(34);
		param.setReqType(-1);

		param.setParam(OrganizePackge.getOrgMembersSubject(orgId, userIds));
		param.setLen(0);

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, orgId);
		onReqSend(ret, 32, callback, 34);
	}

	private void handleReqGetOrgMemberTitle(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String orgId = (String) getParam(param.getSeq());
		List<OrganizeMemberEntry> list = null;
		if (param.getErrcode() == 0) {
			list = OrganizeParser.parseBatchGetMemberInfo(param.getParam());

		}
		// The user table is updated even on an error, when list is null.
		OrganizeUserTable.getInstance().updateOrgainzeUserInfos(orgId, list);
		Pair<String, List<OrganizeMemberEntry>> pair = Pair.create(orgId, list);
		onReqHandle(32, callback, param,
		        34, pair);
	}

	@Override
	public void reqCreateFolder(ShareFileDir dir, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 35);
		param.setParam(OrganizePackge.getCreateShareFolder(dir.getOrgId(), dir.getName(), dir.getPermissionMem(),
				dir.getPermissionVip(), dir.getPermissionSub()));

		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, dir);
		onReqSend(ret, 32, callback, 35);
	}

	private void handleReqCreateFolder(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		ShareFileDir shareFile = (ShareFileDir) getParam(param.getSeq());
		if (param.getErrcode() == 0) {
			// On success the parser fills the server's data into the dir object passed in, which
			// the callback then gets.
			OrganizeParser.parserCreateFolder(shareFile, param.getParam());
		}
		onReqHandle(32, callback, param, 35, shareFile);
	}

	@Override
	public void reqUpdateFolderRight(ShareFileDir dir, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 36);
		param.setParam(OrganizePackge.getUpdateFolderRight(dir.getOrgId(), dir.getId(), dir.getPermissionMem(),
                dir.getPermissionVip(), dir.getPermissionSub()));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, dir);
		onReqSend(ret, 32, callback, 36);
	}

	private void handleReqUpdateFolderRight(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		ShareFileDir shareFile = (ShareFileDir) getParam(param.getSeq());
		// The callback gets the dir that was sent; no local table changes.
		onReqHandle(32, callback, param, 36, shareFile);
	}

	@Override
	public void reqListDir(String orgId, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 37);
		param.setParam(OrganizePackge.getListDir(orgId));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, orgId);
		onReqSend(ret, 32, callback, 37);
	}

	private void handleReqListDir(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String orgId = (String) getParam(param.getSeq());
		List<ShareFileDir> list = null;
		if (param.getErrcode() == 0) {
			list = OrganizeParser.parseShareFileDir(orgId, param.getParam());
		}

		// On an error the pair holds the org id and a null list.
		Pair<String, List<ShareFileDir>> p = Pair.create(orgId, list);
		onReqHandle(32, callback, param, 37, p);
	}

	@Override
	public void reqDelDir(String orgId, String dirId, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 39);
		param.setParam(OrganizePackge.getDelDir(orgId, dirId));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, dirId);
		onReqSend(ret, 32, callback, 39);
	}

	private void handleReqDelDir(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String dirID = (String) getParam(param.getSeq());
		onReqHandle(32, callback, param, 39, dirID);
	}

	@Override
	public void reqListFile(String orgId, String dirId, int page, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 40);
		param.setParam(OrganizePackge.getListFile(orgId, dirId, page));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The stored context is nested as (orgId, (dirId, page)), because the handler needs all
		// three.
		Pair secPair = new Pair(dirId, page);
		Pair firstPair = new Pair(orgId, secPair);
		params.put(ret, firstPair);
		onReqSend(ret, 32, callback, 40);
	}

	private void handleReqListFile(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		Pair firstPair = (Pair) getParam(param.getSeq());
		// Org and dir ids are read with toString and the page is cast back to Integer.
		String orgId = firstPair.first.toString();
		Pair secPair = (Pair) firstPair.second;
		String dirId = secPair.first.toString();
		Integer page = (Integer) secPair.second;

		List<ShareFile> list = null;
		if (param.getErrcode() == 0) {
			list = OrganizeParser.parseShareFile(orgId, dirId, param.getParam());
		}

		Pair<Integer, List<ShareFile>> data = Pair.create(page, list);
		onReqHandle(32, callback, param, 40, data);
	}

	@Override
	public void reqDelFile(ShareFile file, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 41);
		param.setParam(OrganizePackge.getDelFiel(file.getOrgId(), file.getDirId(), file.getId()));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// Only the file id is stored, and the callback gets it back.
		params.put(ret, file.getId());
		onReqSend(ret, 32, callback, 41);
	}

	private void handleReqDelFile(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String id = (String) getParam(param.getSeq());
		onReqHandle(32, callback, param, 41, id);
	}

	@Override
	public void reqGetShareFileUpId(ShareFile file, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 38);
		param.setParam(OrganizePackge.getShareFileKey(file.getOrgId(), file.getDirId(), file.getName(),
				file.getFileType()));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, file);
		onReqSend(ret, 32, callback, 38);
	}

	private void handleReqGetShareFileUpId(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		ShareFile file = (ShareFile) getParam(param.getSeq());
		if (param.getErrcode() == 0) {
			// On success the parser fills the upload key into the file object that was sent.
			OrganizeParser.parserGetUpFileKey(file, param.getParam());
		}
		onReqHandle(32, callback, param, 38, file);
	}

	@Override
	public void reqGetShareFileDownId(ShareFile file, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 42);
		param.setParam(OrganizePackge.getDownloadShareFileKey(file.getOrgId(), file.getDirId(), file.getId()));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, file);
		onReqSend(ret, 32, callback, 42);
	}

	private void handleReqGetShareFileDownId(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		ShareFile file = (ShareFile) getParam(param.getSeq());
		if (param.getErrcode() == 0) {
			// Uses the same parser as the upload response to fill the download data into the file
			// object.
			OrganizeParser.parserGetUpFileKey(file, param.getParam());
		}
		onReqHandle(32, callback, param, 42, file);
	}

	@Override
	public UserEntity getServiceUser(String orgId) {
		return users.get(orgId);
	}

	private void handleReqOrgService(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String orgId = (String) getParam(param.getSeq());
		if (param.getErrcode() == 0) {
			UserEntity user = OrganizeParser
					.parseOrgService(param.getParam());
			if (user != null) {
				// The user row is inserted before its base info is updated, then cached by org id
				// for getServiceUser.
				TmpUserTable.getInstance().insertUser(user.getUserId());
				TmpUserTable.getInstance().updateBaseInfo(user);
				users.put(orgId, user);
			}
		}

		onReqHandle(32, callback, param,
				22, null);
	}

	@Override
	public void reqGetRecommendOrg(int porductId, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 43);
		JSONObject obj = new JSONObject();
		try {
		    // The body is {"p": productId}; a JSONException is only logged.
		    obj.put("p", porductId);
		} catch (JSONException e) {
		    LogUtil.d(TAG, "reqGetRecommendOrg", e);
		}

		param.setParam(obj.toString());
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		onReqSend(ret, 32, callback, 43);
	}

	@Override
	public List<OrganizeEntry> getRecommendOrg() {
		return mRecommendOrgs;
	}

	/**
	 * 返回推荐订阅号列表告诉订阅号页面
	 */
	private void handleReqGetRecommendOrg(RspParam param) {
		// On success the parsed list is cached and returned as (0, list), with null parsing
		// becoming an empty list. On an error the cache stays as it was and the pair is null.
		JBusiCallback callback = getCallback(param.getSeq());

		Pair<Integer, List<OrganizeEntry>> pair = null;
		if (param.getErrcode() == 0) {
			List<OrganizeEntry> list = OrganizeParser.parseRecommandOrgInfo(param.getParam());
			if (list == null) {
			    list = new ArrayList<OrganizeEntry>();
			}
			pair = Pair.create(0, list);
            mRecommendOrgs = list;
		}

		onReqHandle(32, callback, param,
				43, pair);
	}

	@Override
	public void reqSign(String orgid, String location, String address, JBusiCallback callback) {
		ReqParam param = getReqParam((byte) 44);
		param.setParam(OrganizePackge.getSign(orgid,location, address));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The address is stored so the handler can return it to the callback on success.
		params.put(ret, address);
		onReqSend(ret, 32, callback, 44);
	}

	private void handleReqSign(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String address = null;
		if (param.getErrcode() == 0) {
			address = (String) getParam(param.getSeq());
			OrganizeParser.parserSign(param.getParam());

		}

		onReqHandle(32, callback, param,
				44, address);
	}

	@Override
	public void reqGetSignList(String date,String orgid, int page, JBusiCallback callback) {
		ReqParam param;
		// A non-empty date uses cid 46 and otherwise cid 45. Both come back through the same
		// handler, and the request is registered under 45 either way.
		if(!TextUtils.isEmpty(date)){
			param = getReqParam((byte) 46);
		} else {
			param = getReqParam((byte) 45);
		}
		param.setParam(OrganizePackge.getSignList(date, orgid, page));
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, page);
		onReqSend(ret, 32, callback, 45);
	}

	private void handleReqGetSignList(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
        Pair<Integer, List<SignEntry>> p = null;
		if (param.getErrcode() == 0) {
			List<SignEntry> list = OrganizeParser.parseSignList(param.getParam());
			// On success the callback gets (page, list); on an error it gets null.
			p = Pair.create((Integer)getParam(param.getSeq()), list);
		}
		onReqHandle(32, callback, param,
				45, p);
	}

	/**
	 * Builds the same header the hand-written requests set: module 32, request type -1, length 0,
	 * with the given cid.
	 */
	private ReqParam getReqParam(byte cid) {
		ReqParam param = new ReqParam();
		param.setMid(32);
		param.setCid(cid);
		param.setReqType(-1);
		param.setLen(0);
		return param;
	}

	@Override
	public void deletePushContent(String contentId) {
		// The row is kept; only its push flag is changed.
		OrganizeContentTable.getInstance().updatePushFlag(contentId);
	}

}
