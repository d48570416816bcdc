/*
 * Builds a FriendInvite from a push body by taking the inviter's numeric id from "i" and the
 * nickname from "n", visiting each start tag once and ignoring any other tag. Without a parsed id
 * the invite is discarded. Any XML, read or number error returns null after logging.
 */
package com.dravivan.basePro.service.xml;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.FriendInvite;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析好友邀请推送(99/6)：邀请人ID、邀请人昵称。
 * <pre>
 * &lt;r&gt;&lt;i&gt;邀请人ID&lt;/i&gt;&lt;n&gt;&lt;![CDATA[邀请人昵称]]&gt;&lt;/n&gt;&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;i&gt;10001&lt;/i&gt;&lt;n&gt;&lt;![CDATA[Wang]]&gt;&lt;/n&gt;&lt;/r&gt;
 */
public class FriendInviteParser {

    private static final String TAG = FriendInviteParser.class.getSimpleName();

    /**
     * Returns null for an empty body, a body without "i" or broken XML.
     */
    public static FriendInvite parseInvite(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        FriendInvite invite = new FriendInvite();
        boolean hasId = false;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("i".equals(name)) {
                        // Example: "<i>10001</i>" sets id 10001 and marks the invite valid, while
                        // a non-number throws and the result is null.
                        invite.setUserId(Integer.parseInt(parser.nextText().trim()));
                        hasId = true;
                    } else if ("n".equals(name)) {
                        // CDATA content comes back from nextText as plain text and is kept
                        // untrimmed.
                        invite.setUserName(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            LogUtil.printError(TAG, "parseInvite", e);
            return null;
        }
        // An invite with only a nickname still yields null.
        return hasId ? invite : null;
    }
}
