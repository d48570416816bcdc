/*
 * Splits an incremental friend-list sync body into added ids, removed ids and a timestamp, reading
 * the a, d and t elements in one pass. The caller's two lists are filled in document order and the
 * timestamp is returned, so the lists and the return value together form the result. Ids stay
 * trimmed strings and are never parsed as numbers.
 */
package com.dravivan.basePro.service.xml;

import android.text.TextUtils;

import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析好友列表部分同步：增量推送(99/8)，以及查询好友(99/19)应答中根节点为p的一种。
 * a为自上个时间戳以来新增的好友，d为删除的好友。
 * <pre>
 * &lt;p&gt;&lt;t&gt;时间戳&lt;/t&gt;&lt;a&gt;新增好友ID&lt;/a&gt;...&lt;d&gt;删除好友ID&lt;/d&gt;...&lt;/p&gt;
 * </pre>
 * 例：&lt;p&gt;&lt;t&gt;1700000000124&lt;/t&gt;&lt;a&gt;10004&lt;/a&gt;&lt;d&gt;10002&lt;/d&gt;&lt;/p&gt;
 */
public class PartSyncParser {

    private static final String TAG = PartSyncParser.class.getSimpleName();

    /**
     * Appends added ids to idsAdd and removed ids to idsDel and returns the timestamp, or null
     * when there is none or the XML is broken.
     */
    public static String parseUserIds(String content, List<String> idsAdd, List<String> idsDel) {
        String timestamp = null;
        if (TextUtils.isEmpty(content)) {
            return timestamp;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("t".equals(name)) {
                        // If t appears more than once, the last one wins.
                        timestamp = parser.nextText().trim();
                    } else if ("a".equals(name)) {
                        // Example: the sample body puts 10004 in idsAdd and 10002 in idsDel.
                        idsAdd.add(parser.nextText().trim());
                    } else if ("d".equals(name)) {
                        // An id found under both a and d goes into both lists, and no
                        // deduplication is done.
                        idsDel.add(parser.nextText().trim());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.printError(TAG, "parseUserIds", e);
            // Ids appended before the error remain in both lists.
            return null;
        }
        return timestamp;
    }
}
