/*
 * Implements group operations by sending XML requests through the JBusiService singleton and
 * applying the replies and server pushes to local tables. Each public request method builds an r
 * payload and sends it with mid 98 and an operation cid. When the returned sequence is valid, the
 * method stores the caller's callback and any context object in the inherited callbacks and params
 * maps under that sequence. Replies arrive in callback(ResponseParam), which dispatches on cid to
 * a handler; the handler fetches the callback and context back by sequence, updates GroupTable,
 * GroupMemberTable, ChatboxTable or the chat service, and reports through JBusiCallback. Pushes
 * arrive in notify(RspParam): invitations trigger a member query, and membership changes edit
 * member rows, post system messages and fan out to registered notifiers.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.DravivanApplication;
import com.dravivan.basePro.R;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IGroupService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.GroupMemberTable;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.GroupStatus;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.xml.group.CreateGroupParser;
import com.dravivan.basePro.service.xml.group.GroupInviteParser;
import com.dravivan.basePro.service.xml.group.GroupMemberParser;
import com.dravivan.basePro.service.xml.group.GroupStatusParser;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 组相关业务
 * @see #handleTickMemberRsp #handleQueryMyGroups
 * @see #handleInviteMemberRsp #handleCloseGroupRsp #handleQueryMembers #handleExitGroupRsp
 * @see #handleCreateGroupRsp  #handleMemberChange #handleInvitePush
 */
class GroupService extends BaseService implements IGroupService, IRequestCallback {

    /**
     * 创建工作群
     */
    @Override
    public void createGroup(int userId, String userName, String groupName, List<Integer> members, JBusiCallback callback) {

        // The payload is an r node that holds g, built with createCDATANode for the name, and then
        // one u node per member id in list order. An empty list sends only the name, and a null
        // list throws before any request is made.
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        data.append(XmlUtil.createCDATANode("g", groupName));
        for (int i = 0; i < members.size(); i++){
            data.append(XmlUtil.createNode("u", String.valueOf(members.get(i))));
        }
        data.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        // callback() and notify() ignore any mid other than 98, and cid 1 selects
        // handleCreateGroupRsp in callback(). ReqType -1 and len 0 are the same on every request
        // in this class.
        param.setMid(98);
        param.setCid(1);
        param.setReqType(-1);

        param.setParam(data.toString());
        param.setLen(0);
        // Passing this makes callback(ResponseParam) the receiver of the reply. The returned int
        // is used as the sequence key, and -1 and -2 are treated as send failures.
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // Nothing is stored for the sequence when callback is null, and handleCreateGroupRsp does
        // its work only when it gets a callback back for that sequence.
        if(callback != null){
            if(ret == -1){
                // Errors are reported as the resource id of a string turned into decimal text, not
                // as the resolved message. The 98 and 1 pair tells the receiver which operation
                // failed.
                callback.callback(null, 98, 1, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 98, 1, String.valueOf(R.string.normal_error_init));
            }else {
                callbacks.put(ret, callback);
                // The reply does not repeat name and sponsor, so the GroupEntity kept under the
                // sequence carries them; handleCreateGroupRsp adds only the parsed group id to it.
                GroupEntity group = new GroupEntity();
                group.setGroupName(groupName);
                group.setSponsorId(userId);
                group.setSponsorName(userName);
                params.put(ret, group);
            }
        }
    }


    /**
     * 邀请进群
     */
    @Override
    public void inviteMembers(int userId, String groupId, String groupName, List<Integer> members, JBusiCallback callback) {

        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        // Unlike createGroup, the group id goes in as a plain g node, i carries the inviter id and
        // the name goes in n.
        data.append(XmlUtil.createNode("g", groupId));
        data.append(XmlUtil.createNode("i", String.valueOf(userId)));
        data.append(XmlUtil.createCDATANode("n", groupName));
        for (int i = 0; i < members.size(); i++){
            data.append(XmlUtil.createNode("u", String.valueOf(members.get(i))));
        }
        data.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(98);
        param.setCid(2);
        param.setReqType(-1);

        param.setParam(data.toString());
        param.setLen(0);
        // Only the callback is kept, because handleInviteMemberRsp touches no local table and
        // needs no context.
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(callback != null){
            if(ret == -1){
                callback.callback(null, 98, 2, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 98, 2, String.valueOf(R.string.normal_error_init));
            }else {
                callbacks.put(ret, callback);
            }
        }
    }


    /**
     * 退出群
     */
    @Override
    public void exitGroup(int userId, String groupId, JBusiCallback callback) {
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        data.append(XmlUtil.createNode("g", groupId));
        data.append(XmlUtil.createNode("i", String.valueOf(userId)));
        data.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(98);
        // The request cid is 4 but the callback reports operation code 3. handleExitGroupRsp uses
        // the same 3, so callers see one code for both a send failure and the reply.
        param.setCid(4);
        param.setReqType(-1);

        param.setParam(data.toString());
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(callback != null){
            if(ret == -1){
                callback.callback(null, 98, 3, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 98, 3, String.valueOf(R.string.normal_error_init));
            }else {
                callbacks.put(ret, callback);
                // The group id is stored so handleExitGroupRsp knows which local group and chat to
                // delete; the reply payload itself is not parsed.
                params.put(ret, groupId);
            }
        }
    }


    /**
     * 关闭群聊
     */
    @Override
    public void closeGroup(int userId, String groupId, JBusiCallback callback) {
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        data.append(XmlUtil.createNode("g", groupId));
        data.append(XmlUtil.createNode("i", String.valueOf(userId)));
        data.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(98);
        // Cid 5 goes on the wire while code 4 goes to the callback, and handleCloseGroupRsp
        // reports the same code 4.
        param.setCid(5);
        param.setReqType(-1);

        param.setParam(data.toString());
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(callback != null){
            if(ret == -1){
                callback.callback(null, 98, 4, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 98, 4, String.valueOf(R.string.normal_error_init));
            }else {
                callbacks.put(ret, callback);
                // handleCloseGroupRsp casts this context back to String and uses it as the group
                // to delete locally.
                params.put(ret, groupId);
            }
        }
    }


    /**
     * 获取群成员
     */
    @Override
    public void getGroupMembers(String groupId, JBusiCallback callback) {
        // The public form passes sourceType -1, which handleQueryMembers treats as a plain query:
        // it creates a chat box instead of posting a system message.
        getGroupMembers(groupId, callback, -1);
    }

    /**
     * Shared by the public query and the member-join push, which passes sourceType 1. The pair of
     * group id and sourceType is the context that handleQueryMembers unpacks to choose its
     * follow-up.
     */
    private void getGroupMembers(String groupId, JBusiCallback callback, int sourceType) {
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        data.append(XmlUtil.createNode("g", groupId));
        data.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(98);
        param.setCid(7);
        param.setReqType(-1);

        param.setParam(data.toString());
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // Callback registration and error reporting for this request go through onReqSend with
        // operation code 5, which is also the code handleQueryMembers reports.
        onReqSend(groupId, ret, 98, callback, 5);
        // Unlike the other senders, this method stores the context whether or not there is a
        // callback. The member-join path needs that because it passes null. Sequences of 1 or
        // below store nothing.
        if(ret > 1){
            Pair<String, Integer> p = Pair.create(groupId, sourceType);
            params.put(ret, p);
        }
    }


    /**
     * 查询群成员，user 记录邀请人
     */
    @Override
    public void queryGroupMembers(String groupId, UserEntity user) {
        // Sends the same cid 7 query as getGroupMembers but registers no callback. The UserEntity
        // context makes handleQueryMembers post a notice about the sponsor instead of creating an
        // empty chat box.
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        data.append(XmlUtil.createNode("g", groupId));
        data.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(98);
        param.setCid(7);
        param.setReqType(-1);

        param.setParam(data.toString());
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(ret > 1){
            // The group id is written into the caller's entity as its display id because
            // handleQueryMembers reads the group id from there when the context is a UserEntity.
            // user must not be null once the send succeeds.
            user.setDisplayId(groupId);
            params.put(ret, user);
        }
    }

    /**
     * 踢出群成员
     */
    @Override
    public void kickGroupMember(String groupId, int userId, int kickedId, JBusiCallback callback) {

        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        data.append(XmlUtil.createNode("g", groupId));
        data.append(XmlUtil.createNode("i", String.valueOf(userId)));
        data.append(XmlUtil.createNode("t", String.valueOf(kickedId)));
        data.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = new ReqParam();
        param.setMid(98);
        param.setCid(8);
        param.setReqType(-1);

        param.setParam(data.toString());
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(callback != null){
            if(ret == -1){
                callback.callback(null, 98, 6, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 98, 6, String.valueOf(R.string.normal_error_init));
            }else {
                callbacks.put(ret, callback);
                // The map keeps the group id under gid and the kicked id as text under kid.
                // handleTickMemberRsp parses kid back and deletes that member row only after the
                // server confirms.
                Map<String, String> p = new HashMap<String, String>();
                p.put("gid", groupId);
                p.put("kid", String.valueOf(kickedId));
                params.put(ret, p);
            }
        }
    }

    /**
     * 查询我的群
     */
    @Override
    public void getMyGroups(JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(98);
        param.setCid(9);
        param.setReqType(-1);

        param.setParam("");
        param.setLen(0);
        // Cid 9 asks for this user's groups with an empty parameter string, and the reply is
        // dispatched to handleQueryMyGroups.
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(callback != null){
            if(ret == -1){
                callback.callback(null, 98, 7, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 98, 7, String.valueOf(R.string.normal_error_init));
            }else {
                callbacks.put(ret, callback);
            }
        }
    }


    /**
     * 删除本地群
     */
    @Override
    public void delGroupById(String chatId) {
        // Only the group row is removed here. The chat and member rows stay, unlike the status-5
        // push and self-kick paths, which also call delChatById and clearMember.
        GroupTable.getInstance().delGroupById(chatId);
    }


    /**
     * Server pushes for mid 98 arrive here. Cid 6 carries a membership change and cid 3 an
     * invitation, and any other cid is ignored.
     */
    @Override
    public void notify(RspParam rspParam) {
        if(rspParam.getMid() != 98){
            return ;
        }

        switch (rspParam.getCid()){
            case 6:{
                handleMemberChange(rspParam.getParam());
            }break;

            case 3:{
                handleInvitePush(rspParam.getParam());
            }break;
        }
    }


    /**
     * 被邀请进群
     */
    private void handleInvitePush(String data) {
        // Only the group id and sponsor id of the parsed invitation are used afterwards, and a
        // null parse result drops the push without any query.
        GroupEntity group = GroupInviteParser.parseGroup(data);
        if(group != null){
            group.setTmp(true);
            // The sponsor id travels in a fresh UserEntity so that, once the member list arrives,
            // handleQueryMembers can post a notice about who sent the invitation.
            UserEntity userEntity = new UserEntity();
            userEntity.setUserId(group.getSponsorId());
            queryGroupMembers(group.getGroupId(), userEntity);
        }
    }

    /**
     * 群成员变化
     */
    private void handleMemberChange(String data) {
        // A null parse result skips everything, including the notifier fan-out at the end. Status
        // 5 removes the group row, its chat of type 2 and all its member rows, which is the same
        // cleanup as when this user is kicked.
        GroupStatus groupStatus = GroupStatusParser.parseGroup(data);
        if(groupStatus != null){
            if(groupStatus.getStatus() == 5){
                GroupTable.getInstance().delGroupById(groupStatus.getGroupId());
                ServiceManager.getInstance().getIImService().delChatById(groupStatus.getGroupId(), 2);
                GroupMemberTable.getInstance().clearMember(groupStatus.getGroupId());
            }
            // 群员加入
            else if(groupStatus.getStatus() == 1){
                // A join push does not carry the full list, so the list is fetched again with
                // sourceType 1 and no callback. handleQueryMembers then replaces the stored
                // members and posts a system message rather than creating a chat box.
                getGroupMembers(groupStatus.getGroupId(), null, 1);
            }
            // 群员退群
            else if(groupStatus.getStatus() == 2){
                // The member row is deleted whether or not the group is stored locally. The leave
                // notice is posted only when the group exists and the leaver is in UserTable.
                GroupMemberTable.getInstance().deleteMember(groupStatus.getUserId(), groupStatus.getGroupId());
                GroupEntity group = GroupTable.getInstance().queryGroupEntry(groupStatus.getGroupId());
                if(group != null){
                    if(UserTable.getInstance().existInUser(groupStatus.getUserId())){
                        String user = ServiceManager.getInstance().getIFriendService().getUserNick(groupStatus.getUserId());
                        // Member-change notices use sender id 96196, message type 6, chat type 2
                        // and read status 0, and are passed to the IM service's handleMessage.
                        IMessageInterface gMsg = new ImMessage(96196,
                                groupStatus.getGroupId(), 6,
                                String.format(Locale.getDefault(), DravivanApplication.getInstance().getString(R.string.user_exit_group), user),
                                DateUtil.currentTime());

                        gMsg.setReadStatus(0);
                        gMsg.setChatType(2);
                        ServiceManager.getInstance().getIImService().handleMessage(gMsg);
                    }
                }
            }
            // 群员邀请群员
            else if (groupStatus.getStatus() == 3){
                GroupEntity group = GroupTable.getInstance().queryGroupEntry(groupStatus.getGroupId());
                if(group != null){
                    // 在通讯录中的成员
                    String joinUsers = "";
                    // All joiners go into users and are inserted as members.
                    List<UserEntity> joinersInUserTable = new ArrayList<UserEntity>();
                    List<UserEntity> users = new ArrayList<UserEntity>();
                    // For joiners 11 and 12 whose nicks are A and B, joinUsers becomes "A,B",
                    // because a comma is added before each name once the string is non-empty.
                    // Every joiner's nick is included, not only those in UserTable.
                    for(int i=0; i<groupStatus.users().size(); i++){
                        UserEntity userEntity = new UserEntity();
                        userEntity.setUserId(groupStatus.users().get(i));
                        if(!TextUtils.isEmpty(joinUsers)){
                            joinUsers +=",";
                        }
                        joinUsers += ServiceManager.getInstance().getIFriendService().getUserNick(userEntity.getUserId());

                        if(UserTable.getInstance().existInUser(groupStatus.users().get(i))){
                            joinersInUserTable.add(userEntity);
                        }
                        users.add(userEntity);
                    }
                    // All joiners are inserted as member rows even when none of them is in
                    // UserTable, and this insert happens before the notice is built.
                    GroupMemberTable.getInstance().insertMembers(users, groupStatus.getGroupId());
                    if(!joinersInUserTable.isEmpty()){
                        // The notice is posted only when at least one joiner is in UserTable.
                        // The listener notification at the end still runs either way.
                        ImMessage gMsg = new ImMessage(96196,
                                groupStatus.getGroupId(), 6,
                                String.format(Locale.getDefault(), DravivanApplication.getInstance().getString(R.string.user_enter_group), joinUsers),
                                DateUtil.currentTime());

                        gMsg.setReadStatus(0);
                        gMsg.setChatType(2);
                        ServiceManager.getInstance().getIImService().handleMessage(gMsg);
                    }
                }
            }
            // 被踢出组
            else if (groupStatus.getStatus() == 4) {
                // 本人被踢出组
                if(groupStatus.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()){
                    // When the kicked user is this user, the group, its type-2 chat and every
                    // member row are dropped, and no notice is posted.
                    GroupTable.getInstance().delGroupById(groupStatus.getGroupId());

                    ServiceManager.getInstance().getIImService().delChatById(groupStatus.getGroupId(), 2);

                    GroupMemberTable.getInstance().clearMember(groupStatus.getGroupId());
                }
                // 其他群员被踢出组
                else{
                    // Another member's removal follows the leave case: the row is always deleted,
                    // and a kick notice naming them is posted only if the group is stored and they
                    // are in UserTable.
                    GroupMemberTable.getInstance().deleteMember(groupStatus.getUserId(), groupStatus.getGroupId());
                    GroupEntity group = GroupTable.getInstance().queryGroupEntry(groupStatus.getGroupId());
                    if(group != null){
                        if(UserTable.getInstance().existInUser(groupStatus.getUserId())){
                            String user = ServiceManager.getInstance().getIFriendService().getUserNick(groupStatus.getUserId());

                            ImMessage gMsg = new ImMessage(96196,
                                    groupStatus.getGroupId(), 6,
                                    String.format(Locale.getDefault(), DravivanApplication.getInstance().getString(R.string.user_kick_group), user),
                                    DateUtil.currentTime());

                            gMsg.setReadStatus(0);
                            gMsg.setChatType(2);
                            ServiceManager.getInstance().getIImService().handleMessage(gMsg);
                        }
                    }
                }
            }

            /**
             * 通知上层
             */
            List<JBusiNotifier> busiNotifierList = getNotifierList(2);
            // The fan-out runs for every parsed status, including 5 and any code that no branch
            // matches, so type-2 listeners are told even when nothing local changed.
            if(busiNotifierList != null){
                for(int i = 0; i<busiNotifierList.size(); i++){
                    busiNotifierList.get(i).notify(groupStatus, 98, 2);
                }
            }
        }
    }


    /**
     * Replies to this class's own requests land here. The cid matches the one set on the request,
     * and each handler looks up the callback and context stored under the reply's sequence.
     */
    @Override
    public void callback(ResponseParam rsp) {
        RspParam rspParam = new RspParam(rsp);
        if(rspParam.getMid()!=98){
            return;
        }

        switch (rspParam.getCid()){
            case 1:{
                handleCreateGroupRsp(rspParam);
            }break;

            case 2:{
                handleInviteMemberRsp(rspParam);
            }break;

            case 4:{
                handleExitGroupRsp(rspParam);
            }break;

            case 5:{
                handleCloseGroupRsp(rspParam);
            }break;

            case 7:{
                handleQueryMembers(rspParam);
            }break;

            case 8:{
                handleTickMemberRsp(rspParam);
            }break;

            case 9:{
                handleQueryMyGroups(rspParam);
            }break;
        }
    }

    private void handleQueryMyGroups(RspParam rspParam) {

    }

    private void handleTickMemberRsp(RspParam rspParam) {
        // If no context map was stored for this sequence, the handler returns without calling
        // back, so the caller hears nothing for that request.
        JBusiCallback cb = getCallback(rspParam.getSeq());
        Map<String, String> p = (Map<String, String>)getParam(rspParam.getSeq());
        if(p == null){
            return;
        }
        // kid was stored as String.valueOf(kickedId), so parseInt restores the original int. The
        // same id is sent back as text in both outcomes so the caller can tell which member the
        // result is about.
        int userId = Integer.parseInt(p.get("kid"));

        // The local member row is removed only on errcode 0; on failure GroupMemberTable is left
        // unchanged.
        if(rspParam.getErrcode() == 0){
            GroupMemberTable.getInstance().deleteMember(userId, p.get("gid"));
            if(cb != null){
                cb.callback(String.valueOf(userId), 98, 6, null);
            }
        }else{
            if(cb != null) {
                cb.callback(String.valueOf(userId),
                        98,
                        6,
                        String.valueOf(R.string.kick_member_error));
            }
        }

    }

    private void handleQueryMembers(RspParam rspParam) {
        JBusiCallback cb = getCallback(rspParam.getSeq());
        // The context shows which request asked. A UserEntity comes from an invitation push and
        // carries the group id and the sponsor id. A Pair comes from getGroupMembers and carries
        // the group id and sourceType: -1 for the public call, 1 for a member join.
        Object obj = getParam(rspParam.getSeq());
        String groupId;
        // The defaults 0 and -1 are the values the branch at the end tests for, so each kind of
        // context leaves the other kind's fields at these values.
        int iUserId = 0;
        int iType = -1;
        if(obj instanceof UserEntity){
            groupId = ((UserEntity) obj).getDisplayId();
            iUserId = ((UserEntity) obj).getUserId();
        }else{
            Pair<String, Integer> p = (Pair)obj;
            groupId = p.first;
            iType = p.second;
        }

        if(rspParam.getErrcode() == 0){
            List<UserEntity> userEntityList = new ArrayList<UserEntity>();
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setGroupId(groupId);
            // parseMember gets both the group entity, with only its id set so far, and the empty
            // list to fill from the reply payload.
            GroupMemberParser.parseMember(rspParam.getParam(), groupEntity, userEntityList);
            int i=0;
            int selfIndex = -1;
            // A name is resolved for every member except this user. This user's index is recorded
            // and removed only after the loop, so indices do not shift during iteration.
            for(; i<userEntityList.size(); i++){
                int iId = userEntityList.get(i).getUserId();
                if(iId == ServiceManager.getInstance().getIAuthService().getSelfId()){
                    selfIndex = i;
                    continue;
                }

                // Lookup order is the UserTable nick, then the TmpUserTable nick. If both are
                // empty and the friend service does not know the user, the id goes into
                // TmpUserTable, is used as the name (user 42 shows as "42") and getBaseMaterial is
                // requested. If the friend service does know the user, the name stays empty.
                String userName = UserTable.getInstance().queryUserNick(iId);
                if(TextUtils.isEmpty(userName)){
                    userName = TmpUserTable.getInstance().queryUserNick(iId);

                    if(TextUtils.isEmpty(userName)
                            &&!ServiceManager.getInstance().getIFriendService().userExist(iId)){
                        TmpUserTable.getInstance().insertUser(iId);
                        userName = String.valueOf(iId);
                        ServiceManager.getInstance().getIFriendService().getBaseMaterial(iId, null);
                    }
                }
                userEntityList.get(i).setUserName(userName);
            }
            if(-1 != selfIndex)
                userEntityList.remove(selfIndex);


            // The group row is written for every successful reply, before the chat box or the
            // notice is created.
            GroupTable.getInstance().insertGroup(groupEntity);
            String content = "";
            // A plain query, with no sponsor and a sourceType other than 1, only stores a chat box
            // with empty content and the group name as title. The invitation and member-join paths
            // post a system notice instead.
            if(iUserId <= 0 && 1 != iType){
                ChatBox chatBox = new ChatBox();
                chatBox.setChatContent(content);
                chatBox.setChatId(groupEntity.getGroupId());
                chatBox.setChatTitle(groupEntity.getGroupName());
                chatBox.setChatType(2);
                ChatboxTable.getInstance().insertChatbox(chatBox);
            }
            else {
                boolean bInUser = UserTable.getInstance().existInUser(iUserId);
                if(bInUser){
                    // When the sponsor is in UserTable, the notice is the sponsor's nick followed
                    // by the invite text; otherwise it is the welcome text formatted with the
                    // group name.
                    content = ServiceManager.getInstance().getIFriendService().getUserNick(iUserId) + DravivanApplication.getInstance().getString(R.string.user_invite_group);
                }else{
                    content = String.format(DravivanApplication.getInstance().getString(R.string.welcome_add_group), groupEntity.getGroupName());
                }
                ImMessage gMsg = new ImMessage(96196,
                        groupId, 6, content, DateUtil.currentTime() - 60 * 1000);

                gMsg.setReadStatus(0);
                gMsg.setChatType(2);
                ServiceManager.getInstance().getIImService().handleMessage(gMsg);
            }

            // Clearing before inserting makes the stored members exactly this reply's list without
            // this user; doing the two calls in reverse order would wipe the new rows.
            GroupMemberTable.getInstance().clearMember(groupId);
            GroupMemberTable.getInstance().insertMembers(userEntityList, groupId);
            // The callback receives the same list that was stored, with this user removed, and
            // type-3 notifiers then receive the group entity.
            if(cb != null){
                cb.callback(userEntityList, 98, 5, null);
            }
            List<JBusiNotifier> busiNotifierList = getNotifierList(3);
            if(busiNotifierList != null){
                for(int j = 0; j<busiNotifierList.size(); j++){
                    busiNotifierList.get(j).notify(groupEntity, 98, 3);
                }
            }
        }else{
            if(cb != null){
                cb.callback(null, 98, 5, String.valueOf(R.string.query_group_member_error));
            }
        }
    }

    /**
     * 关闭群聊
     */
    private void handleCloseGroupRsp(RspParam rspParam) {
        JBusiCallback cb = getCallback(rspParam.getSeq());
        // closeGroup stored the group id as a String under this sequence. Local deletion happens
        // only when a callback comes back with it, because closeGroup stored context only when it
        // had a callback.
        String groupId = (String)getParam(rspParam.getSeq());
        if(cb != null){
            if(rspParam.getErrcode() == 0){
                GroupTable.getInstance().delGroupById(groupId);
                ServiceManager.getInstance().getIImService().delChatById(groupId, 2);
                cb.callback(null, 98, 4, null);
            }else{
                String error = String.valueOf(R.string.close_group_error);
                // Errcode 33 also removes the local group and its chat, and reports the
                // group_not_exist string id. Any other error keeps local data and reports
                // close_group_error.
                if(rspParam.getErrcode() == 33){
                    GroupTable.getInstance().delGroupById(groupId);
                    ServiceManager.getInstance().getIImService().delChatById(groupId, 2);
                    error = String.valueOf(R.string.group_not_exist);
                }
                cb.callback(null, 98, 4,error);
            }
        }
    }

    private void handleInviteMemberRsp(RspParam rspParam) {
        JBusiCallback cb = getCallback(rspParam.getSeq());
        if(cb != null){
            if(rspParam.getErrcode() == 0){
                cb.callback(null, 98, 2, null);
            }else{
                cb.callback(null, 98, 2, String.valueOf(R.string.invite_group_member_error));
            }
        }
    }

    /**
     * 退出群
     */
    private void handleExitGroupRsp(RspParam rspParam) {
        JBusiCallback cb = getCallback(rspParam.getSeq());
        String groupId = (String)getParam(rspParam.getSeq());
        if(cb != null){
            // Like the close handler, success or errcode 33 drops the group row and its type-2
            // chat, while member rows are left in GroupMemberTable.
            if(rspParam.getErrcode() == 0){
                GroupTable.getInstance().delGroupById(groupId);
                ServiceManager.getInstance().getIImService().delChatById(groupId, 2);
                cb.callback(null, 98, 3, null);
            }else{
                String error = String.valueOf(R.string.close_group_error);
                if(rspParam.getErrcode() == 33){
                    GroupTable.getInstance().delGroupById(groupId);
                    ServiceManager.getInstance().getIImService().delChatById(groupId, 2);
                    error = String.valueOf(R.string.group_not_exist);
                }
                cb.callback(null, 98, 3, error);
            }
        }
    }

    private void handleCreateGroupRsp(RspParam rspParam) {
        JBusiCallback cb = getCallback(rspParam.getSeq());
        // The GroupEntity stored by createGroup supplies the name and sponsor, and only the group
        // id comes from the reply payload.
        GroupEntity group = (GroupEntity)getParam(rspParam.getSeq());
        if(cb != null){
            if(rspParam.getErrcode() == 0){
                String groupId = CreateGroupParser.parseGroupId(rspParam.getParam());
                group.setGroupId(groupId);
                // The group is marked tmp and stored with the last insertGroup argument set to
                // true. The caller is called back before the welcome message is posted.
                group.setTmp(true);
                String msgContent = String.format(DravivanApplication.getInstance().getString(R.string.welcome_add_group), group.getGroupName());
                GroupTable.getInstance().insertGroup(groupId, group.getGroupName(), group.getSponsorId(), group.getSponsorName(),true);
                cb.callback(group, 98, 1, null);

                int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
                // Unlike the member-change notices, this welcome message is sent under this user's
                // own id rather than 96196.
                ImMessage gMsg = new ImMessage(userId, groupId, 6,
                        msgContent, DateUtil.currentTime());
                gMsg.setReadStatus(0);
                gMsg.setChatType(2);
                ServiceManager.getInstance().getIImService().handleMessage(gMsg);
            }else{
                cb.callback(null, 98, 1, String.valueOf(R.string.create_group_error));
            }
        }
    }
}
