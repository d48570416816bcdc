/*
 * Pulls the new friend-list timestamp out of a response body. It stops at the first t element and
 * returns that element's trimmed text, so nothing after it is read.
 */
package com.dravivan.basePro.service.xml;

import android.text.TextUtils;

import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析删除好友(99/2)、回复好友邀请(99/7)的应答：好友列表的新时间戳。
 * <pre>
 * &lt;r&gt;&lt;t&gt;时间戳&lt;/t&gt;&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;t&gt;1700000000123&lt;/t&gt;&lt;/r&gt;
 */
public class TimestampParser {

    private static final String TAG = TimestampParser.class.getSimpleName();

    /**
     * Returns the text of the first "t" node, or null for an empty body, a body without "t" or
     * broken XML.
     */
    public static String parseTimestamp(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "t".equals(parser.getName())) {
                    // Example: "<t> 1700000000123 </t>" gives "1700000000123". A later t is never
                    // seen, and an empty t gives "" rather than null.
                    return parser.nextText().trim();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.printError(TAG, "parseTimestamp", e);
        }
        // Reached when there is no t, or after an error was logged.
        return null;
    }
}
