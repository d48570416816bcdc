/*
 * Sorts online and offline notices from a status push into two caller lists in one pass: o
 * elements go to ons and f elements to offs. Ids stay trimmed strings with no number parsing, so
 * only XML or read errors stop it.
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
 * 解析好友在线状态推送(99/9)：每个上线的好友一个o节点，每个下线的好友一个f节点。
 * <pre>
 * &lt;r&gt;&lt;o&gt;上线用户ID&lt;/o&gt;...&lt;f&gt;下线用户ID&lt;/f&gt;...&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;o&gt;10002&lt;/o&gt;&lt;f&gt;10003&lt;/f&gt;&lt;/r&gt;
 */
public class StatusParser {

    private static final String TAG = StatusParser.class.getSimpleName();

    /**
     * Appends the ids to ons and offs in document order. On broken XML the ids read before the
     * error stay in the lists.
     */
    public static void parseStatus(String content, List<String> ons, List<String> offs) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("o".equals(name)) {
                        // Example: the sample body adds 10002 to ons and 10003 to offs.
                        ons.add(parser.nextText().trim());
                    } else if ("f".equals(name)) {
                        offs.add(parser.nextText().trim());
                    }
                }
                // The root and any unknown tags are skipped.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // The caller gets no sign of this failure other than the log, and nothing is returned.
            LogUtil.printError(TAG, "parseStatus", e);
        }
    }
}
