/*
 * Reads a profile-change push into a PushInfoEntity, taking the type from y, the user id from i
 * and the nickname from n. Type and id are parsed as integers, and the entity is returned only if
 * i was parsed. A missing y is not treated as an error, and this method never sets the type then.
 * Any error returns null after logging.
 */
package com.dravivan.basePro.service.xml;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.PushInfoEntity;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析资料变更推送(模块100 指令1)：y为类型(1昵称变更，2头像变更)，i为用户ID，n为新昵称(类型2时为空)。
 * <pre>
 * &lt;r&gt;&lt;y&gt;类型&lt;/y&gt;&lt;i&gt;用户ID&lt;/i&gt;&lt;n&gt;&lt;![CDATA[昵称]]&gt;&lt;/n&gt;&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;y&gt;1&lt;/y&gt;&lt;i&gt;10002&lt;/i&gt;&lt;n&gt;&lt;![CDATA[Li]]&gt;&lt;/n&gt;&lt;/r&gt;
 */
public class PushInfoParser {

    private static final String TAG = PushInfoParser.class.getSimpleName();

    /**
     * Returns null for an empty body, a body without "i" or broken XML.
     */
    public static PushInfoEntity parseUser(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        PushInfoEntity info = new PushInfoEntity();
        boolean hasId = false;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("y".equals(name)) {
                        // Example: "<y>1</y>" sets type 1, while a non-numeric y throws and fails
                        // the whole parse even if i is valid.
                        info.setType(Integer.parseInt(parser.nextText().trim()));
                    } else if ("i".equals(name)) {
                        info.setUserId(Integer.parseInt(parser.nextText().trim()));
                        // Set only after parseInt succeeds.
                        hasId = true;
                    } else if ("n".equals(name)) {
                        // Taken as is: an empty CDATA, as sent with type 2, yields an empty
                        // string.
                        info.setNickname(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            LogUtil.printError(TAG, "parseUser", e);
            return null;
        }
        // Elements other than y, i and n are ignored.
        return hasId ? info : null;
    }
}
