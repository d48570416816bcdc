/*
 * Turns the XML body of a group-member change push into a GroupStatus. One pull-parser pass reads
 * the text of the "g", "s", "i" and "u" elements into a single object and skips any other element.
 * A parse error or a non-numeric number drops the whole result, and so does a body that never gave
 * a group id.
 */
package com.dravivan.basePro.service.xml.group;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.GroupStatus;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析群成员变化推送(98/6)：g群ID，s状态，i相关成员ID，u为被邀请加入的成员(可多个)。
 * 状态：1成员加入，2成员退群(i)，3成员邀请了新成员(u...)，4成员被踢出(i)，5群已解散。
 * <pre>
 * &lt;r&gt;&lt;g&gt;群ID&lt;/g&gt;&lt;s&gt;状态&lt;/s&gt;&lt;i&gt;成员ID&lt;/i&gt;&lt;u&gt;新成员ID&lt;/u&gt;...&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;g&gt;5001&lt;/g&gt;&lt;s&gt;3&lt;/s&gt;&lt;i&gt;10001&lt;/i&gt;&lt;u&gt;10003&lt;/u&gt;&lt;u&gt;10004&lt;/u&gt;&lt;/r&gt;
 */
public class GroupStatusParser {

    private static final String TAG = GroupStatusParser.class.getSimpleName();

    /**
     * Returns null for an empty body, a body without "g" or broken XML.
     */
    public static GroupStatus parseGroup(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // The object is created before parsing so that each "u" element can be appended to the
        // same users() list as the loop meets it.
        GroupStatus status = new GroupStatus();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("g".equals(name)) {
                        // The group id stays a trimmed string; it is the only field checked at the
                        // end to decide whether the body was usable.
                        status.setGroupId(parser.nextText().trim());
                    } else if ("s".equals(name)) {
                        // A non-numeric or empty status, like any bad number here, throws
                        // NumberFormatException and is caught below.
                        status.setStatus(Integer.parseInt(parser.nextText().trim()));
                    } else if ("i".equals(name)) {
                        status.setUserId(Integer.parseInt(parser.nextText().trim()));
                    } else if ("u".equals(name)) {
                        // Each "u" element appends one id, so repeated tags accumulate in document
                        // order and duplicates are kept.
                        status.users().add(Integer.parseInt(parser.nextText().trim()));
                    }
                }
                // nextText leaves the parser on the element's END_TAG, so next() moves on to the
                // following sibling.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            LogUtil.printError(TAG, "parseGroup", e);
            // Fields already read are dropped: a failure anywhere returns null, not a partly
            // filled status.
            return null;
        }
        // Tracing the class example gives groupId "5001", status 3, userId 10001 and users [10003,
        // 10004], so the status is returned; a body with no "g" element returns null.
        return TextUtils.isEmpty(status.getGroupId()) ? null : status;
    }
}
