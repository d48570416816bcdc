package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.entity.orgnaize.SignEntry;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answers and pushes of the organisation module (32), in the style of SchoolParser and
 * with the keys OrganizePackge writes: "z" org id, "i" a user id, "n"/"x" names, "c" subject or
 * list, "t" logo file id, "a" result/ack, "g" content id, "d" folder id in folder commands.
 * <p>
 * An org object: {"z":id, "n":name, "c":subject, "t":logo file id, "i":creator id, "o":type,
 * "d":create time (ms), "u":auth text (empty when not authenticated)}.
 * <p>
 * A member object: {"i":user id, "n":name, "w":title, "c":subject head}.
 * <p>
 * A content object: {"z":org id, "g":content id, "i":publisher id, "c":title, "k":head text,
 * "f":text file id, "m":1 when an addition exists (fetched by cid 7), "d":time (ms), "r":index,
 * "e":praise count, "h":link url, "s":[{"t":type,"l":duration,"a":file id}]}.
 * <p>
 * A notification push (an ApplyEntry): {"z":org id, "x":org name, "i":user id, "n":user nick,
 * "t":logo file id, "a":ack, "o":type, "d":time (ms)}; each push sends the keys its handler needs.
 */
public class OrganizeParser {

    private static final String TAG = OrganizeParser.class.getSimpleName();

    private static OrganizeEntry parseOrg(JSONObject obj) {
        OrganizeEntry entry = new OrganizeEntry();
        entry.setId(obj.optString("z"));
        entry.setName(obj.optString("n"));
        entry.setSubject(obj.optString("c"));
        entry.setLogoId(obj.optString("t"));
        entry.setCreater(obj.optInt("i"));
        entry.setType(obj.optInt("o"));
        entry.setCreateTime(obj.optLong("d"));
        entry.setAuth(obj.optString("u"));
        return entry;
    }

    private static OrganizeMemberEntry parseMember(JSONObject obj) {
        OrganizeMemberEntry member = new OrganizeMemberEntry();
        member.setUserId(obj.optInt("i"));
        member.setName(obj.optString("n"));
        member.setTitle(obj.optString("w"));
        member.setSubject_head(obj.optString("c"));
        return member;
    }

    private static OrganizeContent parseContent(JSONObject obj) throws JSONException {
        OrganizeContent content = new OrganizeContent();
        content.setOrgnizeId(obj.optString("z"));
        content.setContentId(obj.optString("g"));
        content.setPublishUserId(obj.optInt("i"));
        content.setName(obj.optString("c"));
        content.setContent(obj.optString("k"));
        content.setfContent(obj.optString("f"));
        content.setHaveMore(obj.optInt("m"));
        content.setTimeStamp(obj.optLong("d"));
        content.setIndex(obj.optInt("r"));
        content.setPariseCount(obj.optInt("e"));
        content.setLinkUrl(obj.optString("h"));
        JSONArray array = obj.optJSONArray("s");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject att = array.getJSONObject(i);
                FileParam fp = new FileParam();
                fp.setFileType(att.optInt("t"));
                fp.setDuration(att.optInt("l"));
                fp.setFileId(att.optString("a"));
                content.getAttachs().add(fp);
            }
        }
        content.setStyle(content.getUrlList().isEmpty() ? OrganizeContent.STYLE.NORMAl : OrganizeContent.STYLE.WEB);
        return content;
    }

    /**
     * Reads every notification key; a key that is absent leaves its field at the default, and the
     * time only when "d" is present.
     */
    private static ApplyEntry parseApply(String resp, String method) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, method + " resp is null");
            return null;
        }

        ApplyEntry entry = null;
        try {
            JSONObject respJson = new JSONObject(resp);
            entry = new ApplyEntry();
            entry.setOrgId(respJson.optString("z"));
            entry.setOrgName(respJson.optString("x"));
            entry.setUserId(respJson.optInt("i"));
            entry.setNickName(respJson.optString("n"));
            entry.setLogoId(respJson.optString("t"));
            entry.setAck(respJson.optInt("a"));
            entry.setType(respJson.optInt("o"));
            if (respJson.has("d")) {
                entry.setTimeStamp(String.valueOf(respJson.optLong("d")));
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, method + " exp:" + e.toString());
            return null;
        }
        return entry;
    }

    /**
     * cid 26 创建机构. ANS: {"z":org id, "d":create time}. Returns {org id, create time as text}.
     */
    public static synchronized String[] parseCreateOrganize(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseCreateOrganize resp is null");
            return null;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            return new String[]{respJson.optString("z"), String.valueOf(respJson.optLong("d"))};
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseCreateOrganize exp:" + e.toString());
            return null;
        }
    }

    /**
     * cid 3 机构详情. ANS: an org object plus "f":[member object, ...].
     */
    public static synchronized OrganizeEntry parseOrganizeEntry(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseOrganizeEntry resp is null");
            return null;
        }

        OrganizeEntry entry = null;
        try {
            JSONObject respJson = new JSONObject(resp);
            entry = parseOrg(respJson);
            List<OrganizeMemberEntry> users = new ArrayList<OrganizeMemberEntry>();
            JSONArray array = respJson.optJSONArray("f");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    users.add(parseMember(array.getJSONObject(i)));
                }
            }
            entry.setUserEntrys(users);
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseOrganizeEntry exp:" + e.toString());
            return null;
        }
        return entry;
    }

    /**
     * cid 1 机构ID列表. ANS: {"t":new timestamp, "c":[{"z":org id}, ...]}, the orgs of the asked type
     * changed since the sent timestamp. Fills ids and returns "t", 0 when absent or on failure.
     */
    public static synchronized long parseOrganizesIds(String resp, List<String> ids) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseOrganizesIds resp is null");
            return 0;
        }

        long time = 0;
        try {
            JSONObject respJson = new JSONObject(resp);
            JSONArray array = respJson.optJSONArray("c");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getJSONObject(i).optString("z"));
                }
            }
            time = respJson.optLong("t");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseOrganizesIds exp:" + e.toString());
        }
        return time;
    }

    /**
     * cid 2 机构简要信息 and cid 18 搜索机构. ANS: {"c":[org object, ...]}. Null on empty input or
     * malformed JSON.
     */
    public static synchronized List<OrganizeEntry> parseBatchGetOrgInfo(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseBatchGetOrgInfo resp is null");
            return null;
        }

        List<OrganizeEntry> list = null;
        try {
            list = new ArrayList<OrganizeEntry>();
            JSONObject respJson = new JSONObject(resp);
            JSONArray array = respJson.optJSONArray("c");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(parseOrg(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseBatchGetOrgInfo exp:" + e.toString());
            return null;
        }
        return list;
    }

    /**
     * cid 43 推荐机构. ANS: {"c":[org object, ...]}, as parseBatchGetOrgInfo.
     */
    public static synchronized List<OrganizeEntry> parseRecommandOrgInfo(String resp) {
        return parseBatchGetOrgInfo(resp);
    }

    /**
     * cid 21 机构成员列表, page "p" counted from 1. ANS: {"z":org id, "f":[{"i":user id}, ...]};
     * appends the ids to list.
     */
    public static synchronized void parserGetOrganizeUserList(String resp, List<Integer> list) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parserGetOrganizeUserList resp is null");
            return;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            JSONArray array = respJson.optJSONArray("f");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i).optInt("i"));
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserGetOrganizeUserList exp:" + e.toString());
        }
    }

    /**
     * cid 34 成员主题. ANS: {"z":org id, "c":[member object, ...]}.
     */
    public static synchronized List<OrganizeMemberEntry> parseBatchGetMemberInfo(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseBatchGetMemberInfo resp is null");
            return null;
        }

        List<OrganizeMemberEntry> list = null;
        try {
            list = new ArrayList<OrganizeMemberEntry>();
            JSONObject respJson = new JSONObject(resp);
            JSONArray array = respJson.optJSONArray("c");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(parseMember(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseBatchGetMemberInfo exp:" + e.toString());
            return null;
        }
        return list;
    }

    /**
     * cid 4 用户在机构中的权限. ANS: {"z":org id, "r":actor bits (1 subscribed, 2 vip, 4 member)}.
     */
    public static synchronized int parserOrgActor(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parserOrgActor resp is null");
            return 0;
        }

        try {
            return new JSONObject(resp).optInt("r");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserOrgActor exp:" + e.toString());
            return 0;
        }
    }

    /**
     * cid 5 发布内容: ANS {"c":content id}; cid 33 成员详情: ANS {"c":detail text}. Returns "c".
     */
    public static synchronized String parserPubContent(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parserPubContent resp is null");
            return null;
        }

        try {
            return new JSONObject(resp).optString("c");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserPubContent exp:" + e.toString());
            return null;
        }
    }

    /**
     * cid 7 内容详情. ANS: {"c":content id, "p":addition text}. Returns "p".
     */
    public static synchronized String parserContentDetail(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parserContentDetail resp is null");
            return null;
        }

        try {
            return new JSONObject(resp).optString("p");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserContentDetail exp:" + e.toString());
            return null;
        }
    }

    /**
     * cid 8/9 内容列表. ANS: {"z":org id, "l":[content object, ...]}. Appends to list; every
     * content gets the requested list type.
     */
    public static synchronized void parserOrgContentList(String resp, List<OrganizeContent> list, int type) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parserOrgContentList resp is null");
            return;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            JSONArray array = respJson.optJSONArray("l");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    OrganizeContent content = parseContent(array.getJSONObject(i));
                    content.setType(type);
                    list.add(content);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserOrgContentList exp:" + e.toString());
        }
    }

    /**
     * push cid 6 机构发布内容. PUSH: one content object.
     */
    public static synchronized OrganizeContent parserContentPush(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parserContentPush resp is null");
            return null;
        }

        try {
            return parseContent(new JSONObject(resp));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserContentPush exp:" + e.toString());
            return null;
        }
    }

    /**
     * push cid 14 to the org's admins: someone applies. PUSH: {"z", "x":org name, "i":applicant,
     * "n":applicant nick}
     */
    public static synchronized ApplyEntry parserApplyOrganizePush(String resp) {
        return parseApply(resp, "parserApplyOrganizePush");
    }

    /**
     * push cid 11 to each invited user. PUSH: {"z", "x":org name, "i":inviter, "n":inviter nick,
     * "t":logo}
     */
    public static synchronized ApplyEntry parserInviteOrganizePush(String resp) {
        return parseApply(resp, "parserInviteOrganizePush");
    }

    /**
     * push cid 16, an answer to an application or invite. PUSH: {"z", "x", "i":the user the
     * notification is about, "a":the answer}; the handler sets "a" as the ack of that user's
     * notification of the org.
     */
    public static synchronized ApplyEntry parserOrgResultPush(String resp) {
        return parseApply(resp, "parserOrgResultPush");
    }

    /**
     * push cid 29. PUSH: {"z", "x", "i":applicant, "n", "a":answer, "o":notification type}; the
     * handler acks the open type 11 (application) notifications of that user and org with "a" and
     * stores the push as a notification of type "o".
     */
    public static synchronized ApplyEntry parserOrgInviteAnsResultPush(String resp) {
        return parseApply(resp, "parserOrgInviteAnsResultPush");
    }

    /**
     * push cid 17. PUSH: {"z", "x", "i":user, "n", "t":logo, "a":answer, "o":notification type,
     * "d":time}; the handler acks the open type 20 (invite) notifications of that user and org
     * with "a", and "o" 70 with "a" 2 makes the receiver a member (actor 5). "d" must be present
     * in that case, since the handler parses it as the org's create time.
     */
    public static synchronized ApplyEntry parserOrgApplyAnsResultPush(String resp) {
        return parseApply(resp, "parserOrgApplyAnsResultPush");
    }

    /**
     * push cid 28 to the members of a deleted org. PUSH: {"z", "n":org name, "x":admin nick,
     * "i":admin id}, the keys of the delete request (cid 27).
     */
    public static synchronized ApplyEntry parserOrgDelPush(String resp) {
        ApplyEntry entry = parseApply(resp, "parserOrgDelPush");
        if (entry != null) {
            // delOrg sends the org name under "n" and the admin nick under "x".
            try {
                JSONObject respJson = new JSONObject(resp);
                entry.setOrgName(respJson.optString("n"));
                entry.setNickName(respJson.optString("x"));
            } catch (JSONException e) {
                LogUtil.printInfo(TAG, "parserOrgDelPush exp:" + e.toString());
            }
        }
        return entry;
    }

    /**
     * push cid 25 to a removed member. PUSH: {"z", "i":removed user id}
     */
    public static synchronized ApplyEntry parserDelOrganizeUserPush(String resp) {
        return parseApply(resp, "parserDelOrganizeUserPush");
    }

    /**
     * cid 35 创建文件夹. ANS: {"d":folder id}; written into dir.
     */
    public static synchronized void parserCreateFolder(ShareFileDir dir, String resp) {
        if (TextUtils.isEmpty(resp) || dir == null) {
            LogUtil.printInfo(TAG, "parserCreateFolder resp is null");
            return;
        }

        try {
            dir.setId(new JSONObject(resp).optString("d"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserCreateFolder exp:" + e.toString());
        }
    }

    /**
     * cid 37 文件夹列表. ANS: {"z":org id, "s":[{"d":folder id, "a":name, "b":member right, "v":vip
     * right, "c":subscriber right}, ...]}, the keys of cid 35.
     */
    public static synchronized List<ShareFileDir> parseShareFileDir(String orgId, String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseShareFileDir resp is null");
            return null;
        }

        List<ShareFileDir> list = null;
        try {
            list = new ArrayList<ShareFileDir>();
            JSONArray array = new JSONObject(resp).optJSONArray("s");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ShareFileDir dir = new ShareFileDir();
                    dir.setOrgId(orgId);
                    dir.setId(obj.optString("d"));
                    dir.setName(obj.optString("a"));
                    dir.setPermissionMem(obj.optInt("b"));
                    dir.setPermissionVip(obj.optInt("v"));
                    dir.setPermissionSub(obj.optInt("c"));
                    list.add(dir);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseShareFileDir exp:" + e.toString());
            return null;
        }
        return list;
    }

    /**
     * cid 40 文件列表. ANS: {"z":org id, "d":folder id, "s":[{"f":file id, "n":name, "c":type},
     * ...]}
     */
    public static synchronized List<ShareFile> parseShareFile(String orgId, String dirId, String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseShareFile resp is null");
            return null;
        }

        List<ShareFile> list = null;
        try {
            list = new ArrayList<ShareFile>();
            JSONArray array = new JSONObject(resp).optJSONArray("s");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ShareFile file = new ShareFile();
                    file.setOrgId(orgId);
                    file.setDirId(dirId);
                    file.setId(obj.optString("f"));
                    file.setName(obj.optString("n"));
                    file.setFileType(obj.optInt("c"));
                    list.add(file);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseShareFile exp:" + e.toString());
            return null;
        }
        return list;
    }

    /**
     * cid 38 上传 / cid 42 下载. ANS: {"f":file id (upload only), "k":file key}; written into file.
     */
    public static synchronized void parserGetUpFileKey(ShareFile file, String resp) {
        if (TextUtils.isEmpty(resp) || file == null) {
            LogUtil.printInfo(TAG, "parserGetUpFileKey resp is null");
            return;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            if (respJson.has("f")) {
                file.setId(respJson.optString("f"));
            }
            file.setFileKey(respJson.optString("k"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserGetUpFileKey exp:" + e.toString());
        }
    }

    /**
     * cid 22 机构客服. ANS: {"z":org id, "i":user id, "n":name, "p":phone, "h":head flag, "s":sex
     * flag, "d":signature}, the user keys of SchoolParser.parseUserBaseInfoResp.
     */
    public static synchronized UserEntity parseOrgService(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseOrgService resp is null");
            return null;
        }

        UserEntity entity = null;
        try {
            JSONObject respJson = new JSONObject(resp);
            entity = new UserEntity();
            entity.setUserId(respJson.optInt("i"));
            entity.setUserName(respJson.optString("n"));
            entity.setCellPhone(respJson.optString("p"));
            entity.setHeadFlag(respJson.optInt("h"));
            entity.setSexFlag(respJson.optInt("s"));
            entity.setSignature(respJson.optString("d"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseOrgService exp:" + e.toString());
            return null;
        }
        return entity;
    }

    /**
     * cid 44 签到. ANS: {"t":sign time (ms)}. Returns it, 0 when absent.
     */
    public static synchronized long parserSign(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parserSign resp is null");
            return 0;
        }

        try {
            return new JSONObject(resp).optLong("t");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parserSign exp:" + e.toString());
            return 0;
        }
    }

    /**
     * cid 45/46 签到列表. ANS: {"z":org id, "s":[{"i":user id, "n":user name, "d":location, "a":address,
     * "t":sign time (ms)}, ...]}, the keys of the sign request.
     */
    public static synchronized List<SignEntry> parseSignList(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseSignList resp is null");
            return null;
        }

        List<SignEntry> list = null;
        try {
            list = new ArrayList<SignEntry>();
            JSONArray array = new JSONObject(resp).optJSONArray("s");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    SignEntry entry = new SignEntry();
                    entry.setUserId(obj.optInt("i"));
                    entry.setUserName(obj.optString("n"));
                    entry.setLocation(obj.optString("d"));
                    entry.setAddress(obj.optString("a"));
                    entry.setTimeStamp(obj.optLong("t"));
                    list.add(entry);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseSignList exp:" + e.toString());
            return null;
        }
        return list;
    }
}
