package com.dravivan.component;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a text clickable (opened by the browser when the text view has a
 * LinkHelperMethod or is a LinkHelperTextView).
 */
public class TextLinkHelper {

	public static SpannableString obtainShowText(String text) {
		if (TextUtils.isEmpty(text)) {
			return new SpannableString("");
		}
		SpannableString ss = new SpannableString(text);
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			String url = matcher.group();
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				url = "http://" + url;
			}
			ss.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
