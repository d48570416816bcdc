/*
 * Builds a GroupEntity from an invite push: the group id from g as text, the inviter id from i as
 * an integer, and the group name from n. The group id, not the inviter, decides validity, so the
 * entity is returned only when g yielded non-empty text. Any XML, read or number error returns
 * null after logging.
 */
package com.dravivan.basePro.service.xml.group;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.GroupEntity;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析入群邀请推送(98/3)，节点同邀请进群请求(98/2)：g群ID，i邀请人ID(建群时为群主)，n群名称。
 * <pre>
 * &lt;r&gt;&lt;g&gt;群ID&lt;/g&gt;&lt;i&gt;邀请人ID&lt;/i&gt;&lt;n&gt;&lt;![CDATA[群名称]]&gt;&lt;/n&gt;&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;g&gt;5001&lt;/g&gt;&lt;i&gt;10001&lt;/i&gt;&lt;n&gt;&lt;![CDATA[team]]&gt;&lt;/n&gt;&lt;/r&gt;
 * 邀请人ID放在GroupEntity的sponsorId中。
 */
public class GroupInviteParser {

    private static final String TAG = GroupInviteParser.class.getSimpleName();

    /**
     * Returns null for an empty body, a body without "g" or broken XML.
     */
    public static GroupEntity parseGroup(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        GroupEntity group = new GroupEntity();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("g".equals(name)) {
                        // Trimmed, so whitespace-only text becomes empty and leads to null at the
                        // end.
                        group.setGroupId(parser.nextText().trim());
                    } else if ("i".equals(name)) {
                        // A non-numeric inviter id aborts the whole parse, even after a valid g.
                        group.setSponsorId(Integer.parseInt(parser.nextText().trim()));
                    } else if ("n".equals(name)) {
                        group.setGroupName(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            LogUtil.printError(TAG, "parseGroup", e);
            return null;
        }
        // Example: the sample gives group "5001", sponsor 10001 and name "team", while a body with
        // i but no g returns null.
        return TextUtils.isEmpty(group.getGroupId()) ? null : group;
    }
}
