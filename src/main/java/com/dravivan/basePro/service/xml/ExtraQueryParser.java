/*
 * Reads an extended-profile body into a single UserEntity, taking id, sex flag, birthday and
 * signature from the i, s, b and d elements in one pass over start tags. The entity counts only if
 * an i element was parsed, so a caller never receives a profile without an id. Any XML, read or
 * number error throws away the partial entity and is logged.
 */
package com.dravivan.basePro.service.xml;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析查询扩展资料(99/12)的应答：用户ID、性别、生日、签名，节点名同修改扩展资料(99/14)的请求。
 * <pre>
 * &lt;r&gt;&lt;i&gt;用户ID&lt;/i&gt;&lt;s&gt;性别&lt;/s&gt;&lt;b&gt;生日&lt;/b&gt;&lt;d&gt;&lt;![CDATA[签名]]&gt;&lt;/d&gt;&lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;i&gt;10002&lt;/i&gt;&lt;s&gt;1&lt;/s&gt;&lt;b&gt;1990-01-01&lt;/b&gt;&lt;d&gt;&lt;![CDATA[hello]]&gt;&lt;/d&gt;&lt;/r&gt;
 */
public class ExtraQueryParser {

    private static final String TAG = ExtraQueryParser.class.getSimpleName();

    /**
     * Returns null for an empty body, a body without "i" or broken XML.
     */
    public static UserEntity parseUser(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        UserEntity user = new UserEntity();
        boolean hasId = false;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // nextText leaves the parser on this element's end tag, so the following
                    // next() moves past the element.
                    if ("i".equals(name)) {
                        // trim lets surrounding whitespace pass, so "10002" gives id 10002, while
                        // empty or non-numeric text throws and the method returns null.
                        user.setUserId(Integer.parseInt(parser.nextText().trim()));
                        // Set only after parseInt succeeds, so a bad id never counts as present.
                        hasId = true;
                    } else if ("s".equals(name)) {
                        user.setSexFlag(Integer.parseInt(parser.nextText().trim()));
                    } else if ("b".equals(name)) {
                        // Birthday and signature are stored untrimmed, exactly as nextText returns
                        // them.
                        user.setBirthday(parser.nextText());
                    } else if ("d".equals(name)) {
                        user.setSignature(parser.nextText());
                    }
                }
                // Tags other than i, s, b and d fall through to here and are skipped.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            LogUtil.printError(TAG, "parseUser", e);
            return null;
        }
        return hasId ? user : null;
    }
}
