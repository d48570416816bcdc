/*
 * Syncs a user's enterprise, departments and staff with the server and stores leave messages, with
 * every request sent under mid 33. The login, department and staff steps run as a chain.
 * handlePostResponse saves the first enterprise id and calls getDepartment. Its handler saves the
 * departments and sends staff lookups in batches, and the reply to the batch flagged as last fires
 * notifyEnd. Each request method stores its context in params and callbacks under the sequence
 * number from asyncRequest, and the cid-tagged handlers read that context back. Pushed leave
 * messages are either saved at once or cached and flushed by a timed runnable on the main handler.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IDepartmentService;
import com.dravivan.basePro.service.Interface.IWorkCardDepartmentService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.LeaveMessageTable;
import com.dravivan.basePro.service.database.department.DepartmentTable;
import com.dravivan.basePro.service.database.department.StuffTable;
import com.dravivan.basePro.service.entity.LeaveMessage;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.dravivan.basePro.service.xml.BatchPushParser;
import com.dravivan.basePro.util.HandlerUtil;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.InjectHandle;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.PinyinUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DepartmentService extends BaseService implements JTcpNotifier, IRequestCallback, IDepartmentService,IWorkCardDepartmentService {

    /**
     * Command ids sent as the cid by the work-card and apply methods below. The int those methods
     * pass to the callback when queuing fails is a separate per-method code from 0 to 8, not one
     * of these values.
     */
    public static final int CMD_APPLY_DIR_LIST = 24;
    public static final int CMD_APPLY_FILE_DELE = 27;
    public static final int CMD_APPLY_FILE_DOWN = 28;
    public static final int CMD_APPLY_FILE_LIST = 26;
    public static final int CMD_APPLY_PROCESS = 22;
    public static final int CMD_APPLY_PROCESS_PUSH = 23;
    public static final int CMD_APPLY_PUSH = 21;
    public static final int CMD_APPLY_SEND = 20;
    public static final int CMD_APPLY_UPDATE_FILE = 25;
    public static final int CMD_WORK_CARD = 15;
    public static final int CMD_WORK_CLASS_SEAR = 19;
    public static final int CMD_WORK_GET_CURR = 16;
    public static final int CMD_WORK_GET_HIST = 17;
    public static final int CMD_WORK_TOTAL_LIST = 18;

    /**
     * Name of the SharedPreferences file. Keys in it are the user id followed by one of the
     * suffixes below, so user 42 gives "42SHARE_SUFF_ENTERPRISE".
     */
    private static final String SHARE_NAME_DEPARTMENT = "SHARE_NAME_DEPARTMENT";

    private static final String SHARE_SUFF_ENTERPRISE = "SHARE_SUFF_ENTERPRISE";

    /**
     * Holds the "t" value from the last department reply, which getDepartment sends back. It stays
     * empty until a reply carries a non-empty t.
     */
    private static final String SHARE_SUFF_TIMESTAMP = "SHARE_SUFF_TIMESTAMP";

    /**
     * Messages pushed with cid 13 wait here until poster moves them to the table. Every access is
     * synchronized on this service.
     */
    private List<LeaveMessage> cacheMessages = new ArrayList<LeaveMessage>();

    /**
     * True while a poster chain is scheduled, so startBatchHanlder starts at most one chain at a
     * time.
     */
    private boolean batched = false;

    /**
     * Counts consecutive poster runs that found no cached message. A non-empty run resets it, and
     * so does stopping.
     */
    private int batchTime = 0;

    @Override
    public String getEnterpriseId(int userId) {
        // Returns an empty string until a login reply has stored an enterprise for this user.
        return getShare().getString(userId + SHARE_SUFF_ENTERPRISE, "");
    }

    /**
     * Starts the department chain: cid 1 carries the product id as "p". The user id is kept as a
     * string under the sequence so handlePostResponse knows whose enterprise to save.
     * Resource.PRODUCT_ID must parse as an int.
     */
    @Override
    public void loginPost(int userId) {
        ReqParam param = getReqParam(1);
        JSONObject jc = new JSONObject();
        try {
            jc.put("p", Integer.parseInt(Resource.PRODUCT_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // Return values -1 and -2 are treated as failure, so no user id is recorded for them.
        if (ret != -1 && ret != -2) {
            params.put(ret, String.valueOf(userId));
        }
    }

    /**
     * If queryNotFullStuffs reports staff rows for the saved enterprise, only those rows are
     * fetched again. Only when there are none is the full department list requested, and that
     * request itself ends in a staff batch.
     */
    @Override
    public void refreshDepartment(int userId) {
        String enterpriseId = getShare().getString(userId + SHARE_SUFF_ENTERPRISE, "");
        List<String> users = new ArrayList<String>();
        StuffTable.getInstance().queryNotFullStuffs(users, enterpriseId);
        if (!users.isEmpty()) {
            batchQueryInfo(users);
        } else {
            getDepartment(userId);
        }
    }

    @Override
    public void getDepartment(int userId) {
        String enterpriseId = getShare().getString(userId + SHARE_SUFF_ENTERPRISE, "");
        // Sends the saved timestamp as "t" (empty on the first fetch) and the enterprise id as
        // "e". The reply's t then replaces the saved timestamp.
        String timestamp = getShare().getString(userId + SHARE_SUFF_TIMESTAMP, "");
        JSONObject msg = new JSONObject();
        try {
            msg.put("t", timestamp);
            msg.put("e", enterpriseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReqParam param = getReqParam(4);
        param.setParam(msg.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret != -1 && ret != -2) {
            params.put(ret, String.valueOf(userId));
        }
    }

    /**
     * Splits ids into requests of up to 20 and marks only the last one sent with end=true, so
     * notifyEnd fires once, when that request's reply is handled. An empty list notifies at once.
     */
    private void batchQueryInfo(List<String> userIds) {
        if (userIds.isEmpty()) {
            notifyEnd();
        } else {
            // users are queried in batches of 20
            int batchTimes = (userIds.size() - 1) / 20 + 1;
            // batchTimes is a ceiling division: 20 ids give 19/20+1 = 1 batch, and 45 ids give
            // 44/20+1 = 3 batches of 20, 20 and 5.
            if (batchTimes == 1) {
                batchQueryInfoImpl(userIds, true);
            } else if (batchTimes > 1) {
                List<String> ids = null;
                for (int i = 0; i < userIds.size(); i++) {
                    // At each multiple of 20 the filled list goes out with end=false and a new
                    // list starts. For 45 ids this sends indexes 0-19 and 20-39 here.
                    if (i % 20 == 0) {
                        if (ids != null) {
                            batchQueryInfoImpl(ids, false);
                        }
                        ids = new ArrayList<String>();
                    }
                    ids.add(userIds.get(i));
                }

                // ids cannot be null here, because batchTimes > 1 means at least 21 ids. For 45
                // ids it holds indexes 40-44 and is sent as the end batch; for 40 ids it holds a
                // full 20.
                if (ids.size() > 0) {
                    batchQueryInfoImpl(ids, true);
                }
            }
        }
    }

    private void batchQueryInfoImpl(List<String> userIds, boolean end) {
        // Builds an XML r node that wraps one i node per id, then sends it as cid 10.
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        for (int i = 0; i < userIds.size(); i++) {
            data.append(XmlUtil.createNode("i", userIds.get(i)));
        }
        data.append(XmlUtil.createNodeSuf("r"));
        LogUtil.printInfo(getClass().getName(), data.toString());
        ReqParam param = getReqParam(10);
        param.setParam(data.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // The Boolean end flag becomes this sequence's param, and handleBatchResponse reads it
        // back.
        if (ret >= 0) {
            params.put(ret, end);
        }
    }

    @Override
    public void replyLeaveMessage(String messageId, String replyContent, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("d", messageId);
            jc.put("c", replyContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(12);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            LeaveMessage msg = new LeaveMessage();
            msg.setMessageId(messageId);
            msg.setReplyContent(replyContent);

            params.put(ret, msg);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(messageId, 33, 3, "unknown_error");
            }
        }
    }

    @Override
    public void callback(ResponseParam rspParam) {
        LogUtil.printInfo(TAG, "callback  rspParam:" + rspParam);
        RspParam param = new RspParam(rspParam);
        // Only replies with mid 33 or 99 are dispatched; any other reply is logged and dropped.
        if(param.getMid() == 33 || param.getMid()== 99){
            invokeMethod(param);
        }
    }

    /**
     * Reply to getDepartment. "d" is an array of departments, each with id "d", name "n" and a
     * staff array "u" of objects carrying "i"; "t" is the new timestamp.
     */
    @InjectHandle(cid = 4)
    private void handleGetDepartmentResponse(RspParam param) {
        if (param.getErrcode() == 0) {
            String data = param.getParam();
            String userId = (String) getParam(param.getSeq());
            if (TextUtils.isEmpty(data)) {
                notifyEnd();// no data

            } else {
                String timestamp = null;
                List<DepartmentEntity> departments = new ArrayList<DepartmentEntity>();
                List<String> users = new ArrayList<String>();
                try {
                    JSONObject obj = new JSONObject(data);
                    JSONArray depts = obj.optJSONArray("d");
                    timestamp = obj.optString("t");
                    if (depts != null) {
                        for (int i = 0; i < depts.length(); i++) {
                            JSONObject dept = depts.getJSONObject(i);
                            DepartmentEntity department = new DepartmentEntity();
                            department.setDepartmentId(dept.optString("d"));
                            department.setDepartmentName(dept.optString("n"));

                            JSONArray us = dept.optJSONArray("u");
                            if (us != null) {
                                for (int j = 0; j < us.length(); j++) {
                                    JSONObject u = us.getJSONObject(j);
                                    int uid = u.optInt("i");
                                    UserEntity user = new UserEntity();
                                    user.setUserId(uid);
                                    // A user listed in several departments is added to the staff
                                    // of each one but queried only once.
                                    if (!users.contains(String.valueOf(user.getUserId()))) {
                                        users.add(String.valueOf(uid));
                                    }
                                    department.getStuffs().add(user);
                                }
                            }
                            departments.add(department);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error, the departments completed before it are still saved below.
                    e.printStackTrace();
                }

                // The timestamp is saved even when no department came back, so the next
                // getDepartment sends it.
                if (!TextUtils.isEmpty(timestamp)) {
                    getShare().edit().putString(userId + SHARE_SUFF_TIMESTAMP, timestamp).commit();
                }
                // A non-empty list goes to DepartmentTable under the saved enterprise id. Its
                // staff ids then go to batchQueryInfo, and the reply to its last batch calls
                // notifyEnd.
                if (departments.isEmpty()) {
                    notifyEnd();
                } else {
                    String enterpriseId = getShare().getString(userId + SHARE_SUFF_ENTERPRISE, "");
                    DepartmentTable.getInstance().insertDepartments(departments, enterpriseId);
                    batchQueryInfo(users);
                }
            }
        }
    }

    /**
     * Reply to loginPost. "e" may be a comma-separated list, of which only the first id is saved,
     * so "a,b" saves "a". An empty or missing "e" ends the chain here without calling notifyEnd.
     */
    @InjectHandle(cid = 1)
    private void handlePostResponse(RspParam param) {
        if (param.getErrcode() == 0) {
            String data = param.getParam();
            String userId = (String) getParam(param.getSeq());

            if (TextUtils.isEmpty(data)) {
                notifyEnd();
            } else {
                String enterpriseIds = null;
                String enterpriseId = null;
                try {
                    JSONObject obj = new JSONObject(data);
                    enterpriseIds = obj.optString("e");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(enterpriseIds)) {
                    String[] array = enterpriseIds.split(",");
                    enterpriseId = array[0];
                    // The id must be stored before the call below, because getDepartment reads it
                    // from preferences rather than taking it as an argument.
                    getShare().edit().putString(userId + SHARE_SUFF_ENTERPRISE, enterpriseId).commit();
                    // userId is the string that loginPost stored, so it is parsed back to an int
                    // here.
                    getDepartment(Integer.parseInt(userId));
                }
            }
        }
    }

    private SharedPreferences getShare() {
        return JBusiService.getInstance().getContext().getSharedPreferences(SHARE_NAME_DEPARTMENT,
                Context.MODE_PRIVATE);
    }

    /**
     * Handles the reply to one batch from batchQueryInfoImpl. Each parsed user gets a pinyin form
     * of its name before StuffTable.updateStuffs. notifyEnd fires only if this batch was sent with
     * end=true, whether or not it carried data.
     */
    @InjectHandle(cid = 10)
    private void handleBatchResponse(RspParam param) {
        if (param.getErrcode() == 0) {
            boolean end = (Boolean) getParam(param.getSeq());
            String data = param.getParam();
            if (TextUtils.isEmpty(data)) {
                if (end) {
                    notifyEnd();
                }
            } else {
                List<UserEntity> users = new ArrayList<UserEntity>();
                BatchPushParser.parseBatchUsers(data, users);
                for (int i = 0; i < users.size(); i++) {
                    UserEntity user = users.get(i);
                    user.setPinyin(PinyinUtil.cn2py(user.getUserName()));
                }
                StuffTable.getInstance().updateStuffs(users);

                if (end) {
                    notifyEnd();
                }
            }
        }
    }

    /**
     * On errcode 0, the stored message is marked with status 1 and the sent reply. Otherwise the
     * error text is the value from getErrorMsgRes. The callback, when set, gets the LeaveMessage
     * kept by replyLeaveMessage, with an empty error string on success.
     */
    @InjectHandle(cid = 12)
    private void handleReplyResponse(RspParam rsp) {
        final LeaveMessage message = (LeaveMessage) getParam(rsp.getSeq());
        JBusiCallback callback = getCallback(rsp.getSeq());
        String error = "";
        if (rsp.getErrcode() == 0) {
            LeaveMessageTable.getInstance().updateMessageStatus(1, message.getReplyContent(),
                    message.getMessageId());
        } else {
            error = String.valueOf(getErrorMsgRes(rsp.getErrcode()));
        }
        if (callback != null) {
            callback.callback(message, 33, 3, error);
        }
    }

    /**
     * Tells listeners registered under type 1 that the department sync has finished. It is called
     * on empty replies and empty department lists as well as after the last staff batch.
     */
    private void notifyEnd() {
        List<JBusiNotifier> notifyList = getNotifierList(1);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                notifyList.get(i).notify(null, 33, 1);
            }
        }
    }

    /**
     * Pushes go through the same invokeMethod dispatch as replies, but without the mid filter that
     * callback applies.
     */
    @Override
    public void notify(RspParam param) {
        invokeMethod(param);
    }

    /**
     * A pushed message is acknowledged only if it parses. It is then inserted and announced right
     * away, one insert per push.
     */
    @InjectHandle(cid = 11)
    private void handleLeaveMessagePush(RspParam param) {
        LeaveMessage message = parseMessage(param.getParam());
        if (message != null) {
            ackMessage(param);

            LeaveMessageTable.getInstance().insertMessage(message);

            notifyLeaveMessage();
        }
    }

    /**
     * Unlike cid 11, these messages are not acknowledged. They are queued in cacheMessages and
     * saved by poster, so a burst of pushes leads to one insert and one notification per flush.
     */
    @InjectHandle(cid = 13)
    private void handleLeaveMessagePushUnderline(RspParam param) {
        LeaveMessage message = parseMessage(param.getParam());
        if (message != null) {
            synchronized (this) {
                cacheMessages.add(message);
            }
            startBatchHanlder();
        }
    }

    /**
     * Returns null for empty data or invalid JSON, which makes both push handlers skip the
     * message. Fields missing from the JSON become empty strings through optString.
     */
    private LeaveMessage parseMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        LeaveMessage message = new LeaveMessage();
        try {
            JSONObject obj = new JSONObject(data);
            message.setMessageId(obj.optString("d"));
            message.setSenderName(obj.optString("n"));
            message.setTimestamp(obj.optString("t"));
            message.setMessageContent(obj.optString("c"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return message;
    }

    /**
     * The first message after an idle period schedules poster 2 s later. While batched is true,
     * later calls do nothing, because the running chain picks up new messages.
     */
    private synchronized void startBatchHanlder() {
        if (!batched) {
            batched = true;
            HandlerUtil.getMainHandler().postDelayed(poster, 2000);
        }
    }

    // Flushes cached messages periodically; stops after 10 rounds without new messages
    private Runnable poster = new Runnable() {

        @Override
        public void run() {
            List<LeaveMessage> msgs = new ArrayList<LeaveMessage>();
            // The copy and clear run under the same lock that handleLeaveMessagePushUnderline
            // takes, so no message can be added between them and dropped. The insert and
            // notification also run inside this lock.
            synchronized (DepartmentService.this) {
                msgs.addAll(cacheMessages);
                cacheMessages.clear();

                if (msgs.isEmpty()) {
                    batchTime++;
                } else {
                    batchTime = 0;

                    LeaveMessageTable.getInstance().insertMessage(msgs);

                    notifyLeaveMessage();
                }

                // Runs repeat every 1.5 s. Since a non-empty run resets the count, the chain stops
                // after 10 empty runs, about 10 × 1.5 = 15 s after the last flush that found
                // messages.
                if (batchTime < 10) {
                    HandlerUtil.getMainHandler().postDelayed(poster, 1500);
                } else {
                    // Clearing batched inside the lock lets the next startBatchHanlder call, which
                    // locks the same object, start a new chain.
                    batched = false;
                    batchTime = 0;
                }
            }
        }
    };

    /**
     * Tells listeners under type 2 that new leave messages are stored. It runs once per cid 11
     * push and once per non-empty poster flush.
     */
    private void notifyLeaveMessage() {
        List<JBusiNotifier> notifyList = getNotifierList(2);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                notifyList.get(i).notify(null, 33, 2);
            }
        }
    }

    /**
     * Every request built here uses mid 33, the same mid that callback accepts and that callbacks
     * and notifiers receive as their second argument.
     */
    private ReqParam getReqParam(int cid) {
        ReqParam param = new ReqParam();
        param.setMid(33);
        param.setCid(cid);
        param.setReqType(-1);
        param.setLen(0);
        return param;
    }

    /**
     * Echoes the push's mid, cid and seq back with reqType 0 and an empty body. No callback is
     * passed, so nothing handles a reply to the ack.
     */
    protected void ackMessage(RspParam param) {
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        LogUtil.d(TAG, "ackSeq" + param.getSeq());
        rparam.setReqType(0);
        StringBuffer buffer = new StringBuffer();
        rparam.setParam(buffer.toString());
        rparam.setLen(0);
        JBusiService.getInstance().asyncRequest(rparam, null);
    }

    /**
     * Sends cid 15 with enterprise "e", type "c", longitude "a", latitude "b" and device "d". The
     * arguments are kept in a map under the sequence, alongside the callback. If queuing fails,
     * the callback gets code 0.
     */
    public void requestWorkCard(String enterPriseId, int type, float longitude, float latitude,
                                String deviceId, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("e", enterPriseId);
            jc.put("c", type);
            jc.put("a", longitude);
            jc.put("b", latitude);
            jc.put("d", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_WORK_CARD);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("enterPriseId", enterPriseId);
            request.put("type", type);
            request.put("longitude", longitude);
            request.put("latitude", latitude);
            request.put("deviceId", deviceId);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        0, "unknown_error");
            }
        }
    }

    /**
     * Same pattern with cid 16: enterprise "e", user "i" and page "p". Failure code 1.
     */
    public void requestWorkGetCurr(String enterPriseId, int user, int pager, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("e", enterPriseId);
            jc.put("i", user);
            jc.put("p", pager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_WORK_GET_CURR);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("enterPriseId", enterPriseId);
            request.put("user", user);
            request.put("pager", pager);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        1, "unknown_error");
            }
        }
    }

    /**
     * Cid 17, which adds the date as "d" to the fields of the current query. Failure code 2.
     */
    public void requestWorkGetHist(String enterPriseId, int user,
                                   int date, int pager, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("e", enterPriseId);
            jc.put("i", user);
            jc.put("d", date);
            jc.put("p", pager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_WORK_GET_HIST);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("enterPriseId", enterPriseId);
            request.put("date", date);
            request.put("user", user);
            request.put("pager", pager);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        2, "unknown_error");
            }
        }
    }

    /**
     * Cid 18, sending the same four fields as the history request. Failure code 3.
     */
    public void requestWorkTotalList(String enterPriseId, int user, int date, int pager, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("e", enterPriseId);
            jc.put("i", user);
            jc.put("d", date);
            jc.put("p", pager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_WORK_TOTAL_LIST);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("enterPriseId", enterPriseId);
            request.put("date", date);
            request.put("user", user);
            request.put("pager", pager);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        3, "unknown_error");
            }
        }
    }

    /**
     * Cid 19, which sends the month under "d" and the type under "c". Failure code 4.
     */
    public void requestWorkClassSear(String enterPriseId, int user,
                                     int month, int type, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("e", enterPriseId);
            jc.put("i", user);
            jc.put("d", month);
            jc.put("c", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_WORK_CLASS_SEAR);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("enterPriseId", enterPriseId);
            request.put("month", month);
            request.put("user", user);
            request.put("type", type);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        4, "unknown_error");
            }
        }
    }

    /**
     * Cid 20 sends the person as "u", count "s", file type "t", voice length "l" and file id "a".
     * Failure code 5.
     */
    public void requestApplySend(String enterPriseId, int type, String describe, int person,
                                 int count, String fileType, int voiceLength, String fileID, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("e", enterPriseId);
            jc.put("c", type);
            jc.put("d", describe);
            jc.put("u", person);
            jc.put("s", count);
            jc.put("t", fileType);
            jc.put("l", voiceLength);
            jc.put("a", fileID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_APPLY_SEND);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("enterPriseId", enterPriseId);
            request.put("type", type);
            request.put("describe", describe);
            request.put("person", person);
            request.put("count", count);
            request.put("fileType", fileType);
            request.put("voiceLength", voiceLength);
            request.put("fileID", fileID);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        5, "unknown_error");
            }
        }
    }

    /**
     * Cid 21 adds the apply id "b" and the apply time "f" as a long, and sends the person as "i"
     * rather than "u". Failure code 6.
     */
    public void requestApplyPush(String apply, String enterPriseId, int type, String describe, int person,
                                 long applyTime, int count, String fileType, int voiceLength, String fileID, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("b", apply);
            jc.put("e", enterPriseId);
            jc.put("c", type);
            jc.put("d", describe);
            jc.put("i", person);
            jc.put("f", applyTime);
            jc.put("s", count);
            jc.put("t", fileType);
            jc.put("l", voiceLength);
            jc.put("a", fileID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_APPLY_PUSH);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("apply", apply);
            request.put("enterPriseId", enterPriseId);
            request.put("type", type);
            request.put("describe", describe);
            request.put("person", person);
            request.put("applyTime", applyTime);
            request.put("count", count);
            request.put("fileType", fileType);
            request.put("voiceLength", voiceLength);
            request.put("fileID", fileID);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        6, "unknown_error");
            }
        }
    }

    /**
     * Cid 22 sends dealId as "b" and result as "r". Failure code 7.
     */
    public void requestApplyProcess(String enterPriseId, String dealId, int result, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("e", enterPriseId);
            jc.put("b", dealId);
            jc.put("r", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_APPLY_PROCESS);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("enterPriseId", enterPriseId);
            request.put("type", dealId);
            request.put("describe", result);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        7, "unknown_error");
            }
        }
    }

    /**
     * Cid 23 sends the apply-send fields plus the apply time "f" and result "r". Failure code 8.
     */
    public void requestApplyProcessPush(String enterPriseId, int type, String describe, int person, long applyTime,
                                        int count, String fileType, int voiceLength, String fileID, int result, JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("e", enterPriseId);
            jc.put("c", type);
            jc.put("d", describe);
            jc.put("u", person);
            jc.put("f", applyTime);
            jc.put("s", count);
            jc.put("t", fileType);
            jc.put("l", voiceLength);
            jc.put("a", fileID);
            jc.put("r", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(getClass().getName(), jc.toString());
        ReqParam param = getReqParam(CMD_APPLY_PROCESS_PUSH);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret >= 0) {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("enterPriseId", enterPriseId);
            request.put("type", type);
            request.put("describe", describe);
            request.put("person", person);
            request.put("applyTime", applyTime);
            request.put("count", count);
            request.put("fileType", fileType);
            request.put("voiceLength", voiceLength);
            request.put("fileID", fileID);
            request.put("result", result);

            params.put(ret, request);
            callbacks.put(ret, callback);
        } else {
            if (callback != null) {
                callback.callback(enterPriseId, 33,
                        8, "unknown_error");
            }
        }
    }

}
