/*
 * Fills the caller's GroupEntity and member list from a group-member response in one pass. The g,
 * n, s and c elements set group id, name, owner id and owner nickname, and each u adds a
 * UserEntity carrying only its id. Nothing is returned or validated, so the caller must check the
 * group and the list itself. A missing element leaves that field of the caller's group untouched.
 */
package com.dravivan.basePro.service.xml.group;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析获取群成员(98/7)的应答：群ID、群名称、群主ID与昵称，每个成员(含群主和自己)一个u节点。
 * <pre>
 * &lt;r&gt;&lt;g&gt;群ID&lt;/g&gt;&lt;n&gt;&lt;![CDATA[群名称]]&gt;&lt;/n&gt;&lt;s&gt;群主ID&lt;/s&gt;&lt;c&gt;&lt;![CDATA[群主昵称]]&gt;&lt;/c&gt;
 *    &lt;u&gt;成员ID&lt;/u&gt;...&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;g&gt;5001&lt;/g&gt;&lt;n&gt;&lt;![CDATA[team]]&gt;&lt;/n&gt;&lt;s&gt;10001&lt;/s&gt;&lt;c&gt;&lt;![CDATA[Wang]]&gt;&lt;/c&gt;&lt;u&gt;10001&lt;/u&gt;&lt;u&gt;10002&lt;/u&gt;&lt;/r&gt;
 */
public class GroupMemberParser {

    private static final String TAG = GroupMemberParser.class.getSimpleName();

    /**
     * Fills group with name and sponsor and appends one UserEntity (id only) per "u" node. On
     * broken XML what was read before the error is kept.
     */
    public static void parseMember(String content, GroupEntity group, List<UserEntity> members) {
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
                    if ("g".equals(name)) {
                        // Overwrites any group id the caller had already set.
                        group.setGroupId(parser.nextText().trim());
                    } else if ("n".equals(name)) {
                        group.setGroupName(parser.nextText());
                    } else if ("s".equals(name)) {
                        // A non-numeric owner id ends the parse here, so later elements, including
                        // members, are not read.
                        group.setSponsorId(Integer.parseInt(parser.nextText().trim()));
                    } else if ("c".equals(name)) {
                        group.setSponsorName(parser.nextText());
                    } else if ("u".equals(name)) {
                        UserEntity user = new UserEntity();
                        // Example: the sample appends ids 10001 and 10002, so the owner appears as
                        // both sponsor and member.
                        user.setUserId(Integer.parseInt(parser.nextText().trim()));
                        // Added only after parseInt succeeds, so a bad u adds nothing and stops
                        // the loop.
                        members.add(user);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            // The group fields and members set before the error stay as they are.
            LogUtil.printError(TAG, "parseMember", e);
        }
    }
}
