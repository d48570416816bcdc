package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.lanmenix.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON request bodies of the school module (129), in the style of OrganizePackge. Each
 * entity field goes under the key SchoolParser reads it from: homework "c" class, "d" id, "k"
 * subject, "p" text, "w" expected time, attachments "f"; notices "g" id, "n" name, "o" type, "x"
 * school, "c" class, "p" text, "f" file id, "h" link, attachments "s"; actives "x" school, "b"
 * class, "g" id, "n" name, "p" text, "f" file id, "h" link, attachments "s"; foot/milepost "e" id,
 * "i" user, "n" name, "d" "latitude,longitude", "c" address, "p" text, "f" file id, attachments
 * "s". An attachment is {"t":type,"l":duration,"a":file id}. List requests send "t" as the
 * timestamp to continue from and "o" as the list type. Builders return "" on JSONException; a
 * null String value leaves its key out.
 */
public class SchoolPackge {

    public final static String TAG = SchoolPackge.class.getSimpleName();

    private static JSONArray getAttachArray(List<FileParam> attachs) throws JSONException {
        JSONArray jsArray = new JSONArray();
        for (int i = 0; attachs != null && i < attachs.size(); i++) {
            FileParam sfp = attachs.get(i);
            if (sfp == null) {
                continue;
            }
            JSONObject tempJson = new JSONObject();
            tempJson.put("t", sfp.getFileType());
            tempJson.put("l", sfp.getDuration());
            tempJson.put("a", sfp.getFileId());
            jsArray.put(tempJson);
        }
        return jsArray;
    }

    /**
     * 刷新作业 (cid 2). REQ: {"i":receiver user id, "t":timestamp to continue from, "o":1 newer / 2
     * older}
     */
    public static String getWorkRefreshBody(int userId, long timeStamp, int getType) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("i", userId);
            json.put("t", timeStamp);
            json.put("o", getType);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getWorkRefreshBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 发布作业 (cid 3). REQ: {"c":class id, "p":text, "k":subject, "w":expected time, "f":[attachment]}
     */
    public static String getWorkPublishBody(String classId, String wordContent, List<FileParam> attachs,
                                            String subject, int expectTime) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("c", classId);
            json.put("p", wordContent);
            json.put("k", subject);
            json.put("w", expectTime);
            json.put("f", getAttachArray(attachs));
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getWorkPublishBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 评论作业 (cid 6). REQ: {"d":homework id, "c":class id, "p":text, "s":[attachment]}
     */
    public static String getWorkCommentBody(String homeworkId, String classId, String wordContent,
                                            List<FileParam> attachs) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("d", homeworkId);
            json.put("c", classId);
            json.put("p", wordContent);
            json.put("s", getAttachArray(attachs));
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getWorkCommentBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 刷新作业评论 (cid 10). REQ: {"c":class id (only when non-empty), "d":homework id, "o":1 newer
     * than "t" / 2 older than "t", "t":comment timestamp to continue from, 0 for the newest}
     */
    public static String refreshWorkCommentBody(String classId, String homeworkId, int refreshType, long timeStamp) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(classId)) {
                json.put("c", classId);
            }
            json.put("d", homeworkId);
            json.put("o", refreshType);
            json.put("t", timeStamp);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "refreshWorkCommentBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 上传作业用时 (cid 11). REQ: {"d":homework id, "c":class id, "i":user id, "t":minutes used};
     * "d", "i", "t" are the keys of the use-time push (cid 12).
     */
    public static String getUploadWorkAccountingBody(String homeworkId, String classId, int userId, int useTime) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("d", homeworkId);
            json.put("c", classId);
            json.put("i", userId);
            json.put("t", useTime);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getUploadWorkAccountingBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取作业用时统计 (cid 13). REQ: {"d":homework id, "i":user id as given (a string)}
     */
    public static String getWorkAccountingBody(String homeworkId, String userId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("d", homeworkId);
            json.put("i", userId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getWorkAccountingBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 发布通知 (cid 17 school, cid 21 class). REQ: {"x":school id, "c":class id (absent for a school
     * notice), "n":name, "o":type, "p":text, "f":file id, "h":link, "a":pay account, "r":1 when the
     * readers are to send a receipt, "s":[attachment]}
     */
    public static String getNoticePublishBody(String schoolId, String classId, String noticeName, int type, int receipt,
                                              String noticeContent, String fileId, String linkUrl,
                                              String payAccount, List<FileParam> attachs) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("x", schoolId);
            json.put("c", classId);
            json.put("n", noticeName);
            json.put("o", type);
            json.put("p", noticeContent);
            json.put("f", fileId);
            json.put("h", linkUrl);
            json.put("a", payAccount);
            json.put("r", receipt);
            json.put("s", getAttachArray(attachs));
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getNoticePublishBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 通知回执 (cid 19 school, cid 23 class, cid 10 count). REQ: {"g":notice id, "x":school id,
     * "c":class id (absent when null)}
     */
    public static String getNoticeReceiptBody(String noticeId, String schoolId, String classId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("g", noticeId);
            json.put("x", schoolId);
            json.put("c", classId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getNoticeReceiptBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 班级活动列表 (cid 25). REQ: {"i":receiver user id, "o":type, "t":timestamp}
     */
    public static String getClassActivesListBody(int userId, int type, long timeStamp) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("i", userId);
            json.put("o", type);
            json.put("t", timeStamp);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getClassActivesListBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 发布班级活动 (cid 27). REQ: {"x":school id, "b":class id, "n":name, "u":start time, "e":end
     * time, "p":text, "f":file id, "h":link (only when non-empty), "s":[attachment]}
     */
    public static String getClassActivesPublishBody(String schoolId, String classId, String activeName,
                                                    long startTime, long endTime, String wordContent,
                                                    String fileId, String link, List<FileParam> attachs) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("x", schoolId);
            json.put("b", classId);
            json.put("n", activeName);
            json.put("u", startTime);
            json.put("e", endTime);
            json.put("p", wordContent);
            json.put("f", fileId);
            if (!TextUtils.isEmpty(link)) {
                json.put("h", link);
            }
            json.put("s", getAttachArray(attachs));
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getClassActivesPublishBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 班级活动详情 (cid 29). REQ: {"x":school id, "b":class id, "g":active id}
     */
    public static String getClassActiveDetailBody(String schoolId, String classId, String activeId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("x", schoolId);
            json.put("b", classId);
            json.put("g", activeId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getClassActiveDetailBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 参与活动 (cid 30). REQ: {"x":school id, "b":class id, "g":active id, "n":name, "p":text,
     * "f":file id, "s":[attachment]}
     */
    public static String getActiveParticipateBody(String schoolId, String classId, String activeId,
                                                  String contentName, String wordContent, String fileId,
                                                  List<FileParam> attachs) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("x", schoolId);
            json.put("b", classId);
            json.put("g", activeId);
            json.put("n", contentName);
            json.put("p", wordContent);
            json.put("f", fileId);
            json.put("s", getAttachArray(attachs));
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getActiveParticipateBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 活动参与列表 (cid 32; the rows come as push 33). REQ: {"x":school id, "b":class id, "o":type,
     * "g":active id, "t":timestamp}
     */
    public static String getActiveParticipateListBody(String schoolId, String classId, int type, String activeId,
                                                      long timeStamp) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("x", schoolId);
            json.put("b", classId);
            json.put("o", type);
            json.put("g", activeId);
            json.put("t", timeStamp);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getActiveParticipateListBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 发表脚印 (cid 37) / 里程碑 (cid 41). REQ: {"i":user id, "n":name, "d":"latitude,longitude",
     * "c":address, "p":text, "f":file id, "s":[attachment]}; a milepost has no "d" and "c".
     */
    public static String getFootMilepostNewBody(int userId, String name, String location, String address,
                                                String content, String fileId, List<FileParam> attachs) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("i", userId);
            json.put("n", name);
            json.put("d", location);
            json.put("c", address);
            json.put("p", content);
            json.put("f", fileId);
            json.put("s", getAttachArray(attachs));
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getFootMilepostNewBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 脚印列表 (cid 38, rows as push 39) / 里程碑列表 (cid 42, rows as push 43).
     * REQ: {"i":user id, "o":time type, "t":timestamp}
     */
    public static String getFootMilePostListBody(int userId, int timeType, long timeStamp) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("i", userId);
            json.put("o", timeType);
            json.put("t", timeStamp);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getFootMilePostListBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 删除脚印 (cid 40) / 里程碑 (cid 44). REQ: {"e":id, "i":user id}
     */
    public static String getFootMilePostDeleteBody(String id, int userId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("e", id);
            json.put("i", userId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getFootMilePostDeleteBody exp:" + e.toString());
        }
        return reqBody;
    }
}
