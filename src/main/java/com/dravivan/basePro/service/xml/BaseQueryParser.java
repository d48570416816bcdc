package com.dravivan.basePro.service.xml;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析查询基本资料(99/11)的应答：用户ID、昵称、是否有头像(0/1)、手机号。
 * <pre>
 * &lt;r&gt;&lt;i&gt;用户ID&lt;/i&gt;&lt;n&gt;&lt;![CDATA[昵称]]&gt;&lt;/n&gt;&lt;h&gt;头像标志&lt;/h&gt;&lt;m&gt;&lt;![CDATA[手机号]]&gt;&lt;/m&gt;&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;i&gt;10002&lt;/i&gt;&lt;n&gt;&lt;![CDATA[Li]]&gt;&lt;/n&gt;&lt;h&gt;0&lt;/h&gt;&lt;m&gt;&lt;![CDATA[13800000002]]&gt;&lt;/m&gt;&lt;/r&gt;
 * 批量查询(BatchPushParser)与搜索(SearchUserParser)的每个u节点含同样的子节点。
 */
public class BaseQueryParser {

    private static final String TAG = BaseQueryParser.class.getSimpleName();

    /**
     * Returns null for an empty body, a body without "i" or broken XML.
     */
    public static UserEntity parseUser(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        UserEntity user = new UserEntity();
        boolean hasId = false;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    hasId |= "i".equals(parser.getName());
                    readBaseNode(parser, user);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            LogUtil.printError(TAG, "parseUser", e);
            return null;
        }
        return hasId ? user : null;
    }

    /**
     * Reads the node the parser stands on into user when it is one of i, n, h, m. Returns false
     * for any other node and leaves the parser where it was.
     */
    static boolean readBaseNode(XmlPullParser parser, UserEntity user)
            throws XmlPullParserException, IOException {
        String name = parser.getName();
        if ("i".equals(name)) {
            user.setUserId(Integer.parseInt(parser.nextText().trim()));
        } else if ("n".equals(name)) {
            user.setUserName(parser.nextText());
        } else if ("h".equals(name)) {
            user.setHeadFlag(Integer.parseInt(parser.nextText().trim()));
        } else if ("m".equals(name)) {
            user.setCellPhone(parser.nextText());
        } else {
            return false;
        }
        return true;
    }
}
