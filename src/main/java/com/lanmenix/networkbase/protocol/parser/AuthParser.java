/*
 * Pulls the session key out of the authentication reply by streaming its XML with a pull parser
 * and keeping the text of the k element.
 */
package com.lanmenix.networkbase.protocol.parser;

import android.text.TextUtils;

import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析PA认证(模块96 指令1)的返回包体。
 *
 * 格式（XmlUtil风格）：
 * <pre>
 * &lt;r&gt;&lt;k&gt;会话key&lt;/k&gt;&lt;/r&gt;
 * </pre>
 * k是认证之后除CA(101)与认证(96/1)之外所有包体加密所用的key，
 * 也是登出(96/2)请求体中&lt;k&gt;所带的值。包体为空、XML有误或k为空时返回null。
 */
public class AuthParser {

    private static final String TAG = AuthParser.class.getSimpleName();

    public static String parseAuthResponse(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        String key = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // A k element at any depth matches, and if several appear the last one wins
                // because each overwrites key.
                if (eventType == XmlPullParser.START_TAG && "k".equals(parser.getName())) {
                    // nextText leaves the parser on the closing tag, so the following next()
                    // resumes after the element.
                    key = parser.nextText();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
            return null;
        }

        // Covers a reply with no k and one with <k></k>, whose text is empty.
        return TextUtils.isEmpty(key) ? null : key;
    }
}
