/*
 * Handles a full friend-list sync body in two steps. isFullSync looks only at the root element
 * name to tell this format from the partial one, and parseUserIds then collects every friend id
 * and the timestamp. Each call builds its own parser over the same string, so the body is scanned
 * twice. Ids stay trimmed strings, with no number conversion, so only XML and read errors are
 * caught.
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
 * 解析好友列表全同步：全同步推送(99/4)，以及查询好友(99/19)应答中根节点为f的一种。
 * 根节点f表示全同步，p表示部分同步(见PartSyncParser)。
 * <pre>
 * &lt;f&gt;&lt;t&gt;时间戳&lt;/t&gt;&lt;i&gt;好友ID&lt;/i&gt;...&lt;/f&gt;
 * </pre>
 * 例：&lt;f&gt;&lt;t&gt;1700000000123&lt;/t&gt;&lt;i&gt;10002&lt;/i&gt;&lt;i&gt;10003&lt;/i&gt;&lt;/f&gt;
 */
public class FullSyncParser {

    private static final String TAG = FullSyncParser.class.getSimpleName();

    /**
     * True when the root element is "f".
     */
    public static boolean isFullSync(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Returns at the first start tag, which is the root, so the rest of the body
                    // is never read. Example: "<f>..." gives true and "<p>..." gives false.
                    return "f".equals(parser.getName());
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.printError(TAG, "isFullSync", e);
        }
        // Reached for an empty body, a body with no element, or XML that breaks before the root.
        return false;
    }

    /**
     * Appends every friend id to userIds and returns the timestamp, or null when there is none or
     * the XML is broken.
     */
    public static String parseUserIds(String content, List<String> userIds) {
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
                    } else if ("i".equals(name)) {
                        // Each i appends, in document order, so a repeated id appears twice in the
                        // list.
                        userIds.add(parser.nextText().trim());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.printError(TAG, "parseUserIds", e);
            // Ids added before the error stay in userIds even though null is returned.
            return null;
        }
        return timestamp;
    }
}
