/*
 * Builds the JSON request bodies for organization commands: creating and querying organizations,
 * joining, inviting and removing members, publishing and listing content, shared folders and
 * files, and sign-ins. Each static method fills a fresh JSONObject with single-letter keys taken
 * straight from its arguments, sometimes adding a JSONArray of small objects, and returns its
 * toString(). On a JSONException the method logs under TAG and returns the empty string, so
 * callers get "" instead of an exception. The methods share no state, and one key letter can mean
 * different things in different bodies, so each body fits only its own command.
 */
package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.lanmenix.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizePackge {

    /**
     * Log tag, the simple class name.
     */
    public final static String TAG = OrganizePackge.class.getSimpleName();


    /**
     * 创建机构
     *
     * @param name   机构名称
     * @param type   机构主题
     * @param tag    机构标志文件ID
     * @param verify 是否需要审核
     * @return
     */
    public static String createOrganize(String name, String type, String tag, boolean verify) {
        // Stays "" if building the body fails, and that is what the caller then gets back.
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // With org.json, putting a null value removes the key, so a null name, type or tag is
            // left out of the body and no null is sent.
            json.put("n", name);//名称
            json.put("c", type);//主题
            json.put("t", tag);//标志
            // "k" is present only when verify is true, and then holds 2; without review the key is
            // absent. For example ("A","1","f",true) gives {"n":"A","c":"1","t":"f","k":2}.
            if (verify) {
                json.put("k", 2);//审核
            }
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "createOrganize exp:" + e.toString());
        }
        return reqBody;
    }


    /**
     * 获取机构详情
     *
     * @param orgId 机构ID
     * @return
     */
    public static String getOrganizeDetail(String orgId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // The organization id always goes under "z", the key every organization-scoped body in
            // this class uses for it.
            json.put("z", orgId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "queryOrganizeDetail exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取机构列表
     *
     * @param type 类型
     * @param timestamp 时间戳
     * @return
     */
    public static String getOrganizeList(int type, long timestamp) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // Both values are sent as JSON numbers, so (1, 0) gives {"c":1,"t":0}.
            json.put("c", type);
            json.put("t", timestamp);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getOrganizeList exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取机构信息
     *
     * @param organizeIds 机构列表
     * @return
     */
    public static String getOrganizeInfos(List<String> organizeIds) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();

            JSONArray jsArray = new JSONArray();
            // organizeIds must not be null, since size() is called on it and only JSONException is
            // caught. Each id becomes its own object, so ["a","b"] yields
            // {"c":[{"z":"a"},{"z":"b"}]}; an empty list sends "c":[].
            for (int i = 0; i < organizeIds.size(); i++) {
                JSONObject tempJson = new JSONObject();
                tempJson.put("z", organizeIds.get(i));
                jsArray.put(tempJson);
            }
            json.put("c", jsArray);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getOrganizeList exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 订阅机构
     *
     * @param orgId 机构ID
     * @return
     */
    public static String addOrganize(String orgId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "addOrganize exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 取消订阅机构
     *
     * @param orgId    机构ID
     * @param unscribe 类型
     * @return
     */
    public static String unSubOrganize(String orgId, int unscribe) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // The unsubscribe type is sent unchanged as a number under "c".
            json.put("c", unscribe);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "unSubOrganize exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 剔除机构成员
     *
     * @param orgId  机构ID
     * @param userId 用户ID
     * @param types  用户类型
     * @return
     */
    public static String deleteOrganizeUser(String orgId, int userId, int types) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // User id and user type go as numbers under "i" and "c", beside the organization id.
            json.put("i", userId);
            json.put("c", types);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "createOrganize exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取机构用户列表
     *
     * @param orgId 机构ID
     * @param page  分页参数
     * @return
     */
    public static String getOrganizeUserList(String orgId, int page) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // The page value goes under "p" exactly as given.
            json.put("p", page);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getOrganizeUserList exp:" + e.toString());
        }
        return reqBody;
    }


    /**
     * 申请加入机构
     *
     * @param orgId   机构ID
     * @param orgName 机构名称
     * @param name    用户名称
     * @param type    加入类型
     * @return
     */
    public static String applyOrganize(String orgId, String orgName, String name, int type) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // "x" carries the organization name, "n" the user's name and "c" the join type.
            json.put("x", orgName);
            json.put("n", name);
            json.put("c", type);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "applyOrganize exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 审核加入机构
     *
     * @param orgId  机构ID
     * @param userId 用户ID
     * @param type   审核结果
     * @param rs     加入类型
     * @return
     */
    public static String procApplyOrganize(String orgId, int userId, int type, int rs) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("i", userId);
            // The review result goes under "a" and the join type under "c"; the user id is the one
            // being reviewed.
            json.put("a", type);
            json.put("c", rs);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "procApplyOrganize exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 邀请成员
     *
     * @param orgId   机构ID
     * @param orgName 机构名称
     * @param name    用户名称
     * @param type    加入类型
     * @param tag     机构标志文件ID
     * @param users   用户列表ID
     * @return
     */
    public static String inviteOrganize(String orgId, String orgName, String name, int type, String tag, List<Integer> users) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("x", orgName);
            json.put("n", name);
            json.put("c", type);
            json.put("t", tag);

            JSONArray jsArray = new JSONArray();
            // users must not be null. Each id becomes {"i":id}, so [5,7] gives
            // "f":[{"i":5},{"i":7}], and a null element becomes an empty object, because put with
            // null removes the key.
            for (Integer id : users) {
                JSONObject tempJson = new JSONObject();
                tempJson.put("i", id);
                jsArray.put(tempJson);
            }
            json.put("f", jsArray);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "inviteOrganize exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 审核邀请
     *
     * @param orgId  机构ID
     * @param userId 创建者ID
     * @param type   审核结果
     * @param rs     加入类型
     * @return
     */
    public static String ansInviteOrganize(String orgId, int userId, int type, int rs) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // Same four keys as procApplyOrganize; here "i" holds the creator's id.
            json.put("z", orgId);
            json.put("a", type);
            json.put("i", userId);
            json.put("c", rs);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "procApplyOrganize exp:" + e.toString());
        }
        return reqBody;
    }


    /**
     * 生成发布内容的请求参数
     *
     * @param start    参数u
     * @param index    参数r
     * @param count    参数n
     * @param orgId    机构id
     * @param title    内容标题
     * @param desc     内容头
     * @param topicId  内容附加信息
     * @param text     文本
     * @param fileList 文件列表
     * @return
     */
    public static String getContentReqBody(int start, int index, int count, String orgId,
                                           String title, String desc, String topicId,
                                           String text, List<FileParam> fileList) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // start, index and count always go under "u", "r" and "n"; each text field below is
            // added only when non-empty, so a null and an empty string both leave that key out.
            json.put("u", start);
            json.put("r", index);
            json.put("n", count);
            json.put("z", orgId);
            if (!TextUtils.isEmpty(title)) {
                json.put("c", title);
            }
            if (!TextUtils.isEmpty(desc)) {
                json.put("k", desc);
            }
            if (!TextUtils.isEmpty(topicId)) {
                json.put("p", topicId);
            }
            if (!TextUtils.isEmpty(text)) {
                json.put("f", text);
            }

            JSONArray jsArray = new JSONArray();
            // The null test in the loop condition lets a null list through with no iterations, and
            // null entries are skipped.
            for (int i = 0; fileList != null && i < fileList.size(); i++) {
                FileParam sfp = fileList.get(i);
                if (sfp == null) {
                    continue;
                }
                JSONObject tempJson = new JSONObject();
                // Each file becomes {"t":type,"l":duration,"a":fileId}.
                tempJson.put("t", sfp.getFileType());
                tempJson.put("l", sfp.getDuration());
                tempJson.put("a", sfp.getFileId());
                jsArray.put(tempJson);
            }

            // The test is on the list, not the array: a list holding only [null] still sends
            // "s":[], while a null or empty list sends no "s" at all.
            if (fileList != null && !fileList.isEmpty()) {
                json.put("s", jsArray);
            }

            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getContentReqBody exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 删除机构
     *
     * @param orgId     机构ID
     * @param orgName   机构名称
     * @param adminNick 管理员昵称
     * @return
     */
    public static String delOrg(String orgId, String orgName, String adminNick) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // In this body "x" carries the admin nickname and "n" the organization name.
            json.put("z", orgId);
            json.put("x", adminNick);
            json.put("n", orgName);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "delOrg exp:" + e.toString());
        }
        return reqBody;
    }


    /***
     * 修改机构信息
     * @param orgId      机构ID
     * @param subject    机构主题
     * @param logoFileId 机构标志文件ID
     * @return
     */
    public static String updateOrg(String orgId, String subject, String logoFileId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // Only non-empty fields are sent, so a call with both empty sends just {"z":orgId}.
            if (!TextUtils.isEmpty(subject)) {
                json.put("c", subject);
            }
            if (!TextUtils.isEmpty(logoFileId)) {
                json.put("t", logoFileId);
            }
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "delOrg exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取机构内容列表
     *
     * @param orgId      机构ID
     * @param startIndex 起始编号
     * @param endIndex   结束编号，小于0时不传
     * @param up         true 往上加载  false 往下加载
     * @return
     */
    public static String getOrgContentList(String orgId, int startIndex, int endIndex, boolean up) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("f", startIndex);
            // Direction is coded as 1 for up and 2 for down. "e" is sent only when endIndex >= 0,
            // so ("9", 10, -1, false) gives {"z":"9","f":10,"t":2}.
            json.put("t", up ? 1 : 2);
            if (endIndex >= 0) {
                json.put("e", endIndex);
            }
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getOrgContentList exp:" + e.toString());
        }
        return reqBody;
    }


    /**
     * 点赞
     *
     * @param orgId           机构ID
     * @param orgContentMsgId 内容编号ID
     * @return
     */
    public static String pariseContent(String orgId, String orgContentMsgId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // The content id goes under "g" in this body; reportContent sends it under "q".
            json.put("g", orgContentMsgId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "pariseContent exp:" + e.toString());
        }
        return reqBody;
    }


    /**
     * 举报内容
     *
     * @param orgId           机构ID
     * @param orgContentMsgId 内容编号ID
     * @param rs              发布者
     * @return
     */
    public static String reportContent(String orgId, String orgContentMsgId, int rs) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("q", orgContentMsgId);
            // rs, described as the publisher, is sent as a number under "i".
            json.put("i", rs);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "reportContent exp:" + e.toString());
        }
        return reqBody;
    }


    /**
     * 获取主持人列表的请求参数
     *
     * @param orgId 机构ID
     * @return 命令请求参数
     */
    public static String getActor(String orgId) {
        String reqes = "";
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("z", orgId);
            reqes = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getActor exp:" + e.toString());
        }
        return reqes;
    }

    /**
     * 获取内容详情
     *
     * @param contendId 内容ID
     * @return
     */
    public static String getContentDetail(String contendId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // This body has no "z"; the content id alone goes under "c".
            json.put("c", contendId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getContentDetail exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 搜索机构
     *
     * @param searchCentent 搜索内容
     * @param page          分页参数
     * @return
     */
    public static String getSearchOrg(String searchCentent, int page) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // The search text goes under "c" and the page under "p".
            json.put("c", searchCentent);
            json.put("p", page);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getSearchOrg exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取机构用户信息
     *
     * @param orgId 机构ID
     * @param mId   用户ID
     * @return
     */
    public static String getOrgMemberDetail(String orgId, int mId) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("i", mId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getOrgMemberDetail exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 批量获取成员主题
     * @param orgId  机构ID
     * @param members 成员ID列表
     * @return
     */
    public static String getOrgMembersSubject(String orgId, List<Integer> members) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            JSONArray jsArray = new JSONArray();
            // members must not be null. Each id becomes {"i":id} inside "c", so [3] gives
            // {"z":orgId,"c":[{"i":3}]}.
            for (int i = 0; i < members.size(); i++) {
                JSONObject tempJson = new JSONObject();
                tempJson.put("i", members.get(i));
                jsArray.put(tempJson);
            }
            json.put("c", jsArray);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getOrgMembersSubject exp:" + e.toString());
        }
        return reqBody;
    }


    /**
     * 创建共享文件夹
     *
     * @param orgId   机构ID
     * @param tag     文件夹名称
     * @param user    普通成员权限
     * @param vipMem  vip成员权限
     * @param sucrbe  订阅用户权限
     * @return
     */
    public static String getCreateShareFolder(String orgId, String tag, int user, int vipMem, int sucrbe) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // The folder name goes under "a"; the three permission levels go under "b" for
            // ordinary members, "v" for VIP members and "c" for subscribers, the same keys
            // getUpdateFolderRight uses.
            json.put("a", tag);
            json.put("b", user);
            json.put("v", vipMem);
            json.put("c", sucrbe);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getCreateShareFolder exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 修改文件夹权限
     *
     * @param orgId      机构ID
     * @param folderId   文件夹ID
     * @param permissionMem  普通成员权限
     * @param permissionVip  vip权限
     * @param permissionSub  订阅用户权限
     * @return
     */
    public static String getUpdateFolderRight(String orgId, String folderId, int permissionMem, int permissionVip, int permissionSub) {
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // "d" holds the folder id here and in each folder and file body below.
            json.put("d", folderId);
            json.put("b", permissionMem);
            json.put("v", permissionVip);
            json.put("c", permissionSub);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getUpdateFolderRight exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取文件夹列表信息
     * @param orgId  机构ID
     * @return
     */
    public static String getListDir(String orgId){
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            // The organization id is the only field this body carries.
            json.put("z", orgId);
                reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getListDir exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 删除文件夹
     *
     * @param orgId  机构ID
     * @param dirId  文件夹ID
     * @return
     */
    public static String getDelDir(String orgId, String dirId){
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("d", dirId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getDelDir exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 获取文件列表信息
     *
     * @param orgId   机构ID
     * @param dirId   文件夹ID
     * @param page    分页参数
     * @return
     */
    public static String getListFile(String orgId, String dirId, int page){
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("d", dirId);
            // The page value goes under "p" exactly as given.
            json.put("p", page);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getListDir exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 删除文件
     *
     * @param orgId  机构ID
     * @param dirId  文件夹ID
     * @param fileId 文件id
     * @return
     */
    public static String getDelFiel(String orgId, String dirId, String fileId){
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("d", dirId);
            // The file id goes under "f"; getDownloadShareFileKey sends the same three keys.
            json.put("f", fileId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getDelFiel exp:" + e.toString());
        }
        return reqBody;
    }


    /**
     * 文件上传
     *
     * @param orgId    机构ID
     * @param dirId    文件夹ID
     * @param FileName 文件名称
     * @param type     文件类型
     * @return
     */
    public static String getShareFileKey(String orgId, String dirId, String FileName, int type){
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("d", dirId);
            // The file name goes under "n" and the file type as a number under "c".
            json.put("n", FileName);
            json.put("c", type);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getUploadShareFileKey exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 文件下载
     *
     * @param orgId  机构ID
     * @param dirId  文件夹ID
     * @param fileId 文件ID
     * @return
     */
    public static String getDownloadShareFileKey(String orgId, String dirId, String fileId){
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            json.put("d", dirId);
            json.put("f", fileId);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getDownloadShareFileKey exp:" + e.toString());
        }
        return reqBody;
    }

    /**
     * 设置签到信息
     * @param orgId      机构ID
     * @param location   位置
     * @param address    地址
     * @return
     */
    public static String getSign(String orgId, String location, String address){
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // Here "d" holds the location and "a" the address, both sent exactly as given.
            json.put("d", location);
            json.put("a", address);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getSign exp:" + e.toString());
        }
        return reqBody;
    }



    /**
     * 获取签到列表信息
     * @param date   日期
     * @param orgId  机构ID
     * @param page   分页参数
     * @return
     */
    public static String getSignList(String date, String orgId, int page){
        String reqBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("z", orgId);
            // The date is sent only when it is non-empty, and then as a JSON number: "15" sends
            // "d":15. date must hold a decimal integer. Integer.parseInt throws
            // NumberFormatException otherwise, and the JSONException catch does not handle it.
            if (!TextUtils.isEmpty(date))
            json.put("d", Integer.parseInt(date));
            // The page is always sent, whether or not a date was included.
            json.put("p", page);
            reqBody = json.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getSignList exp:" + e.toString());
        }
        return reqBody;
    }

}
