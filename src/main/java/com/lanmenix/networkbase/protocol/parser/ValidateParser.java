/*
 * Fills a ValidateRspEntity from the CA validation reply by walking XML events and routing each
 * known single-letter element to one setter. Unknown elements are skipped, absent ones leave the
 * entity's own defaults in place, and an XML error or a non-numeric integer field throws away the
 * whole result.
 */
package com.lanmenix.networkbase.protocol.parser;

import android.text.TextUtils;

import com.lanmenix.networkbase.protocol.impl.ValidateRspEntity;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析CA验证(模块101 指令1)的返回包体，版本推送(模块96 指令7)用同一格式。
 *
 * 格式（XmlUtil风格，单字母节点，顺序不限）：
 * <pre>
 * &lt;r&gt;
 *   &lt;u&gt;用户ID(十进制整数)&lt;/u&gt;
 *   &lt;i&gt;PA服务器IP&lt;/i&gt;
 *   &lt;t&gt;PA服务器端口&lt;/t&gt;
 *   &lt;k&gt;PA认证(96/1)包体加密用的key&lt;/k&gt;
 *   &lt;g&gt;升级标识：0无 1可选 2强制&lt;/g&gt;         (可省略，缺省0)
 *   &lt;h&gt;最新主版本&lt;/h&gt;&lt;o&gt;最新子版本&lt;/o&gt;     (可省略)
 *   &lt;l&gt;升级下载地址&lt;/l&gt;&lt;d&gt;升级说明(可用CDATA)&lt;/d&gt; (可省略)
 * &lt;/r&gt;
 * </pre>
 * 例：&lt;r&gt;&lt;u&gt;10001&lt;/u&gt;&lt;i&gt;127.0.0.1&lt;/i&gt;&lt;t&gt;9601&lt;/t&gt;&lt;k&gt;a1b2c3&lt;/k&gt;&lt;g&gt;0&lt;/g&gt;&lt;/r&gt;
 * 包体为空或XML有误时返回null。
 */
public class ValidateParser {

    private static final String TAG = ValidateParser.class.getSimpleName();

    public static ValidateRspEntity parseValiateRsp(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Created before parsing so elements can fill it in any order.
        ValidateRspEntity entity = new ValidateRspEntity();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("u".equals(name)) {
                        // u and g are trimmed and then parsed as decimal ints: " 10001 " gives
                        // 10001, while an empty or non-numeric value throws and makes the method
                        // return null.
                        entity.setUserId(Integer.parseInt(parser.nextText().trim()));
                    } else if ("i".equals(name)) {
                        entity.setPaIp(parser.nextText().trim());
                    } else if ("t".equals(name)) {
                        // The port stays a string; it is trimmed but never checked to be numeric.
                        entity.setPaPort(parser.nextText().trim());
                    } else if ("k".equals(name)) {
                        // k and the version, URL and description fields are stored untrimmed, so
                        // whitespace around their text survives.
                        entity.setKey(parser.nextText());
                    } else if ("g".equals(name)) {
                        entity.setUpgradeIndicator(Integer.parseInt(parser.nextText().trim()));
                    } else if ("h".equals(name)) {
                        entity.setMainVer(parser.nextText());
                    } else if ("o".equals(name)) {
                        entity.setSubVer(parser.nextText());
                    } else if ("l".equals(name)) {
                        entity.setUpgradeUrl(parser.nextText());
                    } else if ("d".equals(name)) {
                        entity.setUpgradeDesc(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
            return null;
        }

        // An <r/> with no recognized children still yields a non-null entity.
        return entity;
    }
}
