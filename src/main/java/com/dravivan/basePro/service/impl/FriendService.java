/*
 * Client-side friend and profile service that builds XML requests for module 99, sends them with
 * JBusiService.asyncRequest and matches each reply to its request by sequence number. Each
 * outgoing method stores the caller's callback, plus any context the reply handler needs (user id,
 * timestamp, batch-end flag, self flag), under the returned seq in the callbacks and params
 * stores. callback(ResponseParam) routes each reply by command id to a handler that reads that
 * context back, updates the local tables and answers the caller. Server pushes come in through
 * notify(RspParam): full sync, partial sync, invites and online status update the tables or the
 * in-memory online list and fan out to JBusiNotifier lists. Friend sync runs queryFriends, then
 * handleQueryFriend, then a full or partial sync, then getUserInfoByBatch, then handleBatchPush,
 * whose final batch notifies list 1.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.R;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IFriendService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.department.StuffTable;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.xml.BaseQueryParser;
import com.dravivan.basePro.service.xml.BatchPushParser;
import com.dravivan.basePro.service.xml.ExtraQueryParser;
import com.dravivan.basePro.service.xml.FriendInviteParser;
import com.dravivan.basePro.service.xml.FullSyncParser;
import com.dravivan.basePro.service.xml.PartSyncParser;
import com.dravivan.basePro.service.xml.SearchUserParser;
import com.dravivan.basePro.service.xml.StatusParser;
import com.dravivan.basePro.service.xml.TimestampParser;
import com.dravivan.basePro.service.xml.msg.MessageParser;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.PinyinUtil;
import com.lanmenix.util.StringCommonUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 好友关系服务类
 *
 */
class FriendService extends BaseService implements JTcpNotifier, IRequestCallback, IFriendService {

    // 保存在线好友
    private List<String> onlines = new ArrayList<>();

    /**
     * Shared callback for base-info requests started by the lookup methods below. It has no caller
     * waiting, so it turns a successful cid 11 reply into a notification to every notifier
     * registered under key 11. Errors are dropped silently.
     */
    JBusiCallback mJBusiCallback = new JBusiCallback() {

        @Override
        public void callback(Object data, int mId, int cId, String errorMsg) {

            if (TextUtils.isEmpty(errorMsg)) {
                // 获取基本资料
                if (99 == mId && 11 == cId) {
                    // Only a successful basic-profile reply (mid 99, cid 11) is forwarded. The
                    // reply data, a parsed UserEntity from handleQueryBaseRsp, goes to each
                    // listener unchanged.
                    List<JBusiNotifier> list = getNotifierList(11);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).notify(data, 99, 11);
                        }
                    }
                }
            }
        }
    };

    /**
     * Checks the friend table first, then the temporary-user table. An id known to neither table
     * returns false and starts no server query.
     */
    @Override
    public boolean userExist(int userId) {

        boolean exist = UserTable.getInstance().existInUser(userId);
        if (!exist) {
            exist = TmpUserTable.getInstance().existInUser(userId);
        }

        return exist;
    }

    @Override
    public String getUserNick(int userid) {

        return getUserNickImpl(userid, true);
    }

    /**
     * Resolves a display name by trying the friend table, then department staff, then temporary
     * users, stopping at the first non-empty nick. If all three miss, it records the id as a
     * temporary user and requests base info, which later refreshes listeners through
     * mJBusiCallback. With all set, a miss returns the numeric id, e.g. 1024 becomes "1024".
     * Without it, a miss returns whatever TmpUserTable gave back, which is empty or null.
     */
    private String getUserNickImpl(int userid, boolean all) {

        String nick;

        if (!isSelf(userid)) {
            // 好友
            nick = UserTable.getInstance().queryUserNick(userid);
            if (TextUtils.isEmpty(nick)) {
                // 群人员
                nick = StuffTable.getInstance().queryNick(userid);
                if (TextUtils.isEmpty(nick)) {
                    // 临时用户
                    nick = TmpUserTable.getInstance().queryUserNick(userid);
                    if (TextUtils.isEmpty(nick)) {
                        // 获取显示名称(临时账号只显示ID)
                        if (all) {
                            // Numeric fallback used by getUserNick. getUserExNick passes all=false
                            // and skips it, so callers can tell an unresolved name from a real
                            // one.
                            nick = String.valueOf(userid);
                        }
                        // 插入用户记录
                        if (!TmpUserTable.getInstance().existInUser(userid)) {
                            // The insert happens only when the row is missing, so repeated lookups
                            // of an unknown user do not add duplicate temporary rows. A base-info
                            // request is still sent on every miss.
                            TmpUserTable.getInstance().insertUser(userid);
                        }
                        // 查询基本资料
                        getBaseMaterial(userid, mJBusiCallback);
                    }
                }
            }
        } else {
            // The current user's own name comes from the auth service rather than the tables. If
            // it is empty, a refresh is requested and the id is shown until handleQueryBaseRsp
            // stores the name and releases the cached self info.
            if (TextUtils.isEmpty(ServiceManager.getInstance().getIAuthService().getSelfInfo().getUserName())) {
                getBaseMaterial(userid, mJBusiCallback);
                nick = String.valueOf(userid);
            } else {
                nick = ServiceManager.getInstance().getIAuthService().getSelfInfo().getUserName();
            }
        }
        return nick;
    }

    @Override
    public boolean isSelf(int user) {
        // Compares against the auth service's self id on each call, so the result follows
        // whichever account is currently logged in.
        return user == ServiceManager.getInstance().getIAuthService().getSelfId();
    }

    @Override
    public String getUserPhoneNumer(int userid) {

        // Same two-table fallback as the nick lookup, without the staff table or a numeric
        // default. An unknown number returns empty or null and triggers a base-info request, so a
        // later call can find it.
        String nick = UserTable.getInstance().queryUserPhoneNumber(userid);
        if (TextUtils.isEmpty(nick)) {
            // 临时用户
            nick = TmpUserTable.getInstance().queryUserPhoneNumber(userid);
            if (TextUtils.isEmpty(nick)) {
                // 插入用户记录
                if (!TmpUserTable.getInstance().existInUser(userid)) {
                    TmpUserTable.getInstance().insertUser(userid);
                }
                // 查询基本资料
                getBaseMaterial(userid, mJBusiCallback);
            }
        }

        return nick;
    }

    @Override
    public String getUserExNick(int userid) {

        return getUserNickImpl(userid, false);
    }

    @Override
    public UserEntity getUserInfo(int userId) {

        // Reads only the local tables and never touches the network. It returns null when the user
        // is neither a friend nor a cached temporary user.
        UserEntity userInfo = UserTable.getInstance().queryUserDetail(userId);
        if (userInfo == null) {
            userInfo = TmpUserTable.getInstance().queryBaseInfo(userId);
        }

        return userInfo;
    }

    @Override
    public UserEntity getUserInfoAsyncIfNeed(int userId) {

        // Same lookup as getUserInfo, but a double miss also fires a base-info request. The caller
        // still gets null this time and learns of the result through the key-11 notifiers.
        UserEntity userInfo = UserTable.getInstance().queryUserDetail(userId);
        if (userInfo == null) {
            userInfo = TmpUserTable.getInstance().queryBaseInfo(userId);
            // 获取基本资料
            if (userInfo == null) {
                getBaseMaterial(userId, mJBusiCallback);
            }
        }

        return userInfo;
    }

    @Override
    public void addFriend(int user, String memo, JBusiCallback callback) {

        // Request body is an r element holding the target id and a CDATA memo, so free text in the
        // memo does not break the XML.
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("i", String.valueOf(user)));
        sb.append(XmlUtil.createCDATANode("n", memo));
        sb.append(XmlUtil.createNodeSuf("r"));

        // Every request in this class uses module 99 and picks the operation by cid (here 1). The
        // reply comes back to callback(ResponseParam), which routes it by that same cid.
        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(1);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);

        // A non-negative return is the sequence number that identifies the reply. -1 and -2 mean
        // the request was not sent, and the caller is told at once.
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            // The error string is the R.string resource id written as decimal digits, not resolved
            // text. Callers must turn it back into an int to show a message.
            if (seq == -1) {
                callback.callback(null, 99, 1,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 1,
                        String.valueOf(R.string.normal_error_init));
            } else {
                // The callback is kept under seq only when the send succeeded. handleAddFriendRsp
                // looks it up with getCallback when the reply arrives.
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void delFriend(int user, JBusiCallback callback) {

        // Delete uses a root element named rt instead of r. The other requests here use r.
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("rt"));
        sb.append(XmlUtil.createNode("i", String.valueOf(user)));
        sb.append(XmlUtil.createNodeSuf("rt"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(2);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 2,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 2,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
                // The target id is saved as a String because the reply carries no id.
                // handleDelFriendRsp casts it back to String to delete the chat and the local
                // friend row.
                params.put(seq, String.valueOf(user));
            }
        }
    }

    @Override
    public void searchFriend(String keyword, JBusiCallback callback) {

        // Keyword goes in a plain node, not CDATA. Matching users come back as a list parsed in
        // handleSearchFriendRsp.
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("x", keyword));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(5);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 5,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 5,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void replyFriendInvite(boolean accept, int userId, String nick, String myNick,
                                  JBusiCallback callback) {

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        // Accept is sent as f=1 and decline as f=2. The inviter's nick and the user's own nick
        // follow as CDATA nodes.
        sb.append(XmlUtil.createNode("f", accept ? "1" : "2"));
        sb.append(XmlUtil.createNode("i", String.valueOf(userId)));
        sb.append(XmlUtil.createCDATANode("s", nick));
        sb.append(XmlUtil.createCDATANode("n", myNick));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(7);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 7,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 7,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
                // The invite sender's id is kept as a String. handleReplyInviteRsp parses it to an
                // int to mark the invite handled and adds it to the friend table.
                params.put(seq, String.valueOf(userId));
            }
        }
    }

    @Override
    public void addFriendPass(int userId, JBusiCallback callback) {

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("i", String.valueOf(userId)));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(21);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);
        // Stored as an autoboxed Integer, unlike the String ids elsewhere, because
        // handleAddFriendPassResponse casts it back with (Integer).
        params.put(seq, userId);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 21,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 21,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    /**
     * 处理添加好友审批
     *
     * @param param
     */
    private void handleAddFriendPassResponse(RspParam param) {

        // Reply to the cid 21 approval request sent by addFriendPass.
        JBusiCallback callback = getCallback(param.getSeq());

        if (param.getErrcode() == 0) {
            // On success the friend list is refreshed from the stored sync timestamp, so the new
            // friend arrives through the normal partial-sync path.
            queryFriends(ConfigTable.getInstance().getTimestamp());
            if (callback != null) {
                callback.callback(null, 99, 21, null);
            }

            // Unboxes the Integer saved by addFriendPass and marks that user's invite with status
            // 1 in the local invite table.
            int userId = (Integer) getParam(param.getSeq());
            // 更新本地通知数据表
            FriendInviteTable.getInstance().updateInviteStatus(userId, 1);
        } else {
            if (callback != null) {
                callback.callback(null, 99, 21,
                        String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void getBaseMaterial(int userId, JBusiCallback callback) {

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("i", String.valueOf(userId)));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(11);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);

        int seq = JBusiService.getInstance().asyncRequest(param, this);
        // A failed send returns before anything is stored, so no params entry exists for an unsent
        // request.
        if (seq == -1) {
            if (callback != null) {
                callback.callback(null, 99, 11,
                        String.valueOf(R.string.unknown_error));
            }
            return;
        } else if (seq == -2) {
            if (callback != null) {
                callback.callback(null, 99, 11,
                        String.valueOf(R.string.normal_error_init));
            }
            return;
        }

        // Records "1" when the target is the logged-in uid from JBusiService, otherwise "0".
        // handleQueryBaseRsp reads this to decide whether to update the config table or the user
        // tables.
        params.put(seq, JBusiService.getInstance().getUid() == userId ? "1" : "0");
        // The callback is optional here. A base-info reply with no callback still updates tables
        // and notifies key 5, because the self flag above is always stored.
        if (callback != null) {
            callbacks.put(seq, callback);
        }
    }

    @Override
    public void getExtraMaterial(int userId, JBusiCallback callback) {

        // Extended-profile query. handleQueryExtraRsp saves the result for a friend or for the
        // current user and passes it to the callback in every success case.
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("i", String.valueOf(userId)));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(12);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 12,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 12,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void modifyBirthday(int userId, String birthday, JBusiCallback callback) {

        // Birthday, sex and signature changes all use cid 14. They differ only in the child node
        // (b, s, d) and share handleModifyExtraRsp.
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("i", String.valueOf(userId)));
        sb.append(XmlUtil.createNode("b", birthday));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(14);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 14,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 14,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
                // Only the birthday variant stores a value under seq. handleModifyExtraRsp hands
                // it back as the callback data so the caller knows which value was accepted.
                params.put(seq, birthday);
            }
        }
    }

    @Override
    public void modifySex(int userId, int sex, JBusiCallback callback) {

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("i", String.valueOf(userId)));
        // Sex is sent as its integer value converted to text.
        sb.append(XmlUtil.createNode("s", String.valueOf(sex)));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(14);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 14,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 14,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void modifySignature(int userId, String signature, JBusiCallback callback) {

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("i", String.valueOf(userId)));
        // Signature is wrapped in CDATA because it is free text.
        sb.append(XmlUtil.createCDATANode("d", signature));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(14);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 14,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 14,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void modifyPassword(String newpassword, String oldpassword, JBusiCallback callback) {

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        // Both passwords are hashed with StringCommonUtil.getMd5Password before they are put in
        // the request, so the XML never carries them in plain form.
        sb.append(XmlUtil.createCDATANode("w", StringCommonUtil.getMd5Password(newpassword)));
        sb.append(XmlUtil.createCDATANode("o", StringCommonUtil.getMd5Password(oldpassword)));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(15);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 15,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 15,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
                // The unhashed new password is kept under seq. handleModifyPwdRsp writes it to
                // ConfigTable and JBusiService only after the server accepts the change.
                params.put(seq, newpassword);
            }
        }
    }

    @Override
    public void bindCellPhone(String cellPhone, String code, JBusiCallback callback) {

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        // Phone and verification code go as CDATA. The code is normally obtained first through
        // getValidateCode.
        sb.append(XmlUtil.createCDATANode("m", cellPhone));
        sb.append(XmlUtil.createCDATANode("c", code));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(17);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 17,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 17,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void modifyNickname(String nickname, JBusiCallback callback) {

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        // Only the new nickname is sent. No local table is updated in this class when the reply
        // succeeds.
        sb.append(XmlUtil.createCDATANode("n", nickname));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(18);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 18,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 18,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void getHeadFileParam(JBusiCallback callback) {

        // Command 16 takes an empty body. The reply is parsed into a FileParam in
        // handleGetHeadParam.
        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(16);
        param.setReqType(-1);
        param.setParam("");
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 16,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 16,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void getValidateCode(String cellPhone, JBusiCallback callback) {

        // Requests a verification code for the given phone with cid 13. The callbacks here, and in
        // handleGetCode, report cmd id 11.
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createCDATANode("m", cellPhone));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(13);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (seq == -1) {
                callback.callback(null, 99, 11,
                        String.valueOf(R.string.unknown_error));
            } else if (seq == -2) {
                callback.callback(null, 99, 11,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(seq, callback);
            }
        }
    }

    @Override
    public void queryFriends(String timestamp) {

        // A stored timestamp of "0" is sent as an empty t node, so the request carries no sync
        // point.
        if ("0".equals(timestamp)) {
            // 第一次「"0"」，强制转换为空
            timestamp = "";
        }
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createCDATANode("t", timestamp));
        sb.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(19);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        // There is no caller callback. Only the sent timestamp is kept under seq, and the reply is
        // handled by handleQueryFriend, which reports through notifier lists.
        if (seq >= 0) {
            params.put(seq, timestamp);
        }
    }

    @Override
    public void getUserInfoByBatch(List<String> userIds, boolean end) {

        // Builds one r element with an i node per id. For ids ["5","9"] the body holds two i
        // nodes. handleFullSync keeps each call to at most 20 ids.
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));

        for (int i = 0; i < userIds.size(); i++) {
            sb.append(XmlUtil.createNode("i", userIds.get(i)));
        }

        sb.append(XmlUtil.createNodeSuf("r"));

        LogUtil.printInfo(getClass().getName(), sb.toString());

        ReqParam param = new ReqParam();
        param.setMid(99);
        param.setCid(10);
        param.setReqType(-1);
        param.setParam(sb.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncRequest(param, this);

        if (seq >= 0) {
            // The end flag is kept under seq. handleBatchPush unboxes it and notifies key 1 only
            // for the batch marked true.
            params.put(seq, end);
        }
    }

    @Override
    public void notify(RspParam param) {

        // Push entry point. Only module 99 messages are handled and every other module is ignored,
        // so other services can share the same push channel.
        if (param.getMid() == 99) {

            LogUtil.printInfo(getClass().getName(), String.format(Locale.getDefault(),
                    "module Id ==== %d, Commond Id ======== %d",
                    param.getMid(), param.getCid()));

            // Command ids here are server-push commands, separate from the reply command ids
            // handled in callback(ResponseParam).
            switch (param.getCid()) {
                case 4:
                    // 全同步
                    handleFullSync(param.getParam());
                    break;
                case 6:
                    // 邀请消息
                    handleFriendInvite(param);
                    break;
                case 8:
                    // 部分同步
                    handlePartSync(param.getParam());
                    break;
                case 9:
                    // 状态推送
                    handlePushStatus(param.getParam());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 处理全同步
     *
     * @param data
     */
    private void handleFullSync(String data) {

        // Handles a full friend-list snapshot. It replaces the stored ids, saves the new
        // timestamp, then fetches base info in chunks of 20. Empty data does nothing.
        if (!TextUtils.isEmpty(data)) {
            List<String> userIds = new ArrayList<>();
            // The parser fills userIds and returns the new sync timestamp. UserTable.syncId is
            // then called with true, which is the full-sync mode, while the single add in
            // handleReplyInviteRsp passes false.
            String timestamp = FullSyncParser.parseUserIds(data, userIds);

            // 存储最新好友ID
            UserTable.getInstance().syncId(userIds, true);
            // 更新时间戳
            if (!TextUtils.isEmpty(timestamp)) {
                // The timestamp is written to the config table and to JBusiService, so the next
                // queryFriends call sends it as the sync point.
                ConfigTable.getInstance().updateTimestamp(timestamp);
                JBusiService.getInstance().storeFriendTimestamp(timestamp);
            }

            // 承上启下：如果没有成员增加，就不用再进行基本资料的请求；否则每20个发个批量查询请求
            if (userIds.isEmpty()) {
                // With no friends to fetch there is no batch reply to trigger a notification, so
                // key-1 listeners are told directly, with null data.
                List<JBusiNotifier> list = getNotifierList(1);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).notify(null, 99, 1);
                    }
                }
                return;
            }
            // 进行批量查询基本资料
            int batchTimes = ((userIds.size() - 1) / 20) + 1;
            // 一次批量查询即可
            if (batchTimes == 1) {
                // Batch count is ((n - 1) / 20) + 1: 1 to 20 ids give 1, 21 to 40 give 2, and 45
                // gives 3. A single batch is sent marked as the end.
                getUserInfoByBatch(userIds, true);
                return;
            } else if (batchTimes > 1) {
                // Starts a new chunk at each index divisible by 20 and sends the previous one with
                // end false. For 45 ids, ids 0-19 go out at i=20 and ids 20-39 go out at i=40.
                List<String> ids = null;
                for (int i = 0; i < userIds.size(); i++) {
                    if (i % 20 == 0) {
                        if (ids != null) {
                            getUserInfoByBatch(ids, false);
                        }
                        ids = new ArrayList<>();
                    }
                    ids.add(userIds.get(i));
                }
                // 最后剩下的不足20条
                if (ids.size() > 0) {
                    // Whatever is left is sent last with end true, e.g. ids 40-44 for 45 ids, or a
                    // full 20 when n is a multiple of 20. Only this batch's reply notifies key 1.
                    getUserInfoByBatch(ids, true);
                }
            }
        }
    }

    /**
     * 部分同步
     *
     * @param data
     */
    private void handlePartSync(String data) {

        // Partial sync lists added and removed friend ids since the last timestamp.
        List<String> idsAdd = new ArrayList<>();
        List<String> idsDel = new ArrayList<>();
        String timestamp = PartSyncParser.parseUserIds(data, idsAdd, idsDel);
        // 更新时间戳
        if (!TextUtils.isEmpty(timestamp)) {
            // Nothing is applied unless the parser returned a timestamp. Without one, the friend
            // table, the invite table and the notifiers are all left unchanged.
            ConfigTable.getInstance().updateTimestamp(timestamp);
            JBusiService.getInstance().storeFriendTimestamp(timestamp);
            // 更新本地好友表
            UserTable.getInstance().partSync(idsAdd, idsDel);
            // 更新本地通知数据表(成功添加好友)
            FriendInviteTable.getInstance().updateInviteStatus(idsAdd);

            // 承上启下：如果没有成员增加，就不用再进行基本资料的请求
            if (idsAdd.isEmpty()) {
                // No additions means no batch fetch will follow, so key-3 listeners are notified
                // here. Otherwise only the added ids are fetched, as one batch marked as the end.
                List<JBusiNotifier> list = getNotifierList(3);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).notify(null, 99, 3);
                    }
                }
            } else {
                // 查询基本资料
                getUserInfoByBatch(idsAdd, true);
            }
        }
    }

    /**
     * 处理推送的好友状态
     *
     * @param data
     */
    private void handlePushStatus(String data) {

        // Applies an online/offline push to the in-memory onlines list of user id strings. The
        // list is not persisted, so it starts empty for each instance.
        List<String> ons = new ArrayList<>();
        List<String> offs = new ArrayList<>();
        StatusParser.parseStatus(data, ons, offs);
        int i;
        // Each id is added only if missing, so the list holds no duplicates and a single remove
        // clears an id.
        for (i = 0; i < ons.size(); i++) {
            if (!onlines.contains(ons.get(i))) {
                onlines.add(ons.get(i));
            }
        }

        for (i = 0; i < offs.size(); i++) {
            // Removal goes through List.remove(Object) because the ids are Strings. Ids not in the
            // list are ignored.
            onlines.remove(offs.get(i));
        }

        // Key-4 listeners are notified with null data and must query isUserOnline themselves.
        List<JBusiNotifier> list = getNotifierList(4);
        if (list != null) {
            for (i = 0; i < list.size(); i++) {
                list.get(i).notify(null, 99, 4);
            }
        }
    }

    /**
     * 查询用户是否在线
     *
     * @param userId
     * @return
     */
    public boolean isUserOnline(int userId) {

        // Converts the int to its decimal String to match the pushed ids, e.g. 1024 is looked up
        // as "1024".
        return onlines.contains(String.valueOf(userId));
    }

    /**
     * 处理好友邀请
     *
     * @param param
     */
    private void handleFriendInvite(RspParam param) {

        // Handles an incoming friend invite. A null parse result is ignored.
        String data = param.getParam();
        FriendInvite invite = FriendInviteParser.parseInvite(data);
        if (invite != null) {
            // 上次对该用户添加好友未处理，丢掉
            if (FriendInviteTable.getInstance().existNotProcRecord(invite.getUserId())) {
                // An invite from a user with an unprocessed record is dropped before insert,
                // before the ACK and before notifying.
                return;
            }
            // 检查是否已经是自己的好友
            if (UserTable.getInstance().existInUser(invite.getUserId())) {
                // Invites from existing friends are dropped the same way.
                return;
            }
            // 插入数据库
            FriendInviteTable.getInstance().insertInvite(invite.getUserId(), invite.getUserName());

            // 回ACK
            ackFriendInviteMessage(param);

            // Key-2 listeners receive the parsed FriendInvite after it has been stored and
            // acknowledged.
            List<JBusiNotifier> list = getNotifierList(2);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).notify(invite, 99, 2);
                }
            }
        }
    }

    private void ackFriendInviteMessage(RspParam param) {

        // Builds the ACK by echoing the push's mid, cid and seq with reqType 0 and no body, and
        // passes a null callback because no reply is expected.
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        rparam.setReqType(0);
        rparam.setParam(null);
        rparam.setLen(0);
        JBusiService.getInstance().asyncRequest(rparam, null);
    }

    /**
     * 处理查询好友回应
     * 解析同步XML，更新UserTable和通知相应观察者
     *
     * @param param 服务端的回应数据
     */
    private void handleQueryFriend(RspParam param) {

        // Reply to queryFriends. A success with an empty body means nothing changed, so key-1
        // listeners are notified directly. Error replies are ignored.
        if (param.getErrcode() == 0) {
            if (TextUtils.isEmpty(param.getParam())) {
                List<JBusiNotifier> list = getNotifierList(1);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).notify(null, 99, 1);
                    }
                }
                return;
            }

            // FullSyncParser.isFullSync decides which handler gets the XML. Both paths save the
            // returned timestamp.
            if (FullSyncParser.isFullSync(param.getParam())) {
                // 解析全同步XML
                handleFullSync(param.getParam());
            } else {
                // 解析部分同步XML
                handlePartSync(param.getParam());
            }
        }
    }

    /**
     * 处理批量推送
     *
     * @param param
     */
    private void handleBatchPush(RspParam param) {

        // Reads the end flag stored by getUserInfoByBatch. It is unboxed from Boolean, so it
        // relies on an entry existing for this seq.
        boolean end = (Boolean) getParam(param.getSeq());
        if (param.getErrcode() == 0 && !TextUtils.isEmpty(param.getParam())) {
            // 解析用户集合
            List<UserEntity> users = new ArrayList<>();
            BatchPushParser.parseBatchUsers(param.getParam(), users);
            // 更新拼音
            for (int i = 0; i < users.size(); i++) {
                UserEntity entity = users.get(i);
                // Pinyin is derived from each user's name before the save so that sort or search
                // by pinyin works for the new rows.
                entity.setPinyin(PinyinUtil.cn2py(entity.getUserName()));
            }
            // 更新数据库
            UserTable.getInstance().syncBaseInfo(users);
            // 结束则通知新的联系人
            if (end) {
                // Only the final batch notifies key 1, and the list it passes holds only that
                // batch's users. The other batches update the table silently.
                List<JBusiNotifier> list = getNotifierList(1);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).notify(users, 99, 1);
                    }
                }
            }
        }
    }

    @Override
    public void callback(ResponseParam rspParam) {

        // Reply entry point for every request above, routed only by cid. Each handler finds its
        // caller and context through the seq carried in the reply.
        RspParam param = new RspParam(rspParam);

        // Command ids match those set in the request methods, e.g. 1 add, 2 delete, 19 friend
        // query, 10 batch base info.
        switch (param.getCid()) {
            case 1:
                // 添加好友
                handleAddFriendRsp(param);
                break;
            case 2:
                // 删除好友
                handleDelFriendRsp(param);
                break;
            case 5:
                // 搜索好友
                handleSearchFriendRsp(param);
                break;
            case 7:
                // 回复好友邀请
                handleReplyInviteRsp(param);
                break;
            case 21:
                // 发送添加好友审批
                handleAddFriendPassResponse(param);
                break;
            case 11:
                // 查询基本资料
                handleQueryBaseRsp(param);
                break;
            case 12:
                // 查询扩展资料
                handleQueryExtraRsp(param);
                break;
            case 14:
                // 修改扩展资料
                handleModifyExtraRsp(param);
                break;
            case 15:
                // 修改密码
                handleModifyPwdRsp(param);
                break;
            case 17:
                // 绑定手机
                handleBindPhoneRsp(param);
                break;
            case 16:
                // 获取头像存储信息
                handleGetHeadParam(param);
                break;
            case 13:
                // 获取验证码
                handleGetCode(param);
                break;
            case 18:
                // 修改昵称
                handleModifyNickRsp(param);
                break;
            case 19:
                // 查询好友
                handleQueryFriend(param);
                break;
            case 10:
                // 好友批量推送
                handleBatchPush(param);
                break;
            default:
                break;
        }
    }

    /**
     * 处理添加好友应答
     *
     * @param param
     */
    private void handleAddFriendRsp(RspParam param) {

        // Reports success with null data. Any non-zero error code is mapped to the
        // add_friend_error resource id.
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                callback.callback(null, 99, 1, null);
            } else {
                callback.callback(null, 99, 1,
                        String.valueOf(R.string.add_friend_error));
            }
        }
    }

    /**
     * 处理删除好友应答
     *
     * @param param
     */
    private void handleDelFriendRsp(RspParam param) {

        // The deleted user's id comes from the params store because the reply carries only a
        // timestamp.
        JBusiCallback callback = getCallback(param.getSeq());
        String user = (String) getParam(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {

                //删除会话
                ServiceManager.getInstance().getIImService().delChatById(user, 1);

                // The chat with that user is removed before the caller is told of success. The
                // local friend row and timestamp are updated afterward.
                callback.callback(user, 99, 2, null);
                // 解析时间戳
                String timestamp = TimestampParser.parseTimestamp(param.getParam());
                // 更新本地用户表
                if (!TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(user)) {
                    // The local row is deleted only when the reply holds a timestamp and the
                    // stored id is non-empty. parseInt expects the decimal id saved by delFriend.
                    UserTable.getInstance().deleteUser(Integer.parseInt(user));
                    ConfigTable.getInstance().updateTimestamp(timestamp);
                    JBusiService.getInstance().storeFriendTimestamp(timestamp);
                }
            } else {
                callback.callback(null, 99, 2,
                        String.valueOf(R.string.del_friend_error));
            }
        }
    }

    /**
     * 处理搜索好友应答
     *
     * @param param
     */
    private void handleSearchFriendRsp(RspParam param) {

        // Parses the matching users into a new list. An empty result is still a success with an
        // empty list.
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                // 解析搜索用户的XML
                List<UserEntity> users = new ArrayList<>();
                SearchUserParser.parseBatchUsers(param.getParam(), users);
                callback.callback(users, 99, 5, null);
            } else {
                callback.callback(null, 99, 5,
                        String.valueOf(R.string.search_friend_error));
            }
        }
    }

    /**
     * 处理回复好友邀请应答
     *
     * @param param
     */
    private void handleReplyInviteRsp(RspParam param) {

        // The inviter id comes from params, saved by replyFriendInvite.
        JBusiCallback callback = getCallback(param.getSeq());
        // 回复好友ID为接口参数，应答中没有
        String user = (String) getParam(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                // 解析回复好友邀请的XML
                String timestamp = TimestampParser.parseTimestamp(param.getParam());
                // Local updates need a timestamp in the reply. Without one, the caller still gets
                // success, but the invite table, friend table and timestamp stay unchanged.
                if (!TextUtils.isEmpty(timestamp)) {
                    // 更新本地通知数据表
                    FriendInviteTable.getInstance().updateInviteStatus(Integer.parseInt(user), 1);
                    // 更新时间戳
                    ConfigTable.getInstance().updateTimestamp(timestamp);
                    JBusiService.getInstance().storeFriendTimestamp(timestamp);
                    // 更新本地用户表
                    List<String> ids = new ArrayList<>();
                    ids.add(user);
                    // Adds the single new friend id without the full-sync mode, then fetches its
                    // base info as one final batch so key-1 listeners are notified.
                    UserTable.getInstance().syncId(ids, false);
                    // 查询基本资料
                    getUserInfoByBatch(ids, true);
                }
                // Passes the inviter id String as the callback data.
                callback.callback(user, 99, 7, null);
            } else {
                callback.callback(null, 99, 7,
                        String.valueOf(R.string.reply_friend_invite_error));
            }
        }
    }

    /**
     * 处理查询基本资料
     *
     * @param param
     */
    private void handleQueryBaseRsp(RspParam param) {

        // Reply to getBaseMaterial, sent either by a caller or by the internal lookups.
        JBusiCallback callback = getCallback(param.getSeq());
        // Reads the "1"/"0" flag stored at request time. Any other value, including a missing
        // entry, counts as not self.
        boolean self = "1".equals((String) getParam(param.getSeq()));

        if (param.getErrcode() == 0) {
            // 解析基本资料的XML
            UserEntity user = BaseQueryParser.parseUser(param.getParam());
            if (user != null) {
                // Self data goes to the config table, and the cached self info is released so the
                // next read loads the new name, head flag and phone.
                if (self) {
                    // 更新用户配置表
                    ConfigTable.getInstance().updateUserInfo(user.getUserName(), user.getHeadFlag(), user.getCellPhone());
                    // 强制下次直接读取数据库
                    ServiceManager.getInstance().getIAuthService().releaseUserInfo();
                } else {
                    // Pinyin is set only for other users, since the self branch saves nothing that
                    // needs it.
                    user.setPinyin(PinyinUtil.cn2py(user.getUserName()));
                    // 更新用户信息表
                    if (UserTable.getInstance().existInUser(user.getUserId())) {
                        UserTable.getInstance().updateBaseInfo(user);
                    } else {
                        // Non-friends are saved to the temporary table, which lets the nick and
                        // phone fallbacks find them next time.
                        TmpUserTable.getInstance().updateBaseInfo(user);
                    }
                    // 同步用户标题
                    ChatboxTable.getInstance().updateChatTitle(user.getUserName(),
                            String.valueOf(user.getUserId()), 1);
                    // 通知观察者
                    List<JBusiNotifier> list = getNotifierList(5);
                    // Chat titles are synced to the new name first, then key-5 listeners receive
                    // the updated UserEntity.
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).notify(user, 99, 5);
                        }
                    }
                }

                // The caller, if any, receives the parsed user for both self and other users.
                if (callback != null) {
                    callback.callback(user, 99, 11, null);
                }
            } else {
                if (callback != null) {
                    callback.callback(null, 99, 11,
                            String.valueOf(R.string.query_base_info_error));
                }
            }
        } else {
            if (callback != null) {
                callback.callback(null, 99, 11,
                        String.valueOf(R.string.query_base_info_error));
            }
        }
    }

    /**
     * 处理查询扩展资料
     *
     * @param param
     */
    private void handleQueryExtraRsp(RspParam param) {

        // Logs the raw reply XML before any error check.
        LogUtil.print("handleQueryExtraRsp", param.getParam(), false);

        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                // 解析扩展资料的XML
                UserEntity user = ExtraQueryParser.parseUser(param.getParam());
                if (user != null) {
                    // 更新本地用户信息表
                    if (UserTable.getInstance().existInUser(user.getUserId())) {
                        // Friends get their detail row updated. The current user's data goes to
                        // the config table. Any other user's data is passed to the callback but
                        // not saved.
                        UserTable.getInstance().updateDetailInfo(user);
                    } else if (user.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                        // 更新用户配置表
                        ConfigTable.getInstance().updateExtraInfo(user.getBirthday(),
                                user.getSexFlag(), user.getSignature());
                        // 强制下次直接读取数据库
                        ServiceManager.getInstance().getIAuthService().releaseUserInfo();
                    }
                    // The parsed user is returned whether or not it was saved locally.
                    callback.callback(user, 99, 12, null);
                } else {
                    callback.callback(null, 99, 12,
                            String.valueOf(R.string.query_extra_info_error));
                }
            } else {
                callback.callback(null, 99, 12,
                        String.valueOf(R.string.query_extra_info_error));
            }
        }
    }

    /**
     * 处理修改扩展资料应答
     *
     * @param param
     */
    private void handleModifyExtraRsp(RspParam param) {

        // Content is the birthday stored by modifyBirthday. The sex and signature requests store
        // nothing under seq. It is passed back on success and on error alike.
        JBusiCallback callback = getCallback(param.getSeq());
        Object content = getParam(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                callback.callback(content, 99, 14, null);
            } else {
                callback.callback(content, 99, 14,
                        String.valueOf(R.string.modify_extra_info_error));
            }
        }
    }

    /**
     * 解析修改密码应答
     *
     * @param param
     */
    private void handleModifyPwdRsp(RspParam param) {

        // Reads the plain new password kept by modifyPassword.
        JBusiCallback callback = getCallback(param.getSeq());
        String newpassword = (String) getParam(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                // The new password is written to ConfigTable and to JBusiService only after the
                // server accepts it, so a rejected change leaves the stored credentials as they
                // were.
                ConfigTable.getInstance().updatePassword(newpassword);
                // 更新密码
                JBusiService.getInstance().modifyPassword(newpassword);
                // 修改成功
                callback.callback(null, 99, 15, null);
            } else {
                callback.callback(null, 99, 15,
                        String.valueOf(R.string.modify_password_error));
            }
        }
    }

    /**
     * 处理绑定手机应答
     *
     * @param param
     */
    private void handleBindPhoneRsp(RspParam param) {

        // Reports only success or bind_phone_error. No local phone field is updated here.
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                callback.callback(null, 99, 17, null);
            } else {
                callback.callback(null, 99, 17,
                        String.valueOf(R.string.bind_phone_error));
            }
        }
    }

    /**
     * 处理修改昵称应答
     *
     * @param param
     */
    private void handleModifyNickRsp(RspParam param) {

        // Reports only success or modify_nickname_error. Callers needing the new name can refresh
        // it through getBaseMaterial.
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                callback.callback(null, 99, 18, null);
            } else {
                callback.callback(null, 99, 18,
                        String.valueOf(R.string.modify_nickname_error));
            }
        }
    }

    /**
     * 处理获取验证码
     *
     * @param param
     */
    private void handleGetCode(RspParam param) {

        // Reports under cmd id 11, the same id getValidateCode uses for its immediate send errors.
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                callback.callback(null, 99, 11, null);
            } else {
                callback.callback(null, 99, 11,
                        String.valueOf(R.string.get_validate_code_error));
            }
        }
    }

    /**
     * 处理获取头像参数，用于上传头像
     *
     * @param param
     */
    private void handleGetHeadParam(RspParam param) {

        // Reply to getHeadFileParam. The parsed FileParam is the data needed to upload a head
        // image.
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            // Success requires both a zero error code and a parsed FileParam. Otherwise the
            // message is the resource id from getErrorMsgRes for the error code, and for a parse
            // failure that code is 0.
            FileParam fparam = MessageParser.parseFileParam(param.getParam());
            if(param.getErrcode() == 0){
                if (fparam != null) {
                    callback.callback(fparam, 99, 16, null);
                } else {
                    callback.callback(null, 99, 16,
                            String.valueOf(getErrorMsgRes(param.getErrcode())));
                }
            }else{
                callback.callback(null, 99, 16,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }
}
