/*
 * Turns the XML body of a chat-message push into an ImMessage. Each public wrapper only fixes the
 * message type, and all of them share one pull-parser pass. That pass reads the sender, the group
 * id and the attributes and text of "m". After the loop, the group flag decides whether the chat
 * id is the group id or the sender id. File-id replies are handed to FileParam.parse unchanged.
 */
package com.dravivan.basePro.service.xml.msg;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.Interface.MessageType;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析聊天消息推送(模块97)。推送包体就是发送方的请求包体(ImService.createSendXml等)：
 * f为发送者，单聊带s(接收者)，群聊带g(群ID)；m的t属性为发送时间(毫秒)。
 * <pre>
 * 文字/位置(1、5、22、23及离线10、14、24、25)：
 *   &lt;r&gt;&lt;f&gt;发送者ID&lt;/f&gt;&lt;s&gt;接收者ID&lt;/s&gt;&lt;m t='时间'&gt;&lt;![CDATA[内容]]&gt;&lt;/m&gt;&lt;/r&gt;
 * 图片(2、6)：  &lt;m t='时间' i='文件ID' b='宽高比'&gt;&lt;/m&gt;
 * 语音/视频(3、4、7、8)：&lt;m t='时间' i='文件ID' l='时长'&gt;&lt;![CDATA[]]&gt;&lt;/m&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;f&gt;10001&lt;/f&gt;&lt;g&gt;5001&lt;/g&gt;&lt;m t='1700000000000'&gt;&lt;![CDATA[hi]]&gt;&lt;/m&gt;&lt;/r&gt;
 * 单聊消息的会话ID是发送者ID，群聊消息的会话ID是群ID。
 * <p>
 * 文件ID应答(97/9、99/16)沿用FileParam.parse的格式：
 * &lt;r&gt;&lt;s&gt;&lt;f&gt;文件ID&lt;/f&gt;&lt;k&gt;上传密钥&lt;/k&gt;&lt;/s&gt;&lt;/r&gt;
 */
public class MessageParser {

    private static final String TAG = MessageParser.class.getSimpleName();

    /**
     * Each wrapper differs only in the MessageType passed on; the group flag must match the push,
     * because it alone picks how the chat id is set.
     */
    public static ImMessage parseWordMessage(String content, boolean group) {
        return parseMessage(content, group, MessageType.TYPE_WORD);
    }

    public static ImMessage parsePhotoMessage(String content, boolean group) {
        return parseMessage(content, group, MessageType.TYPE_PICTURE);
    }

    public static ImMessage parseAudioMessage(String content, boolean group) {
        return parseMessage(content, group, MessageType.TYPE_AUDIO);
    }

    public static ImMessage parseVideoMessage(String content, boolean group) {
        return parseMessage(content, group, MessageType.TYPE_VIDEO);
    }

    public static ImMessage parseLocationMessage(String content, boolean group) {
        return parseMessage(content, group, MessageType.TYPE_LOCATION);
    }

    /**
     * Same format and result as FileParam.parse: null for an empty body or broken XML.
     */
    public static FileParam parseFileParam(String content) {
        return FileParam.parse(content);
    }

    /**
     * Text and location take the content from the text of "m"; photo, audio and video from its
     * "i" attribute (the file id). Returns null for an empty body, broken XML or a bad number.
     */
    private static ImMessage parseMessage(String content, boolean group, int msgType) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // The type is set before parsing because the "m" branch reads it to choose between the
        // element text and the file id.
        ImMessage message = new ImMessage();
        message.setMsgType(msgType);
        // Both ids are kept as strings outside the loop, because the chat id is assigned only
        // after the whole body has been read.
        String sender = null;
        String groupId = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("f".equals(name)) {
                        sender = parser.nextText().trim();
                        // A sender that is not a number throws NumberFormatException, so the whole
                        // message becomes null.
                        message.setSenderId(Integer.parseInt(sender));
                    } else if ("g".equals(name)) {
                        // The group id is read even for a one-to-one push, but it is used only
                        // when group is true.
                        groupId = parser.nextText().trim();
                    } else if ("m".equals(name)) {
                        // Attributes must be read while the parser is still on the START_TAG of
                        // "m"; nextText further down moves it past the tag.
                        String time = parser.getAttributeValue(null, "t");
                        if (!TextUtils.isEmpty(time)) {
                            message.setTimestamp(Long.parseLong(time));
                        }
                        String fileId = parser.getAttributeValue(null, "i");
                        // The ratio is stored as the raw attribute string, including an empty
                        // value; only a missing attribute skips it.
                        String radio = parser.getAttributeValue(null, "b");
                        if (radio != null) {
                            message.setPhotoRadio(radio);
                        }
                        String length = parser.getAttributeValue(null, "l");
                        if (!TextUtils.isEmpty(length)) {
                            message.setDuration(Integer.parseInt(length));
                        }
                        // nextText is called for every type so that the parser ends on the END_TAG
                        // of "m"; only text and location keep this text.
                        String text = parser.nextText();
                        if (msgType == MessageType.TYPE_WORD || msgType == MessageType.TYPE_LOCATION) {
                            message.setMsgContent(text);
                        } else {
                            // For photo, audio and video the content is the "i" attribute, which
                            // is null when that attribute is absent.
                            message.setMsgContent(fileId);
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            LogUtil.printError(TAG, "parseMessage", e);
            return null;
        }

        // Tracing the class example with group true gives senderId 10001, chatId "5001" and
        // chatType TYPE_S; with group false the chatId would be "10001". The chat type is set here
        // only for groups.
        if (group) {
            message.setChatId(groupId);
            message.setChatType(IMessageInterface.TYPE_S);
        } else {
            message.setChatId(sender);
        }
        return message;
    }
}
