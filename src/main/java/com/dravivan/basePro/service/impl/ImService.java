/*
 * Sends and receives instant messages over the TCP business channel, where every request and push
 * uses module id 97, and keeps the local message store in step. Text, location and gif messages go
 * through sendWordMessageImpl: the message is stored with status 10, sent as XML, and marked 1 or
 * 2 when callback routes the response to handleInstanceMsgRsp or handleGMsgRsp. Media messages
 * take three steps: a file-id request with cid 9, then handleGetFileId renames the local file and
 * uploads it through FHttpUtil, then the upload callback sends the real media message with
 * sendMediaMessageImpl. Incoming pushes enter through notify. Real-time cids are stored,
 * acknowledged and announced at once, while the other cids are queued in cacheMsgs and flushed by
 * the poster runnable every two seconds, under the lock on this instance.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.R;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.fhttp.FileProgress;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IImService;
import com.dravivan.basePro.service.Interface.IMessageExternHandle;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.database.MessageTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.simple.ChatBuffer;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.MessageSearchResult;
import com.dravivan.basePro.service.xml.msg.MessageParser;
import com.dravivan.basePro.util.HandlerUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays both sides of the exchange: notify receives server pushes, callback(ResponseParam)
 * receives responses to requests sent with this as the callback, and the FHttp interfaces receive
 * transfer progress and completion.
 */
class ImService extends BaseService implements JTcpNotifier, IRequestCallback,
        FHttpProgressor, FHttpCallback, IImService {

    /**
     * Used as the key for the message notifier list and OR'd into the incoming cid before
     * notifying, so cid 5 is delivered as 0x105.
     */
    public static final int NOTIFY_MESSAGE = 0X100;
    /**
     * Passed as the cid when a batch of queued incoming messages has been flushed; only the first
     * message of the batch goes with it.
     */
    public static final int NOTIFY_ID_OFFLINE_MSG = 0X200;
    protected static final int SYSTEM_USER_ID = 1001 * 96 + 100;

    /**
     * Incoming messages whose cid fails isMsgNotify; add, drain and clear all happen while holding
     * the lock on this service.
     */
    private List<IMessageInterface> cacheMsgs = new ArrayList<IMessageInterface>();

    /**
     * Each handle is called in list order for every stored sent message, every single received
     * message and every flushed batch.
     */
    private List<IMessageExternHandle> mMssageExternHandles = new ArrayList<IMessageExternHandle>();
    MessageTable mMessageTable;

    /**
     * Each gif name is registered under the key "gif_fox_" plus the name, for example "ku" becomes
     * "gif_fox_ku". sendGifMessage sends content with the same prefix, and handleIncomingMessage
     * retypes any text whose whole content equals a key.
     */
    protected ImService() {
        mMessageTable = new MessageTable();

        mGifFileList.add("han");
        mGifFileList.add("huo");
        mGifFileList.add("jkx");
        mGifFileList.add("ku");
        mGifFileList.add("la");
        mGifFileList.add("pao");
        mGifFileList.add("shan");
        mGifFileList.add("shuai");
        mGifFileList.add("shui");
        mGifFileList.add("wen");
        mGifFileList.add("wu");
        mGifFileList.add("zhi");

        for (String gif : mGifFileList) {
            mGifList.put("gif_fox_" + gif, "");
        }

        mMssageExternHandles.add(new ChatBoxMessageExternHandle());
    }

    @Override
    public void delMessageByChatId(String toChatId, int chatType) {
        mMessageTable.delMessageByChatId(toChatId, chatType);
    }
    
    @Override
    public void queryMessageByChatId(String chatId,
            List<IMessageInterface> rt, int pageNum, int chatType) {

        mMessageTable.queryMessageByChatId(chatId, rt, pageNum, chatType);
    }

    /**
     * Pages relative to a timestamp in the given direction; how direct is read is left to
     * MessageTable.
     */
    @Override
    public void queryMessageByChatId(String chatId,
            List<IMessageInterface> rt, int pageNum, String timestamp, int direct, int chatType) {

        mMessageTable.queryMessageByChatId(chatId, rt, pageNum, timestamp,
                direct, chatType);
    }

    @Override
    public void queryPicturesByChatId(String chatId,
            List<String> rt, int chatType) {

        mMessageTable.queryPicturesByChatId(chatId, rt, chatType);
    }

    @Override
    public void setMessageReadByChatId(String chatId, int chatType) {
        mMessageTable.setMessageReadByChatId(chatId, chatType);
    }

    @Override
    public void queryMessageByCondition(String condition,
            List<MessageSearchResult> messages, int chatType) {

        mMessageTable.queryMessageByCondition(condition, messages, chatType);
    }

    @Override
    public void delMessages() {
        mMessageTable.delMessage();
    }

    @Override
    public int queryUnreadmessageCount() {
        return mMessageTable.queryUnreadmessageCount();
    }

    /**
     * sendMessage
     */
    @Override
    public void sendWordMessage(String content, String toChatId, int chatType,
            JBusiCallback callback) {

        // Each chunk gets its own timestamp, one higher than the one before, so the chunks stay
        // distinct and keep their order.
        long currentTimes = DateUtil.currentTime();

        // Ceiling division into chunks of up to 300 chars: 650 chars gives 649/300+1 = 3 chunks.
        // Empty content gives -1/300+1 = 1, because Java division truncates toward zero, so one
        // empty message is still sent.
        int count = (content.length() - 1)
                / 300 + 1;
        for (int i = 0; i < count; i++) {

            currentTimes++;

            int slen = 300;
            if (i == count - 1) {
                // The last chunk takes the remainder; with 650 chars and i = 2 that is 650 - 600 =
                // 50.
                slen = content.length()
                        - i * 300;
            }

            String sc = content.substring(i
                    * 300, i
                    * 300 + slen);

            // Message type 0 is plain text; the sender is the logged-in user.
            ImMessage msg = new ImMessage(ServiceManager.getInstance().getIAuthService().getSelfId(),
                    toChatId, 0, sc, currentTimes);
            msg.setChatType(chatType);
            sendWordMessageImpl(msg, callback, false);
        }
    }

    @Override
    public void sendWordMessageImpl(IMessageInterface msg,
            JBusiCallback callback, boolean reSend) {

        // Picks the request cid from chat type and message type: group (2) location gives 23 and
        // other group text gives 5; a location in any other chat gives 22 and other text gives 1.
        // callback and handleIncomingMessage switch on the same numbers.
        int sMsgCid = 0;

        if (2 == msg.getChatType()) {
            if (msg.getMsgtype() == 5) {
                sMsgCid = 23;
            } else {
                sMsgCid = 5;
            }
        } else {
            if (msg.getMsgtype() == 5) {
                sMsgCid = 22;
            } else {
                sMsgCid = 1;
            }
        }

        ReqParam param = getReqParam(sMsgCid);
        param.setParam(createSendXml(msg));

        // Status 10 is set before storing, so a new message is stored as in flight.
        msg.setStatus(10);
        // A resend skips the insert because the row already exists from the first attempt.
        if (!reSend) {
            onSendMessage(msg); // 先存储DB，然后更新界面
        }

        // A return value above 1 is treated as accepted throughout this class; that value is also
        // the key under which the message is kept for the response.
        int ret = JBusiService.getInstance().asyncRequest(param, this);

        if (!reSend) {
            // New sends hand status and bookkeeping to onReqSendMsg with the function id 0x500 |
            // cid, so a group text gives 0x505.
            onReqSendMsg(msg, ret, 97, callback,
                    0x500 | sMsgCid);
        } else {
            // For a resend, an accepted request gets status 4 and is kept for handleInstanceMsgRsp
            // or handleGMsgRsp to find. A refused one gets status 2, and listeners are told
            // through the status notifier.
            if (ret > 1) {
                msg.setStatus(4);
                params.put(ret, msg);
            } else {
                msg.setStatus(2);
            }

            notifyInstantMessageStatus(msg);
        }

        // Persists whatever status the two branches above left on the message.
        mMessageTable.setMessageStatusbyMsgId(msg.getMessageId(),
                msg.getStatus());
    }

    @Override
    public void sendLocationMessage(String content, String toChatId,
            int chatType, JBusiCallback callback) {
        long currentTimes = DateUtil.currentTime();
        // Location uses message type 5 and the text path, so its content travels as CDATA like
        // plain text.
        ImMessage msg = new ImMessage(ServiceManager.getInstance().getIAuthService().getSelfId(), toChatId,
                5, content, currentTimes);
        msg.setChatType(chatType);
        sendWordMessageImpl(msg, callback, false);
    }

    @Override
    public void sendGifMessage(String content, String toChatId, int chatType,
            JBusiCallback callback) {
        long currentTimes = DateUtil.currentTime();
        // Type 1001 marks a gif; the prefixed content must match a key built in the constructor
        // for the receiver to recognize it.
        ImMessage msg = new ImMessage(ServiceManager.getInstance().getIAuthService().getSelfId(), toChatId,
                1001, "gif_fox_" + content,
                currentTimes);
        msg.setChatType(chatType);
        sendWordMessageImpl(msg, callback, false);
    }

    @Override
    public void sendMediaMessage(FileParam initParam, String toChatId,
            int chatType, JBusiCallback callback) {

        String initPath = initParam.getLocalName();
        // The message content starts as the local file name up to its first dot, for example
        // "abc.jpg" gives "abc". The name must contain a dot, or substring(0, -1) throws.
        String initId = initPath.substring(0, initPath.indexOf("."));
        // The file type is mapped to a message type: 1 gives 2 (photo), 2 gives 1 (audio), 3 gives
        // 3 (video).
        ImMessage msg = new ImMessage(ServiceManager.getInstance().getIAuthService().getSelfId(), toChatId,
                convertFileTypeMessageType(initParam.getFileType()), initId,
                DateUtil.currentTime());
        msg.setChatType(chatType);

        // Photos carry the photo radio from ImageCache; audio and video carry a duration instead.
        if (initParam.getFileType() == 1) {
            String photoRadio = ImageCache.getInstance()
                    .getPhotoRadio(initParam.getLocalName());
            msg.setPhotoRadio(photoRadio);
        } else {
            msg.setDuration(initParam.getDuration());
        }

        // Status 12 is stored before the file-id request, so the row exists when handleGetFileId
        // updates it by message id.
        msg.setStatus(12);
        onSendMessage(msg);

        // get media File id
        int ret = getMediaFileId(initParam, msg, callback);

        // 1289 equals 0x500 | 9, the same scheme applied to the file-id request cid.
        if (ret > 1) {
            msg.setStatus(12);
            if (callback == null) {
                return;
            }
            callback.callback(msg, 97,
                    1289, null);
        } else {
            // A refused file-id request marks the message failed with status 2.
            msg.setStatus(2);
        }

        onReqSend(msg, ret, 97, callback,
                1289);

        mMessageTable.setMessageStatusbyMsgId(msg.getMessageId(),
                msg.getStatus());
    }

    /**
     * Requests a file id with cid 9 and a payload of an r node holding t = 1.
     */
    private int getMediaFileId(FileParam initParam, IMessageInterface msg,
            JBusiCallback callback) {

        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        data.append(XmlUtil.createNode("t",
                String.valueOf(1)));
        data.append(XmlUtil.createNodeSuf("r"));

        ReqParam param = getReqParam(9);
        param.setParam(data.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);

        // Only an accepted request stores the pair and callback under ret; handleGetFileId reads
        // both back by the response sequence. A refused request leaves nothing behind.
        if (ret > 1) {
            Pair<IMessageInterface, FileParam> p = Pair.create(msg, initParam);
            params.put(ret, p);
            callbacks.put(ret, callback);
        }

        return ret;
    }

    /**
     * Sent once the upload has finished, from handleInstantMessageFileUploadResult. The content is
     * the file id by then, because handleGetFileId replaced it.
     */
    public void sendMediaMessageImpl(IMessageInterface msg,
            JBusiCallback callback) {

        // The default cid 2 and empty payload remain when the chat type is neither 1 nor 2 or the
        // message type is not 1, 2 or 3.
        int sMsgCid = 2;

        String senddata = "";

        if (2 == msg.getChatType()) {

            // Group cids: audio 7, photo 6, video 8. They match the group cases in callback.
            switch (msg.getMsgtype()) {

                case 1:
                    sMsgCid = 7;
                    senddata = createAudioSendData(msg);
                    break;

                case 2:
                    sMsgCid = 6;
                    senddata = createPhotoSendData(msg);
                    break;

                case 3:
                    sMsgCid = 8;
                    // Video reuses the audio payload builder, which also carries the duration in
                    // the l field.
                    senddata = createAudioSendData(msg); // 文件参数
                    break;
            }

        } else if (1 == msg.getChatType()) {
            // Single-chat cids: audio 3, photo 2, video 4.
            switch (msg.getMsgtype()) {

                case 1:
                    sMsgCid = 3;
                    senddata = createAudioSendData(msg);
                    break;

                case 2:
                    sMsgCid = 2;
                    senddata = createPhotoSendData(msg);
                    break;

                case 3:
                    sMsgCid = 4;
                    senddata = createAudioSendData(msg); // 文件参数
                    break;
            }

        }

        ReqParam param = getReqParam(sMsgCid);
        param.setParam(senddata);

        int ret = JBusiService.getInstance().asyncRequest(param, this);

        // An accepted send gets status 4 and is kept under ret for the response handler; a refused
        // send gets status 2.
        if (ret > 1) {
            msg.setStatus(4);
            params.put(ret, msg);
            if (callback == null) {
                return;
            }
            callback.callback(msg, 97, sMsgCid
                    | 0x500, null);

        } else {
            msg.setStatus(2);
        }

        onReqSend(msg, ret, 97, callback, sMsgCid
                | 0x500);

        // Only the in-memory status is announced here; the stored row is updated when the response
        // arrives.
        notifyInstantMessageStatus(msg);
    }

    @Override
    public void reSendMessage(IMessageInterface msg, JBusiCallback callback) {

        // 文字消息直接发送
        switch (msg.getMsgtype()) {
            case 1:
            case 3:
            case 2:
                FileParam param = new FileParam();
                param.setFileType(convertMessageTypeFileType(msg.getMsgtype()));
                param.setDuration(msg.getDuration());

                // The local file name is rebuilt from the message content. After a file id was
                // assigned, that content is the file id, so the name matches the file renamed in
                // handleGetFileId.
                param.setLocalName(getFileNameByMessageType(msg.getMsgtype(),
                        msg.getMsgContent()));

                getMediaFileId(param, msg, callback);
                break;

            case 0:
            case 5:
            case 1001:
                sendWordMessageImpl(msg, callback, true);
                break;
        }
    }

    private void handleGetFileId(RspParam param) {

        JBusiCallback callback = getCallback(param.getSeq());

        // Reads back the pair stored by getMediaFileId under the same sequence.
        @SuppressWarnings("unchecked")
        Pair<IMessageInterface, FileParam> p = (Pair<IMessageInterface, FileParam>) getParam(param
                .getSeq());
        FileParam initParam = p.second;

        if (param.getErrcode() == 0) {
            FileParam fparam = MessageParser.parseFileParam(param.getParam());
            if (fparam != null) {

                // Copies the server-issued id and key into the caller's FileParam, which the
                // renaming and upload URL below depend on.
                initParam.setFileId(fparam.getFileId());
                initParam.setFileKey(fparam.getFileKey());

                // modify local file name to file id
                FileUtil.renameFile(initParam.getLocalName(),
                        initParam.getFileNameByFileId());

                // 更新发送消息的文件id;发送的消息文本内容为文件id
                p.first.setMsgContent(fparam.getFileId());
                // Status 13 marks the file id as assigned and the upload as started;
                // queryMessageByFileId can find the message once updateFileId has run.
                p.first.setStatus(13);
                mMessageTable.updateFileId(p.first.getMessageId(),
                        initParam.getFileId());

                String uploadUrl = FileUpDownUtil.getUploadUrl(
                        initParam.getFileId(), initParam.getFileType(),
                        ServiceManager.getInstance().getIAuthService().getSelfId(), initParam.getFileKey(),
                        1);

                String path = FileUtil.getFileByName(
                        initParam.getFileNameByFileId()).getAbsolutePath();

                // This service is both the progressor and the completion callback, so progress
                // goes to publicProgress and the result to callback(boolean, String, String).
                FHttpUtil.getInstance().upload(initParam.getFileId(), path,
                        uploadUrl, this, this);

                if (callback != null) {
                    // The function id is 0x600 | cid, which is 0x609 for the file-id response.
                    callback.callback(p.first, 97,
                            param.getCid()
                                    | 0x600,
                            null);
                }
                return;
            }
        }

        // Reached when the error code is not 0 or the payload does not parse; the message is
        // marked failed both in memory and in storage.
        p.first.setStatus(2);
        mMessageTable.setMessageStatusbyMsgId(p.first.getMessageId(), 2);
        if (callback != null) {
            callback.callback(
                    p.first,
                    97,
                    param.getCid() | 0x600,
                    String.valueOf(R.string.unknown_error));
        }
    }

    /**
     * post Im
     */
    @Override
    public void postIm() {
        // Sends cid -1 with no payload and no response callback.
        ReqParam param = getReqParam(-1);
        JBusiService.getInstance().asyncRequest(param, null);
    }

    /**
     * 接收聊天信息
     */
    @Override
    public void notify(RspParam param) {

        // Pushes for any other module are ignored.
        if (param.getMid() != 97) {
            return;
        }

        handleIncomingMessage(param);
    }

    private void handleIncomingMessage(RspParam param) {

        IMessageInterface notifyMsg = null;
        ImMessage message = null;
        int cid = param.getCid();

        // Cids come in pairs that share a parser: 1 to 8, 22 and 23 are handled at once, while 10
        // to 17, 24 and 25 are queued. A true second argument means a group message, and those
        // cases also set chat type 2. An unknown cid leaves message null, so it is neither stored
        // nor acknowledged.
        switch (cid) {

            case 1:
            case 10:
                message = MessageParser
                        .parseWordMessage(param.getParam(), false);
                // Text whose whole content equals a gif key becomes type 1001.
                if (mGifList.keySet().contains(message.getMsgContent())) {
                    message.setMsgType(1001);
                }
                break;

            case 2:
            case 11:
                message = MessageParser.parsePhotoMessage(param.getParam(),
                        false);
                break;
            case 3:
            case 12:
                message = MessageParser
                        .parseAudioMessage(param.getParam(), false);
                break;

            case 4:
            case 13:
                message = MessageParser
                        .parseVideoMessage(param.getParam(), false);
                break;
            case 5:
            case 14:
                message = MessageParser
                        .parseWordMessage(param.getParam(), true);
                if (mGifList.keySet().contains(message.getMsgContent())) {
                    message.setMsgType(1001);
                }
                message.setChatType(2);
                // Group text can also produce a mention notice, which is stored right after the
                // message itself.
                notifyMsg = createInstenceNotifyMsg(message);
                break;

            case 6:
            case 15:
                message = MessageParser.parsePhotoMessage(param.getParam(),
                        true);
                message.setChatType(2);
                break;

            case 7:
            case 16:
                message = MessageParser
                        .parseAudioMessage(param.getParam(), true);
                message.setChatType(2);
                break;

            case 8:
            case 17:
                message = MessageParser
                        .parseVideoMessage(param.getParam(), true);
                message.setChatType(2);
                break;

            case 22:
            case 24:
                message = MessageParser.parseLocationMessage(param.getParam(),
                        false);
                break;

            case 23:
            case 25:
                message = MessageParser.parseLocationMessage(param.getParam(),
                        true);
                message.setChatType(2);
                break;
        }

        if (message != null) {

            // Status 100 marks a received message.
            message.setStatus(100);

            // Real-time cids are stored, then acknowledged to the sender, then reported with cid |
            // NOTIFY_MESSAGE, so cid 5 becomes 0x105. Queued cids get no acknowledgement on this
            // path.
            if (isMsgNotify((byte) cid)) {
                handleMessage(message);

                ackMessage(param, message.getSenderId());

                if (notifyMsg != null) {
                    handleMessage(notifyMsg);
                }

                notifyMessage(message, cid | NOTIFY_MESSAGE);

            } else {
                // Same monitor as the poster and startBatchHanlder, so adding cannot interleave
                // with a drain.
                synchronized (this) {
                    cacheMsgs.add(message);
                }

                // 批量更新消息
                startBatchHanlder();
            }

        }
    }

    private IMessageInterface createInstenceNotifyMsg(
            IMessageInterface message) {

        // Triggers when the content contains "@all" or "@" followed by the logged-in user's name.
        // It returns null when neither is present or the sender is missing from UserTable.
        if (message.getMsgContent().contains("@all")
                || message
                        .getMsgContent()
                        .contains(
                                "@" + ServiceManager.getInstance().getIAuthService().getSelfName())) {

            if (!UserTable.getInstance().existInUser(message.getSenderId())) {
                return null;
            }

            GroupEntity group = GroupTable.getInstance().queryGroupEntry(
                    message.getChatId());

            String content = "";

            // With a named group the notice reads "group:content"; otherwise it is the bare
            // content.
            if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
                content = String.format(Locale.getDefault(), "%s:%s",
                        group.getGroupName(), message.getMsgContent());
            } else {
                content = String.format(Locale.getDefault(), "%s",
                        message.getMsgContent());
            }
            // The notice uses the sender as both sender and chat id, the current time, and type
            // 1000.
            ImMessage nmsg = new ImMessage(message.getSenderId(), String.valueOf(message
                    .getSenderId()), 0, content,
                    DateUtil.currentTime());
            nmsg.setMsgType(1000);
            return nmsg;
        }

        return null;
    }

    private void ackMessage(RspParam param, int fromId) {

        // Echoes the push's module, cid and sequence with request type 0 and a payload naming the
        // sender; no response callback is registered.
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        LogUtil.d(TAG, "ackSeq" + param.getSeq());
        rparam.setReqType(0);

        StringBuffer buffer = new StringBuffer(XmlUtil.createNodePre("r"));
        buffer.append(XmlUtil.createNode("f", String.valueOf(fromId)));
        buffer.append(XmlUtil.createNodeSuf("r"));
        rparam.setParam(buffer.toString());
        rparam.setLen(0);

        JBusiService.getInstance().asyncRequest(rparam, null);
    }

    @Override
    public void callback(ResponseParam rspParam) {
        RspParam param = new RspParam(rspParam);
        if (param.getMid() != 97) {
            return;
        }

        // 取得发送消息的status
        switch (param.getCid()) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 22:
                handleInstanceMsgRsp(param);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 23:
                handleGMsgRsp(param);
                break;

            case 9:
                handleGetFileId(param);
                break;
        }
    }

    private void handleInstanceMsgRsp(RspParam param) {

        JBusiCallback callback = getCallback(param.getSeq());
        // This is the message stored under the request's return value by onReqSendMsg,
        // sendMediaMessageImpl or a resend.
        IMessageInterface msg = (IMessageInterface) getParam(param.getSeq());

        updateMessageStatus(msg, param);
        onReqHandle(97, callback, param, param.getCid()
                | 0x600, msg);
    }

    private void handleGMsgRsp(RspParam param) {

        JBusiCallback callback = getCallback(param.getSeq());
        IMessageInterface p = (IMessageInterface) getParam(param.getSeq());

        // Error code 33 removes all local data for the group and tells the UI with id 98 and code
        // 4 before the status update.
        if (param.getErrcode() == 33) { // 清理群组数据
            // 发送通知，更新界面
            cleanGroupData(p.getChatId());
            notifyUI(98, p.getChatId(),
                    4);
        }

        updateMessageStatus(p, param);
        // The group path passes the message id to onReqHandle, while the single-chat path passes
        // the message itself.
        onReqHandle(97, callback, param, param.getCid()
                | 0x600, p.getMessageId());
    }

    private void updateMessageStatus(IMessageInterface msg, RspParam param) {
        // Error code 0 gives status 1; any other code gives 2. Both the object and the stored row
        // are updated.
        if (param.getErrcode() == 0) {
            msg.setStatus(1);
            mMessageTable.setMessageStatusbyMsgId(msg.getMessageId(),
                    1);
        } else {
            msg.setStatus(2);
            mMessageTable.setMessageStatusbyMsgId(msg.getMessageId(),
                    2);
        }
    }

    /**
     * Removes the group row, its chat box with chat type 2, and its messages.
     */
    private void cleanGroupData(String groupId) {

        // groupTable
        GroupTable.getInstance().delGroupById(groupId);
        // chatbox table
        ChatboxTable.getInstance().delChatboxById(groupId,
                2);
        // message table
        mMessageTable
                .delMessageByChatId(groupId, 2);
    }

    /**
     * True for exactly the real-time cids handled at once in handleIncomingMessage. All cids used
     * there fit in a byte, so the cast keeps their values.
     */
    public boolean isMsgNotify(byte cid) {
        return cid == 1
                || cid == 2
                || cid == 3
                || cid == 4
                || cid == 22
                || cid == 5
                || cid == 6
                || cid == 7
                || cid == 8
                || cid == 23;
    }

    // down load

    @Override
    public void publicProgress(String fileId, int progress) {
        // Called for both uploads and downloads, since the same progressor is passed to both.
        notifyFileUploadProgress(fileId, progress);
    }

    @Override
    public void downloadFile(IMessageInterface msg) {

        // The file id lives in the message content. The file is saved under the id-based name, the
        // same one used for uploads.
        String url = FileUpDownUtil.getDownloadUrl(msg.getMsgContent(),
                convertMessageTypeFileType(msg.getMsgtype()), "",
                1);

        String str = getFileNameByMessageType(msg.getMsgtype(),
                msg.getMsgContent());
        String path = FileUtil.getFileByName(str).getAbsolutePath();

        FHttpUtil.getInstance().download(msg.getMsgContent(), path, url, this,
                this, false);
    }

    @Override
    public boolean isDownloading(String fileid) {
        return FHttpUtil.getInstance().isDownloading(fileid);
    }

    @Override
    public void callback(boolean upload, String fileId, String errorDesc) {
        // The message is found by file id, so transfers of files that have no stored message are
        // dropped.
        IMessageInterface message = mMessageTable
                .queryMessageByFileId(fileId);

        if (message != null) {
            if (upload) {
                if (message != null) {
                    handleInstantMessageFileUploadResult(message, errorDesc);
                }
            } else {
                if (message != null) {
                    // When errorDesc equals the not-exist resource id, status 3 is stored for the
                    // message; otherwise status 102 is set in memory and announced.
                    if (String.valueOf(R.string.download_file_not_exist)
                            .equals(errorDesc)) {
                        // 后台文件不存在
                        mMessageTable.setMessageStatusbyMsgId(message.getMessageId(),
                                3);
                    } else {
                        // 文件下载失败
                        message.setStatus(102);
                        notifyInstantMessageStatus(message);
                    }

                } else {
                    if (String.valueOf(R.string.download_file_not_exist)
                            .equals(errorDesc)) {
                        // 后台文件不存在
                        message.setStatus(3);
                        notifyInstantMessageStatus(message);
                    } else {
                        // 文件下载失败
                        message.setStatus(102);
                        notifyInstantMessageStatus(message);
                    }
                }
            }
        }
    }

    private void handleInstantMessageFileUploadResult(IMessageInterface message,
            String errorMsg) {
        // An empty or null errorMsg means success: status 17 is stored, progress -1 is published,
        // and then the media message itself is sent.
        if (TextUtils.isEmpty(errorMsg)) {
            mMessageTable.setMessageStatusbyMsgId(message.getMessageId(),
                    17);
            notifyFileUploadProgress(message.getMsgContent(),
                    -1);

            // send message
            sendMediaMessageImpl(message, null);
        } else { // 上传失败
            // The error text must be a decimal integer, because Integer.parseInt throws on
            // anything else.
            LogUtil.d(TAG,
                    "errorMsg ="
                            + Integer.toHexString(Integer.parseInt(errorMsg)));
            mMessageTable.setMessageStatusbyMsgId(message.getMessageId(),
                    2);
        }
    }

    private void notifyFileUploadProgress(String fileId, int progress) {
        FileProgress fp = new FileProgress();
        fp.setFileId(fileId);
        fp.setProgress(progress);
        // Progress goes out to the UI under module 97 with code 23; a value of -1 is sent when an
        // upload has finished.
        notifyUI(97, fp,
                23);
    }

    // 缓存回话内容
    @Override
    public void saveChatBuffer(String chatTo, String content) {
        // Stores the draft text for a chat target; database errors are logged and swallowed.
        DbUtils db = DatabaseManager.getInstance().getDbUtil();
        try {
            ChatBuffer chatBuffer = new ChatBuffer();
            chatBuffer.setContent(content);
            chatBuffer.setChatto(chatTo);
            db.saveOrUpdate(chatBuffer);
        } catch (DbException e) {
            LogUtil.d(TAG, "saveChatBuffer", e);
        }
    }

    @Override
    public String getChatBuffer(String chatTo) {

        DbUtils db = DatabaseManager.getInstance().getDbUtil();

        try {

            // Takes the first row whose chatto column matches. Returns "" when nothing is found or
            // the query fails.
            ChatBuffer chatBuffer = db.findFirst(Selector.from(
                    ChatBuffer.class).where("chatto", "=", chatTo));

            if (chatBuffer != null) {
                return chatBuffer.getContent();
            }

        } catch (DbException e) {
            LogUtil.e(TAG, "getChatBuffer", e);
        }

        return "";
    }

    // 工具
    public static int convertMessageTypeFileType(int msgType) {
        // Message type to file type: 1 gives 2, 3 gives 3, 2 gives 1, and any other type gives 7.
        switch (msgType) {
            case 1:
                return 2;

            case 3:
                return 3;

            case 2:
                return 1;
        }

        return 7;

    }

    public static int convertFileTypeMessageType(int fileType) {
        // The reverse of convertMessageTypeFileType for the three media types; any other file type
        // gives 0, plain text.
        switch (fileType) {
            case 1:
                return 2;

            case 3:
                return 3;

            case 2:
                return 1;
        }
        return 0;
    }

    public static String getFileNameByMessageType(int msgType, String fileId) {

        String fileName = null;
        // Returns null for any non-media message type.
        switch (msgType) {
            case 1:
                fileName = FileUtil.getAudioName(fileId);
                break;

            case 3:
                fileName = FileUtil.getVideoName(fileId);
                break;

            case 2:
                fileName = FileUtil.getPhotoName(fileId);
                break;
        }
        return fileName;
    }

    @Override
    public boolean isChatTop(String chatId, int chatType) {
        return ChatboxTable.getInstance().isTop(chatId, chatType);
    }

    @Override
    public boolean isNobother(String chatId, int chatType) {
        return ChatboxTable.getInstance().isNobother(chatId, chatType);
    }

    @Override
    public void updateNobother(boolean b, String chatId, int chatType) {
        ChatboxTable.getInstance().updateNobother(b, chatId, chatType);
    }

    @Override
    public void updateTopTimestamp(String timestamp, String chatId) {
        ChatboxTable.getInstance().updateTopTimestamp(timestamp, chatId);
    }

    @Override
    public void delChatById(String chatId, int chatType) {
        // Messages are deleted before the chat box, so the chat's content goes together with its
        // entry.
        mMessageTable.delMessageByChatId(chatId, chatType);
        ChatboxTable.getInstance().delChatboxById(chatId, chatType);
    }

    @Override
    public void queryChatbox(List<ChatBox> chatboxs, int status) {
        ChatboxTable.getInstance().queryChatbox(chatboxs, status);
    }

    private String createSendXml(IMessageInterface msg) {

        // Payload: f is the sender, then g with the group id for chat type 2 or s with the target
        // otherwise, then m holding the content as CDATA with t set to the timestamp.
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));

        data.append(XmlUtil.createNode("f", String.valueOf(msg.getSenderId())));

        if (2 == msg.getChatType()) {
            data.append(XmlUtil.createNode("g", String.valueOf(msg.getChatId())));
        } else {
            data.append(XmlUtil.createNode("s", String.valueOf(msg.getChatId())));
        }

        data.append(XmlUtil.createCDATAComplexNode("m", msg.getMsgContent(),
                "t", String.valueOf(msg.getTimestamp())));

        data.append(XmlUtil.createNodeSuf("r"));

        return data.toString();
    }

    private ReqParam getReqParam(int cid) {

        ReqParam param = new ReqParam();
        // Every request from this service uses module 97, request type -1 and length 0; only the
        // cid varies.
        param.setMid(97);
        param.setCid(cid);
        param.setReqType(-1);
        param.setLen(0);

        return param;
    }

    private String createPhotoSendData(IMessageInterface msg) {
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));

        data.append(XmlUtil.createNode("f", String.valueOf(msg.getSenderId())));

        if (2 == msg.getChatType()) {
            data.append(XmlUtil.createNode("g", String.valueOf(msg.getChatId())));
        } else {
            // s:message target
            data.append(XmlUtil.createNode("s", String.valueOf(msg.getChatId())));
        }

        // The photo m node is empty except for t (timestamp), i (file id) and b (photo radio).
        data.append(XmlUtil.createTComplexNode("m", "", "t",
                String.valueOf(msg.getTimestamp()), "i", msg.getMsgContent(),
                "b", msg.getPhotoRadio()));

        data.append(XmlUtil.createNodeSuf("r"));

        return data.toString();
    }

    private String createAudioSendData(IMessageInterface msg) {
        // 发送体
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));

        data.append(XmlUtil.createNode("f", String.valueOf(msg.getSenderId()))); // from

        if (2 == msg.getChatType()) {
            data.append(XmlUtil.createNode("g", String.valueOf(msg.getChatId())));
        } else {
            data.append(XmlUtil.createNode("s", String.valueOf(msg.getChatId())));
        }

        // m: message

        data.append(XmlUtil.createCDATATComplexNode("m", "", "t",
                String.valueOf(msg.getTimestamp()), "i", msg.getMsgContent(),
                "l", String.valueOf(msg.getDuration())));

        data.append(XmlUtil.createNodeSuf("r"));

        return data.toString();
    }

    private void sendMessageBroadcast(IMessageInterface message) {

        Context context = JBusiService.getInstance().getContext();

        // Without a context nothing is broadcast; the intent carries the product id and the
        // message.
        if (context != null) {
            Intent intent = new Intent("com.dravivan.basePro.service.ACTION_MESSAGE");
            intent.putExtra("EXTRA_PRODUCTID", Resource.PRODUCT_ID);
            intent.putExtra("EXTRA_INSTANTMESSAGE", message);

            context.sendBroadcast(intent);
        }
    }

    /**
     * batched is true while the poster is scheduled. batchTime counts consecutive runs that found
     * nothing.
     */
    private boolean batched = false;
    private int batchTime = 0;
    /**
     * Runs every two seconds on the main handler. After 10 empty runs in a row, about 20 idle
     * seconds, it stops rescheduling and clears batched so the next queued message restarts it.
     * Only the drain and rescheduling hold the lock; storage, handles and notification run outside
     * it.
     */
    private Runnable poster = new Runnable() {

        @Override
        public void run() {
            List<IMessageInterface> imsgs = new ArrayList<IMessageInterface>();
            synchronized (ImService.this) {
                imsgs.addAll(cacheMsgs);
                cacheMsgs.clear();

                if (imsgs.isEmpty()) {
                    batchTime++;
                } else {
                    batchTime = 0;
                }

                if (batchTime < 10) {
                    HandlerUtil.getMainHandler().postDelayed(poster, 2 * 1000);
                } else {
                    batched = false;
                    batchTime = 0;
                }
            }

            // 将批量消息存入数据库
            mMessageTable.insertMessages(imsgs);
            // external handle
            externaHandleMessages(imsgs);

            if (!imsgs.isEmpty()) {
                // One notification is sent per non-empty batch, carrying only its first message.
                notifyMessage(imsgs.get(0), NOTIFY_ID_OFFLINE_MSG);
            }

        }
    };

    /**
     * Synchronized on the same monitor as the poster, so checking batched here and clearing it
     * there cannot race into two schedules or none.
     */
    private synchronized void startBatchHanlder() {
        if (!batched) {
            batched = true;
            HandlerUtil.getMainHandler().postDelayed(poster, 2 * 1000);
        }
    }

    @Override
    public void handleMessage(IMessageInterface message) {
        // The message is stored before the handles see it.
        mMessageTable.insertMessage(message);
        externaHandleMessage(message);
    }

    private void onSendMessage(IMessageInterface message) {
        mMessageTable.insertMessage(message);
        externaHandleSendMessage(message);
    }

    private void externaHandleMessage(IMessageInterface message) {

        for (int i = 0; i < mMssageExternHandles.size(); i++) {
            mMssageExternHandles.get(i).onReceiveMessage(message);
        }
    }

    private void externaHandleSendMessage(IMessageInterface message) {
        for (int i = 0; i < mMssageExternHandles.size(); i++) {
            mMssageExternHandles.get(i).onSendMessage(message);
        }
    }

    private void externaHandleMessages(List<IMessageInterface> msgs) {

        for (int i = 0; i < mMssageExternHandles.size(); i++) {
            mMssageExternHandles.get(i).onReceiveMessages(msgs);
        }
    }

    private void notifyInstantMessageStatus(IMessageInterface message) {

        // Status changes go to notifiers registered under 21 and are sent with code 21.
        List<JBusiNotifier> notiferList = getNotifierList(21);
        if (notiferList != null) {
            for (int i = 0; i < notiferList.size(); i++) {

                notiferList.get(i).notify(message, 97,
                        21);
            }
        }
    }

    @Override
    public void notifyMessage(IMessageInterface message, int cid) {

        // The incoming cid is passed through unchanged, and the broadcast goes out even when no
        // notifiers are registered.
        List<JBusiNotifier> notiferList = getNotifierList(NOTIFY_MESSAGE);

        if (notiferList != null) {
            for (int i = 0; i < notiferList.size(); i++) {

                notiferList.get(i).notify(message, 97, cid);
            }
        }

        sendMessageBroadcast(message);
    }

    private void onReqSendMsg(IMessageInterface msg, int ret, int serviceId,
            JBusiCallback callback, int funcIdCcCommDetail) {

        // An accepted request gets status 4 and is kept under ret for the response handler, and
        // the callback hears of the send at once. A refused request gets status 2.
        if (ret > 1) {
            msg.setStatus(4);
            params.put(ret, msg);
            if (callback == null) {
                return;
            }
            callback.callback(msg, 97, funcIdCcCommDetail,
                    null);

        } else {
            msg.setStatus(2);
        }

        onReqSend(msg, ret, serviceId, callback, funcIdCcCommDetail);
    }
}
