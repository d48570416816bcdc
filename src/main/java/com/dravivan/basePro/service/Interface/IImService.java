package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.MessageSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM功能服务接口
 */
public interface IImService extends JTcpNotifier, INotifyHanlder {

    /**
     * Log tag for implementations, taken from the interface name.
     */
    String TAG = IImService.class.getSimpleName();

    /**
     * 0x0061 = 97.
     */
    int SERVICE_ID = 0x0061;
    /**
     * 0x100 = 256 and 0x200 = 512, both above the file-transfer ids 0x15 and 0x17.
     */
    int NOTIFY_MESSAGE = 0x100;
    int NOTIFY_ID_OFFLINE_MSG = 0x200;
    /**
     * 0x0500 = 1280 and 0x0600 = 1536.
     */
    int FUNC_ID_SEND = 0x0500;
    int FUNC_ID_SEND_CALLBACK = 0x0600;
    //文件传输
    int NOTIFY_ID_FILE_UDRESULT = 0x15;//接收文件上传或下载完成通知
    /**
     * 0x17 = 23, two above the result notice 0x15.
     */
    int NOTIFY_ID_FILE_UDPROGRESS = 0x17;//接收文件上传或下载进度

    //GIF表情
    String GIF_KEY = "gif_fox_";
    /**
     * Interface fields are implicitly public static final. These two are each a single mutable
     * collection shared by every implementation and caller. HashMap and ArrayList are not
     * synchronized, so concurrent writers need outside locking.
     */
    Map<String, String> mGifList = new HashMap<String, String>();
    List<String> mGifFileList = new ArrayList<String>();
    /**
     * Broadcast action; the EXTRA_ keys below name its extras.
     */
    String ACTION_INSTANTMESSAGE = "com.dravivan.basePro.service.ACTION_MESSAGE";//广播
    String EXTRA_INSTANTMESSAGE = "EXTRA_INSTANTMESSAGE";//广播
    String EXTRA_PRODUCTID = "EXTRA_PRODUCTID";//广播

    /**
     * The matches are added to the caller's result list, not returned.
     */
    void queryMessageByChatId(String chatid, List<IMessageInterface> result, int refresh,
                              int type);

    /**
     * Same as above, narrowed by time and a start message id.
     */
    void queryMessageByChatId(String chatid, List<IMessageInterface> result,
                              int time, String startId, int refresh, int type);

    /**
     * The matches are added to the caller's result list.
     */
    void queryMessageByCondition(String filterCondition,
                                 List<MessageSearchResult> result, int type);

    /**
     * The picture file ids of the chat are added to the caller's result list.
     */
    void queryPicturesByChatId(String chatId, List<String> result, int type);

    /**
     * The chat boxes are added to the caller's result list.
     */
    void queryChatbox(List<ChatBox> result, int type);

    /**
     * 清空数据库中的处理记录
     */
    void delMessages();

    /**
     * 发送消息
     */
    void postIm();

    /**
     * 根据id删除消息
     *
     * @param chatId
     * @param type
     */
    void delMessageByChatId(String chatId, int type);

    /**
     * 将所有该聊天的消息标识为已读
     *
     * @param chatId
     * @param type
     */
    void setMessageReadByChatId(String chatId, int type);

    /**
     * 是否是
     * 置顶聊天
     */
    boolean isChatTop(String chatId, int type);

    /**
     * 是否是免打扰
     */
    boolean isNobother(String chatId, int type);

    /**
     * 删除会话并清空会话消息
     *
     * @param messageId
     * @param type
     */
    void delChatById(String messageId, int type);

    /**
     * Takes a single message; funcId is passed separately in notifyMessage.
     */
    void handleMessage(IMessageInterface msg);

    void notifyMessage(IMessageInterface msg, int funcId);

    /**
     * Count over all chats.
     */
    int queryUnreadmessageCount();

    /**
     * The type is a String here, but an int in the other chat calls.
     */
    void updateTopTimestamp(String id, String type);

    void downloadFile(IMessageInterface msg);

    /**
     * Looks up by session id, not by chat id.
     */
    boolean isDownloading(String sessionId);

    /**
     * @param chatId
     * @return String
     */
    String getChatBuffer(String chatId);

    /**
     * @param chatId
     * @param date
     * @return void
     */
    void saveChatBuffer(String chatId, String date);

    /**
     * The flag comes first here, unlike isNobother, which takes the chat id first.
     */
    void updateNobother(boolean nobother, String chatId, int type);

    /**
     * The id is the receiver; type selects the chat kind as elsewhere.
     */
    void sendMediaMessage(FileParam messageParam, String id,
                          int type, final JBusiCallback callback);

    /**
     * There is no receiver parameter, unlike the other send calls.
     */
    void sendLocationMessage(String location, String url, int locationType,
                             JBusiCallback callback);

    /**
     * @param content
     * @param receiverId
     * @param type
     * @param callback
     * @return void
     */
    void sendWordMessage(final String content, final String receiverId,
                                         final int type, final JBusiCallback callback);

    /**
     *
     * @param messageInfo
     * @param callback
     * @return void
     */
    void reSendMessage(IMessageInterface messageInfo,
                                       JBusiCallback callback);
    /**
     * 消息发送的实现
     * @param messageInfo
     * @param callback
     * @param resend true 禁用内部重新发送
     * @return void
     */
    void sendWordMessageImpl(IMessageInterface messageInfo,
                             JBusiCallback callback, boolean resend);

    /**
     * The name is a key into mGifList.
     */
    void sendGifMessage(String giftName, String receiverId,
                        int type, final JBusiCallback callback);


}
