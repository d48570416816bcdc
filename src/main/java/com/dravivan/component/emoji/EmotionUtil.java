/*
 * Turns bracketed emotion tags in text into inline images. getTags finds each E_PATTERN match and
 * records its offsets. getEmotionImageSpan maps each tag through getIndex to a position in E_DESC
 * or, failing that, E_DESC_ENG, and builds a 20dp square ImageSpan for it. createRichText lays
 * that span over the tag's characters, so the tag is drawn as a picture instead of text.
 */
package com.dravivan.component.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.dravivan.basePro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionUtil {
    /**
     * A tag's position in this array, or in E_DESC_ENG, is the offset added to the first emotion
     * drawable id, so both arrays must keep the same order and length (27 entries each).
     */
    public static final String[] E_DESC = {"[高兴]", "[可爱]", "[害羞]", "[花心]", "[飞吻]", "[惊恐]", "[大哭]", "[亲亲]",
            "[窘]", "[嘻嘻]", "[吐舌头]", "[忧郁]", "[愤怒]", "[汗]", "[苦恼]", "[惊呆了]", "[喜极而泣]", "[刺瞎眼]",
            "[小怪兽]", "[喜笑颜开]", "[鬼脸]", "[爱心]", "[心碎]", "[浪漫]", "[一见钟情]", "[赞]", "[鄙视]"};
    /**
     * "[love]" appears at positions 21 and 24; getIndex stops at the first hit, so this tag always
     * resolves to position 21.
     */
    public static final String[] E_DESC_ENG = {"[joy]", "[cute]", "[shy]", "[adore]", "[flykiss]", "[scared]", "[cry]", "[kiss]",
            "[awkward]", "[glad]", "[Tongue]", "[sad]", "[angry]", "[sweat]", "[worried]", "[stunned]", "[cried]",
            "[blind]", "[monster]", "[happy]", "[grimace]", "[love]", "[heartbreaking]", "[romance]", "[love]", "[Like]", "[despise]"};

    /**
     * Alternation of every tag in both arrays with the brackets escaped and matched
     * case-sensitively; getTags only yields matches of this expression, so a tag missing here
     * stays plain text even if the arrays contain it.
     */
    public static final String E_PATTERN = "(\\[高兴]|\\[可爱]|\\[害羞]|\\[花心]|\\[飞吻]|\\[惊恐]" +
            "|\\[大哭]|\\[亲亲]|\\[窘]|\\[嘻嘻]|\\[吐舌头]" +
            "|\\[忧郁]|\\[愤怒]|\\[汗]|\\[苦恼]" +
            "|\\[惊呆了]|\\[喜极而泣]|\\[刺瞎眼]|\\[小怪兽]" +
            "|\\[喜笑颜开]|\\[鬼脸]|\\[爱心]|\\[心碎]" +
            "|\\[浪漫]|\\[一见钟情]|\\[赞]|\\[鄙视]" +
            "|\\[joy]|\\[cute]|\\[shy]|\\[adore]|\\[flykiss]|\\[scared]|\\[cry]|\\[kiss]" +
            "|\\[awkward]|\\[glad]|\\[Tongue]|\\[sad]" +
            "|\\[angry]|\\[sweat]|\\[worried]|\\[stunned]" +
            "|\\[cried]|\\[blind]|\\[monster]|\\[happy]" +
            "|\\[grimace]|\\[love]|\\[heartbreaking]|\\[romance]" +
            "|\\[love]|\\[Like]|\\[despise])";

    public static SpannableStringBuilder createRichText(String content, Context context) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        // Content is trimmed before matching, so the offsets from getTags refer to the trimmed
        // string held by the builder; null or empty content yields an empty builder.
        content = content.trim();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        List<EmotionTag> tags = getTags(content);
        // getTags returns null, not an empty list, when nothing matches.
        if (tags != null && !tags.isEmpty()) {
            for (EmotionTag tag : tags) {
                ImageSpan imageSpan = getEmotionImageSpan(tag.tagName, context);
                // A match that is found in neither array gets no span and stays as text.
                if (imageSpan != null) {
                    ssb.setSpan(imageSpan, tag.beginIdx, tag.endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ssb;
    }

    /**
     * Adds spans to an existing SpannableString, but the offsets are computed from content, so
     * content must be the same text as ssb or spans land on the wrong characters, and setSpan
     * throws for offsets past its end.
     */
    public static SpannableString createRichText(SpannableString ssb, String content, Context context) {
        // A null or empty ssb is returned unchanged.
        if (TextUtils.isEmpty(ssb)) {
            return ssb;
        }
        List<EmotionTag> tags = getTags(content);
        if (tags != null && !tags.isEmpty()) {
            for (EmotionTag tag : tags) {
                ImageSpan imageSpan = getEmotionImageSpan(tag.tagName, context);
                if (imageSpan != null) {
                    ssb.setSpan(imageSpan, tag.beginIdx, tag.endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ssb;
    }

    private static ImageSpan getEmotionImageSpan(String key, Context context) {
        ImageSpan imageSpan = null;
        int resId = -1;
        int index = getIndex(key, E_DESC);
        // Chinese tags are looked up first, English ones only if that fails.
        if (index == -1) {
            index = getIndex(key, E_DESC_ENG);
        }
        if (index != -1) {
            // emotion drawables are laid out consecutively in the same order as the tag arrays
            resId = R.drawable.emotion01_happy + index;
        } else {
            return imageSpan;
        }

        Drawable drawable = context.getResources().getDrawable(resId);
        float density = context.getResources().getDisplayMetrics().density;
        // The edge is 20dp converted to pixels with rounding: at density 2.0, 20 × 2.0 + 0.5 =
        // 40.5 truncates to 40 px; at density 1.5 it gives 30.5, so 30 px.
        int size = (int)(20.0f * density + 0.5f);
        drawable.setBounds(0, 0, size, size);
        imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        return imageSpan;
    }

    /**
     * Linear scan returning the first exact, case-sensitive match of the trimmed tagName, or -1.
     */
    private static int getIndex(String tagName, String[] array) {
        int len = array.length;
        int index = -1;
        for (int i = 0; i < len; i++) {
            if (tagName.trim().equals(array[i])) {
                index = i;
                break;
            }
        }
        return index;
    }



    /**
     * Returns one EmotionTag per non-overlapping match, in text order, with start inclusive and
     * end exclusive; returns null when content is empty or nothing matches.
     */
    private static List<EmotionTag> getTags(String content) {
        List<EmotionTag> ret = null;
        EmotionTag tag;
        if (TextUtils.isEmpty(content)) {
            return ret;
        }
        Pattern urlPattern = Pattern.compile(E_PATTERN);

        Matcher urlMatcher = urlPattern.matcher(content);

        while (urlMatcher.find()) {
            int indexBegin = urlMatcher.start();
            int indexEnd = urlMatcher.end();
            if (ret == null) {
                ret = new ArrayList<EmotionTag>();
            }
            tag = new EmotionTag();
            tag.beginIdx = indexBegin;
            tag.endIdx = indexEnd;
            tag.tagName = content.substring(indexBegin, indexEnd);
            ret.add(tag);
        }
        return ret;
    }
}
