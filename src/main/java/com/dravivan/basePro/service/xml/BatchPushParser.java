/*
 * Turns a batch-response body into UserEntity objects, one per "u" element, in a single pass over
 * the pull parser's events. A "u" start tag opens a fresh entity, and each child start tag inside
 * it is handed to BaseQueryParser.readBaseNode to fill a field. The "u" end tag appends that
 * entity to the caller's list. Nothing is returned: the caller's list is the result, and failures
 * are only logged.
 */
package com.dravivan.basePro.service.xml;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析批量查询基本资料的应答(好友 99/10、部门人员 33/10)：每个用户一个u节点，子节点同BaseQueryParser。
 * <pre>
 * &lt;r&gt;&lt;u&gt;&lt;i&gt;用户ID&lt;/i&gt;&lt;n&gt;&lt;![CDATA[昵称]]&gt;&lt;/n&gt;&lt;h&gt;头像标志&lt;/h&gt;&lt;m&gt;&lt;![CDATA[手机号]]&gt;&lt;/m&gt;&lt;/u&gt;...&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;u&gt;&lt;i&gt;10002&lt;/i&gt;&lt;n&gt;&lt;![CDATA[Li]]&gt;&lt;/n&gt;&lt;h&gt;0&lt;/h&gt;&lt;m&gt;&lt;![CDATA[]]&gt;&lt;/m&gt;&lt;/u&gt;&lt;/r&gt;
 */
public class BatchPushParser {

    private static final String TAG = BatchPushParser.class.getSimpleName();

    /**
     * Appends one UserEntity per complete "u" node. On broken XML the users read before the error
     * stay in the list.
     */
    public static void parseBatchUsers(String content, List<UserEntity> users) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            UserEntity user = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // A new "u" start replaces any entity still open, so a nested "u" drops the
                    // outer one before it is added.
                    if ("u".equals(parser.getName())) {
                        user = new UserEntity();
                    } else if (user != null) {
                        // Start tags outside a "u", such as the root "r", are skipped because user
                        // is null, and readBaseNode ignores unknown tags inside a "u".
                        BaseQueryParser.readBaseNode(parser, user);
                    }
                } else if (eventType == XmlPullParser.END_TAG && "u".equals(parser.getName())) {
                    // Example: the sample body adds one entity with id 10002, name Li and head
                    // flag 0.
                    users.add(user);
                    user = null;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            // A non-numeric i or h makes readBaseNode throw NumberFormatException, which ends the
            // loop here, and the half-built entity is dropped.
            LogUtil.printError(TAG, "parseBatchUsers", e);
        }
    }
}
