/*
 * Extracts the group id the server assigned from a create-group response. It stops at the first g
 * element and returns its text as a string, with no numeric check.
 */
package com.dravivan.basePro.service.xml.group;

import android.text.TextUtils;

import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析创建群组(98/1)的应答：服务器分配的群ID。
 * <pre>
 * &lt;r&gt;&lt;g&gt;群ID&lt;/g&gt;&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;g&gt;5001&lt;/g&gt;&lt;/r&gt;
 */
public class CreateGroupParser {

    private static final String TAG = CreateGroupParser.class.getSimpleName();

    /**
     * Returns the text of the first "g" node, or null for an empty body, a body without "g" or
     * broken XML.
     */
    public static String parseGroupId(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "g".equals(parser.getName())) {
                    // Example: "<g>5001</g>" gives "5001". An empty g gives "" rather than null,
                    // so a caller must test for empty as well.
                    return parser.nextText().trim();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.printError(TAG, "parseGroupId", e);
        }
        // Reached when there is no g, or after an error was logged.
        return null;
    }
}
