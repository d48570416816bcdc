package com.dravivan.basePro.service.json;

import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answers and pushes of the share circle (module 34), in the style of SchoolParser and
 * with the keys of CirclePackge.
 * <p>
 * A share object: {"f":share id, "i":sponsor user id, "d":sponsor time (ms), "r":index, "c":title,
 * "k":1 when a long content exists (fetched by cid 14), "e":text file id, "h":link, "y":source
 * type, "u":source id, "n":source name, "g":logo file id, "w":forward words, "z":praise count,
 * "a":1 when the requesting user praised it, "m":comments not deleted, "x":1 when deleted,
 * "s":[{"t":type,"l":duration,"a":file id}]}.
 * <p>
 * A comment object: {"m":comment id, "f":share id, "i":author id, "j":user replied to (0 none),
 * "c":text, "k":1 when an addition exists (fetched by cid 19), "r":index within the share, "d":time
 * (ms), "x":1 when deleted}.
 */
public class CircleParser {

    private static final String TAG = CircleParser.class.getSimpleName();

    /**
     * cid 15. ANS: {"f":file id, "k":file key}
     */
    public static synchronized FileParam parseFileParam(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseFileParam resp is null");
            return null;
        }

        FileParam param = null;
        try {
            param = new FileParam();
            JSONObject respJson = new JSONObject(resp);
            param.setFileId(respJson.optString("f"));
            param.setFileKey(respJson.optString("k"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseFileParam exp:" + e.toString());
            return null;
        }
        return param;
    }

    /**
     * cid 1 and 9. ANS: {"f":share id, "r":index, "d":sponsor time}; written into the caller's
     * entity, which is left as it is when the answer does not parse.
     */
    public static synchronized void parseCirclePublish(String resp, ShareCircleEntity entity) {
        if (TextUtils.isEmpty(resp) || entity == null) {
            LogUtil.printInfo(TAG, "parseCirclePublish resp is null");
            return;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            entity.setCircleId(respJson.optString("f"));
            entity.setShareIndex(respJson.optInt("r"));
            entity.setSponsorTime(respJson.optLong("d"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseCirclePublish exp:" + e.toString());
        }
    }

    /**
     * cid 23 (and 4). ANS: {"l":[share object, ...]}. Returns null on empty input or malformed
     * JSON, an empty list when "l" is absent.
     */
    public static synchronized List<ShareCircleEntity> parseRefreshRspJson(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseRefreshRspJson resp is null");
            return null;
        }

        List<ShareCircleEntity> list = null;
        try {
            list = new ArrayList<ShareCircleEntity>();
            JSONObject respJson = new JSONObject(resp);
            JSONArray array = respJson.optJSONArray("l");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(parseShare(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseRefreshRspJson exp:" + e.toString());
            return null;
        }
        return list;
    }

    private static ShareCircleEntity parseShare(JSONObject item) throws JSONException {
        ShareCircleEntity entity = new ShareCircleEntity();
        entity.setCircleId(item.optString("f"));
        entity.setSponsorUserId(item.optInt("i"));
        entity.setSponsorTime(item.optLong("d"));
        entity.setShareIndex(item.optInt("r"));
        entity.setTitle(item.optString("c"));
        entity.setFlagContent(item.optInt("k"));
        entity.setfContnet(item.optString("e"));
        entity.setLink(item.optString("h"));
        entity.setFrom(item.optInt("y"));
        entity.setFromNo(item.optString("u"));
        entity.setFromName(item.optString("n"));
        entity.setLogo(item.optString("g"));
        entity.setForwardTitle(item.optString("w"));
        entity.setzCount(item.optInt("z"));
        entity.setFlagPariseme(item.optInt("a"));
        entity.setCommentMaxIndex(item.optInt("m"));
        entity.setFlagDelete(item.optInt("x"));
        JSONArray array = item.optJSONArray("s");
        if (array != null) {
            for (int j = 0; j < array.length(); j++) {
                JSONObject att = array.getJSONObject(j);
                FileParam fp = new FileParam();
                fp.setFileType(att.optInt("t"));
                fp.setDuration(att.optInt("l"));
                fp.setFileId(att.optString("a"));
                entity.getAttaths().add(fp);
            }
        }
        return entity;
    }

    /**
     * push cid 3. PUSH: {"i":sponsor user id, "f":share id}. Returns the sponsor, or -1 when the
     * body is empty or does not parse.
     */
    public static synchronized int parseSharePushJson(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseSharePushJson resp is null");
            return -1;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            return respJson.optInt("i", -1);
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseSharePushJson exp:" + e.toString());
            return -1;
        }
    }

    /**
     * push cid 10. PUSH: {"f":share id}. Returns null when the body does not parse.
     */
    public static synchronized String parseShareDelPushJson(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseShareDelPushJson resp is null");
            return null;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            return respJson.optString("f");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseShareDelPushJson exp:" + e.toString());
            return null;
        }
    }

    /**
     * push cid 8. PUSH: {"f":share id, "i":user who praised or took it back, "o":3 praise, 4
     * cancel}
     */
    public static synchronized Parise parseParisePushJson(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseParisePushJson resp is null");
            return null;
        }

        Parise parise = null;
        try {
            JSONObject respJson = new JSONObject(resp);
            parise = new Parise();
            parise.setShareId(respJson.optString("f"));
            parise.setUserId(respJson.optInt("i"));
            parise.setType(respJson.optInt("o"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseParisePushJson exp:" + e.toString());
            return null;
        }
        return parise;
    }

    /**
     * cid 14. ANS: {"f":share id, "p":long content}. Returns the content, "" when absent, null
     * when the body does not parse.
     */
    public static synchronized String parseCircleContent(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseCircleContent resp is null");
            return null;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            return respJson.optString("p");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseCircleContent exp:" + e.toString());
            return null;
        }
    }

    /**
     * cid 17. ANS: {"m":comment id, "r":index, "d":time}; written into the caller's comment.
     */
    public static synchronized void parseCommentPublish(String resp, ShareComment comment) {
        if (TextUtils.isEmpty(resp) || comment == null) {
            LogUtil.printInfo(TAG, "parseCommentPublish resp is null");
            return;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            comment.setCommentId(respJson.optString("m"));
            comment.setIndex(respJson.optInt("r"));
            comment.setTimeStamp(respJson.optLong("d"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseCommentPublish exp:" + e.toString());
        }
    }

    /**
     * cid 20. ANS: {"f":share id, "l":[comment object, ...]}. Returns null on empty input or
     * malformed JSON. A comment without its own "f" takes the top-level one.
     */
    public static synchronized List<ShareComment> parseRefreshCommnentRspJson(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseRefreshCommnentRspJson resp is null");
            return null;
        }

        List<ShareComment> list = null;
        try {
            list = new ArrayList<ShareComment>();
            JSONObject respJson = new JSONObject(resp);
            String shareId = respJson.optString("f");
            JSONArray array = respJson.optJSONArray("l");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ShareComment comment = parseComment(item);
                    if (!item.has("f")) {
                        comment.setShareId(shareId);
                    }
                    list.add(comment);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseRefreshCommnentRspJson exp:" + e.toString());
            return null;
        }
        return list;
    }

    private static ShareComment parseComment(JSONObject item) {
        ShareComment comment = new ShareComment();
        comment.setCommentId(item.optString("m"));
        comment.setShareId(item.optString("f"));
        comment.setUserId(item.optInt("i"));
        comment.setToUser(item.optInt("j"));
        comment.setContent(item.optString("c"));
        comment.setHaveMore(item.optInt("k"));
        comment.setIndex(item.optInt("r"));
        comment.setTimeStamp(item.optLong("d"));
        comment.setFlagDelete(item.optInt("x"));
        return comment;
    }

    /**
     * push cid 18. PUSH: one comment object.
     */
    public static synchronized ShareComment commentPushJson(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "commentPushJson resp is null");
            return null;
        }

        try {
            return parseComment(new JSONObject(resp));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "commentPushJson exp:" + e.toString());
            return null;
        }
    }

    /**
     * cid 19. ANS: {"m":comment id, "p":addition}. Returns the addition.
     */
    public static synchronized String parseCommnentAddtion(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseCommnentAddtion resp is null");
            return null;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            return respJson.optString("p");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseCommnentAddtion exp:" + e.toString());
            return null;
        }
    }

    /**
     * push cid 22. PUSH: {"m":comment id, "f":share id}. Returns (comment id, share id).
     */
    public static synchronized Pair<String, String> parseDelCommentPush(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseDelCommentPush resp is null");
            return null;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            return Pair.create(respJson.optString("m"), respJson.optString("f"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseDelCommentPush exp:" + e.toString());
            return null;
        }
    }
}
