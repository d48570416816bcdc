/*
 * Static helpers for blank checks, whitespace stripping, phone-number and link validation, and
 * password digests; each regex pattern is compiled once and reused by every call.
 */
package com.lanmenix.util;

import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 常用字符串判断与处理
 */
public class StringCommonUtil {

    /**
     * The \s* alternative already covers tabs and line breaks, so replaceAll deletes every
     * whitespace run: "a b\tc" becomes "abc".
     */
    private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

    /**
     * Eleven digits, a leading 1 and a second digit from 3 to 9: "13812345678" matches,
     * "12812345678" does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern URL = Pattern.compile(
            "^(https?|ftp)://[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?([/?#][^\\s]*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * 输入框的内容去掉首尾空白后是否为空
     */
    public static boolean isTextEmpte(TextView view) {
        // A null view, a null text or a text of only spaces all count as empty.
        return view == null || view.getText() == null || view.getText().toString().trim().length() == 0;
    }

    /**
     * 去掉字符串中的空格、制表符与换行
     */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        return BLANK.matcher(str).replaceAll("");
    }

    /**
     * 是否为11位手机号码
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 是否为http(s)/ftp链接
     */
    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    /**
     * 注册、找回密码时上传的密码摘要，与登陆认证时的CharacterUtil.md5Encode相同
     */
    public static String getMd5Password(String password) {
        return CharacterUtil.md5Encode(password);
    }
}
