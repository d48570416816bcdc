/*
 * Extracts the new user's id from a registration response body as a string. It stops at the first
 * i element, and the text is returned without checking that it is numeric.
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
 * 解析注册应答(模块101 指令3、5)的包体：新用户的ID。
 * <pre>
 * &lt;r&gt;&lt;i&gt;用户ID&lt;/i&gt;&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;i&gt;10002&lt;/i&gt;&lt;/r&gt;
 */
public class UserIdParser {

    private static final String TAG = UserIdParser.class.getSimpleName();

    /**
     * Returns the text of the first "i" node, or null for an empty body, a body without "i" or
     * broken XML.
     */
    public static String parseUserIds(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "i".equals(parser.getName())) {
                    String id = parser.nextText().trim();
                    // Empty or whitespace-only text becomes null, so a caller only ever sees a
                    // non-empty id. Example: "<i> 10002 </i>" gives "10002".
                    return TextUtils.isEmpty(id) ? null : id;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.printError(TAG, "parseUserIds", e);
        }
        // Reached when there is no i, or after an error was logged.
        return null;
    }
}
