package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.lanmenix.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON request bodies of the share circle (module 34), in the style of OrganizePackge:
 * one-letter keys, "" when the build fails. Keys used throughout module 34: "f" share (circle) id,
 * "m" comment id, "i" a user id, "r" an index, "e" an end index, "t" direction (1 up, 2 down),
 * attachments in "s" as [{"t":type,"l":duration,"a":fileId}]. CircleParser reads the answers in
 * the same keys.
 */
public class CirclePackge {

    public final static String TAG = CirclePackge.class.getSimpleName();

    /**
     * 发布分享 (cid 1)
     * REQ: {"c":title, "p":long content, "e":text file id, "h":link, "s":[{"t","l","a"}]}; each
     * text key only when non-empty, "s" only when files has elements.
     */
    public static String getShareReqBody(String title, String pContent, String fContent, String linkUrl,
                                         List<FileParam> files) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(title)) {
                json.put("c", title);
            }
            if (!TextUtils.isEmpty(pContent)) {
                json.put("p", pContent);
            }
            if (!TextUtils.isEmpty(fContent)) {
                json.put("e", fContent);
            }
            if (!TextUtils.isEmpty(linkUrl)) {
                json.put("h", linkUrl);
            }
            if (files != null && !files.isEmpty()) {
                JSONArray jsArray = new JSONArray();
                for (FileParam sfp : files) {
                    if (sfp == null) {
                        continue;
                    }
                    JSONObject tempJson = new JSONObject();
                    tempJson.put("t", sfp.getFileType());
                    tempJson.put("l", sfp.getDuration());
                    tempJson.put("a", sfp.getFileId());
                    jsArray.put(tempJson);
                }
                json.put("s", jsArray);
            }
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getShareReqBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 刷新分享列表 (cid 23)
     * REQ: {"o":list type, "i":user id of the list, "r":start index, "e":end index, "t":1|2}.
     * "t" 1 asks for shares with an index above "r" (and below "e" when "e" > 0), 2 for shares
     * below "r" and above "e"; "r" 0 going up means from the oldest.
     */
    public static String getRefreshShareBody(int type, int userId, int startIndex, int endIndex, boolean up) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("o", type);
            json.put("i", userId);
            json.put("r", startIndex);
            json.put("e", endIndex);
            json.put("t", up ? 1 : 2);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getRefreshShareBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 点赞 (cid 6) / 取消点赞 (cid 7)
     * REQ: {"f":share id, "i":user id of the share's sponsor}
     */
    public static String getPariseBody(String shareId, int senderId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("f", shareId);
            json.put("i", senderId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getPariseBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 转发 (cid 9)
     * REQ: {"w":own words, "c":title, "g":logo file id, "h":link, "y":source type, "u":source id,
     * "n":source name}; the text keys only when non-empty.
     */
    public static String getForwardBody(String selfTitle, String title, String logo, String url, int sourceFrom,
                                        String sourceNo, String sourceName) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(selfTitle)) {
                json.put("w", selfTitle);
            }
            if (!TextUtils.isEmpty(title)) {
                json.put("c", title);
            }
            if (!TextUtils.isEmpty(logo)) {
                json.put("g", logo);
            }
            if (!TextUtils.isEmpty(url)) {
                json.put("h", url);
            }
            json.put("y", sourceFrom);
            if (!TextUtils.isEmpty(sourceNo)) {
                json.put("u", sourceNo);
            }
            if (!TextUtils.isEmpty(sourceName)) {
                json.put("n", sourceName);
            }
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getForwardBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 举报 (cid 24)
     * REQ: {"f":share id}
     */
    public static String getReportBody(String shareId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("f", shareId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getReportBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 评论 (cid 17)
     * REQ: {"f":share id, "c":comment text, "p":addition (only when non-empty), "j":user replied
     * to, 0 for none}
     */
    public static String getComentReqBody(String shareId, String title, String pContent, int toUser) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("f", shareId);
            json.put("c", title);
            if (!TextUtils.isEmpty(pContent)) {
                json.put("p", pContent);
            }
            json.put("j", toUser);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getComentReqBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 刷新评论列表 (cid 20)
     * REQ: {"f":share id, "r":start index, "e":end index, "t":1|2}. Comments run oldest first:
     * "t" 2 asks for those with an index above "r" (below "e" when "e" > 0), 1 for those below
     * "r" and above "e".
     */
    public static String getRefreshCommentBody(String shareId, int startIndex, int endIndex, boolean up) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("f", shareId);
            json.put("r", startIndex);
            json.put("e", endIndex);
            json.put("t", up ? 1 : 2);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getRefreshCommentBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取评论附加内容 (cid 19)
     * REQ: {"m":comment id}
     */
    public static String getReqCommentAddtion(String commentId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("m", commentId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getReqCommentAddtion exp:" + e.toString());
        }
        return reqBody;
    }
}
