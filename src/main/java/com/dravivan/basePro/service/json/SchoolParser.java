/*
 * Turns JSON response strings from the school service into entity objects: users, schools and
 * classes, homework with its comments and time statistics, notices, activities and participations,
 * footprints and mileposts, and file parameters. Every parser follows the same shape. An empty
 * input is logged and yields null, 0 or nothing added. Otherwise the text becomes a JSONObject and
 * single-letter keys are copied into setters with optInt, optLong or optString, so absent keys
 * fall back to 0 or an empty string. Nested arrays of attachment objects keyed "a", "t" and "l"
 * become FileParam or ParticipateFileParam entries. A JSONException makes most methods log and
 * return null, while methods that fill a caller's list keep whatever they appended before the
 * failure. All but two methods are static synchronized, so those share one lock on the class and
 * run one at a time.
 */
package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.ParticipateFileParam;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.GreatHomework;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.HomeworkOperate;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.entity.school.NoticeActiveAccounting;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.SchoolUserExtrasInfo;
import com.dravivan.basePro.service.entity.school.WorkAccounting;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static parsers live here; no instance is needed, and the sole field is the log tag.
 */
public class SchoolParser {

    /**
     * The log tag is taken from the class name, so messages from every parser below carry the same
     * prefix.
     */
    private static final String TAG = SchoolParser.class.getSimpleName();


    /**
     * Builds a SchoolUser from the top-level keys. Only when key "x" is present does it add one
     * SchoolEntity holding the classes listed under "c". This method catches every Exception, not
     * only JSONException, so any runtime failure while reading also gives null, as does empty
     * input.
     */
    public static synchronized SchoolUser parseUserInfo(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseUserInfo resp is null");
            return null;
        }

        SchoolUser data = null;
        try {

            LogUtil.printInfo(TAG, "parseUserInfo resp ------  "+resp);
            data = new SchoolUser();
            JSONObject respJson = new JSONObject(resp);
            data.setUserId(respJson.optInt("i"));
            data.setCharacter(respJson.optString("r"));
            data.setNickName(respJson.optString("n"));
            data.setHead(respJson.optInt("h"));
            data.setPhone(respJson.optString("p"));
            LogUtil.printInfo(TAG, "parseUserInfo 111111  ");
            SchoolEntity schoolEntity = null;
            // has("x") is tested rather than relying on optString, so a response without "x"
            // leaves the user with no school at all instead of one school whose id is an empty
            // string.
            if (respJson.has("x")) {
                schoolEntity = new SchoolEntity();
                // The school is added to the user before its id and classes are filled. Later
                // steps mutate that same object, so the result matches filling it first.
                data.getSchools().add(schoolEntity);
                schoolEntity.setSchoolId(respJson.optString("x"));
                LogUtil.d("parseUserInfo 22222");
                Object jsonClasses = respJson.opt("c");
                // A "c" value that is missing or is not an array is skipped, leaving the school
                // with no classes rather than failing the whole parse.
                if (jsonClasses != null && jsonClasses instanceof JSONArray) {
                    JSONArray classArray = (JSONArray) jsonClasses;
                    for (int i = 0; i < classArray.length(); i++) {
                        JSONObject item = (JSONObject) classArray.getJSONObject(i);
                        ClassEntity classEntity = new ClassEntity();
                        classEntity.setClassId(item.optString("i"));
                        classEntity.setClassName(item.optString("n"));
                        // Each element of "s" is an object whose integer "i" is stored as a child
                        // id, and an element lacking "i" adds 0. For "s": [{"i":7},{"i":9}] the
                        // class gets children 7 and 9 in that order.
                        JSONArray array = item.optJSONArray("s");
                        if (array != null) {
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                classEntity.getChildren().add(obj.optInt("i"));
                            }
                        }
                        schoolEntity.getClasses().add(classEntity);
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.printInfo(TAG, "parseUserInfo exp:" + e.toString());
            return null;
        }

        return data;
    }

    /**
     * Appends one Homework per element of the "k" array to the caller's list, which must not be
     * null. Nothing is cleared first, so repeated calls accumulate. If an element is malformed,
     * the JSONException is logged, and the homeworks appended before it stay in the list.
     */
    public static synchronized void parseHomeworks(String resp, List<Homework> homeworks) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseHomeworks resp is null");
            return;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            Object obj = respJson.opt("k");
            // Using opt plus instanceof means a "k" that is missing, JSON null or not an array
            // yields no homeworks rather than an exception.
            if (obj != null && obj instanceof JSONArray) {
                JSONArray workArray = (JSONArray) obj;
                for (int i = 0; i < workArray.length(); i++) {
                    Homework homework = new Homework();
                    JSONObject item = workArray.getJSONObject(i);
                    homework.setClassId(item.optString("c"));
                    homework.setHomeworkId(item.optString("d"));
                    homework.setPublisherId(item.optInt("i"));
                    homework.setPublishTimestamp(item.optString("t"));
                    homework.setSubject(item.optString("k"));
                    homework.setWordContent(item.optString("p"));

                    // Each element of "f" becomes a FileParam: "a" is the file id, "t" the type
                    // and "l" the duration, each empty or 0 when absent.
                    Object atts = item.opt("f");
                    if (atts != null && atts instanceof JSONArray) {
                        JSONArray attsArray = (JSONArray) atts;
                        for (int j = 0; j < attsArray.length(); j++) {
                            JSONObject att = attsArray.getJSONObject(j);
                            FileParam fp = new FileParam();
                            fp.setFileId(att.optString("a"));
                            fp.setFileType(att.optInt("t"));
                            fp.setDuration(att.optInt("l"));
                            homework.getAttachs().add(fp);
                        }
                    }
                    // The homework is added only after its attachments are read. An exception
                    // inside an attachment therefore leaves this item out while earlier items
                    // stay.
                    homeworks.add(homework);
                }
            }

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworks exp:" + e.toString());
        }
    }

    /**
     * Reads a single homework object from the top level, using the same keys as a list item in
     * parseHomeworks, but without content text or attachments.
     */
    public static synchronized Homework parseHomeworkPush(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseHomeworkPush resp is null");
            return null;
        }

        Homework homework = null;
        try {

            homework = new Homework();
            JSONObject respJson = new JSONObject(resp);
            homework.setClassId(respJson.optString("c"));
            homework.setHomeworkId(respJson.optString("d"));
            homework.setPublisherId(respJson.optInt("i"));
            homework.setPublishTimestamp(respJson.optString("t"));
            homework.setSubject(respJson.optString("k"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworkPush exp:" + e.toString());
            return null;
        }

        return homework;
    }

    /**
     * Parses a report of time used on one homework: "d" is the homework id, "i" the user id, and
     * "t" the time as an int. Missing keys give an empty id and zeros rather than a failure; only
     * unparseable text gives null.
     */
    public static synchronized WorkTimeUseEntity parseUseTimePush(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseUseTimePush resp is null");
            return null;
        }

        WorkTimeUseEntity entity = null;
        try {

            entity = new WorkTimeUseEntity();
            JSONObject respJson = new JSONObject(resp);
            entity.setHomeworkId(respJson.optString("d"));
            entity.setUserId(respJson.optInt("i"));
            entity.setUseTime(respJson.optInt("t"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworkPush exp:" + e.toString());
            return null;
        }
        return entity;
    }

    /**
     * Unlike the push and list forms, this reads the expected time from "w" and takes no class,
     * publisher or timestamp. Attachments in "f" use the same "a"/"t"/"l" layout as elsewhere in
     * this class.
     */
    public static synchronized Homework parseHomeworkDetail(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseHomeworkDetail resp is null");
            return null;
        }

        Homework homework = null;
        try {

            homework = new Homework();
            JSONObject respJson = new JSONObject(resp);
            homework.setHomeworkId(respJson.optString("d"));
            homework.setSubject(respJson.optString("k"));
            homework.setExpectTime(respJson.optInt("w"));
            homework.setWordContent(respJson.optString("p"));

            Object array = respJson.opt("f");
            if (array != null && array instanceof JSONArray) {
                JSONArray files = (JSONArray) array;
                for (int i = 0; i < files.length(); i++) {
                    FileParam sf = new FileParam();
                    JSONObject item = files.getJSONObject(i);
                    sf.setFileType(item.optInt("t"));
                    sf.setDuration(item.optInt("l"));
                    sf.setFileId(item.optString("a"));
                    homework.getAttachs().add(sf);
                }
            }

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworkDetail exp:" + e.toString());
            return null;
        }

        return homework;
    }


    /**
     * Reads only "d" and "t" into the homework id and publish timestamp; every other Homework
     * field stays as the constructor left it.
     */
    public static synchronized Homework parseHomeworkPub(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseHomeworkDetail resp is null");
            return null;
        }

        Homework homework = null;
        try {

            homework = new Homework();
            JSONObject respJson = new JSONObject(resp);
            homework.setHomeworkId(respJson.optString("d"));
            homework.setPublishTimestamp(respJson.optString("t"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworkDetail exp:" + e.toString());
            return null;
        }

        return homework;
    }

    /**
     * Every entry shares the homework id from the top-level "d". Each element of "o" supplies its
     * own timestamp, text and a single picture id from "f". An element without "f" still adds an
     * empty string to the picture ids.
     */
    public static synchronized void parseGreatHomeworks(String resp, List<GreatHomework> homeworks) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseGreatHomeworks resp is null");
            return;
        }

        try {

            JSONObject respJson = new JSONObject(resp);
            String homeworkId = respJson.optString("d");
            Object respArray = respJson.opt("o");
            if (respArray != null && respArray instanceof JSONArray) {
                JSONArray array = (JSONArray) respArray;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    GreatHomework homework = new GreatHomework();
                    homework.setHomeworkId(homeworkId);
                    homework.setTimestamp(item.optString("c"));
                    homework.setWordContent(item.optString("p"));
                    homework.getPictureIds().add(item.optString("f"));
                    homeworks.add(homework);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseGreatHomeworks exp:" + e.toString());
        }
    }

    /**
     * Appends one HomeworkComment per element of "m", each stamped with the top-level "d" homework
     * id. The "c" timestamp is read as a long and turned into its decimal string, so 1500000
     * becomes "1500000" and a missing value becomes "0".
     */
    public static synchronized void parseHomeworkComments(String resp, List<HomeworkComment> comments) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseHomeworkComments resp is null");
            return;
        }

        try {
            JSONObject respJson = new JSONObject(resp);
            String homeworkId = respJson.optString("d");
            Object commentArray = respJson.opt("m");
            if (commentArray != null && commentArray instanceof JSONArray) {
                JSONArray array = (JSONArray) commentArray;
                for (int i = 0; i < array.length(); i++) {
                    HomeworkComment comment = new HomeworkComment();
                    comment.setHomeworkId(homeworkId);
                    JSONObject item = array.getJSONObject(i);
                    comment.setCommentId(item.optString("w"));
                    comment.setPubUserId(item.optInt("i"));
                    comment.setTimestamp(String.valueOf(item.optLong("c")));
                    comment.setCommentContent(item.optString("p"));
                    // The helper catches its own JSONException, so a bad attachment list is logged
                    // there and does not stop this comment from being added on the next line.
                    parseCommentAttachs(comment, item);
                    comments.add(comment);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworkComments exp:" + e.toString());
        }

    }

    /**
     * Reads the "s" array of one comment item and passes each decoded FileParam to setAttach, one
     * call per element in array order. Failures are logged and swallowed here instead of reaching
     * parseHomeworkComments.
     */
    private static void parseCommentAttachs(HomeworkComment comment, JSONObject item) {
        try {
            Object commentAttachs = item.opt("s");
            if (commentAttachs != null && commentAttachs instanceof JSONArray) {
                JSONArray attachs = (JSONArray) commentAttachs;
                for (int i = 0; i < attachs.length(); i++) {
                    FileParam sf = new FileParam();
                    JSONObject sfItem = attachs.getJSONObject(i);
                    sf.setFileType(sfItem.optInt("t"));
                    sf.setDuration(sfItem.optInt("l"));
                    sf.setFileId(sfItem.optString("a"));
                    comment.setAttach(sf);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseCommentAttachs exp:" + e.toString());
        }
    }

    /**
     * Maps a homework's time statistics as ints: own consumed time from "c", maximum from "z",
     * minimum from "d" and average from "a". The user id is read with optString, so a numeric "i"
     * of 42 arrives as the string "42".
     */
    public static synchronized WorkAccounting parseHomeworkAccounting(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseHomeworkAccounting resp is null");
            return null;
        }

        WorkAccounting accounting = null;
        try {

            accounting = new WorkAccounting();
            JSONObject respJson = new JSONObject(resp);
            accounting.setWorkId(respJson.optString("h"));
            accounting.setUserId(respJson.optString("i"));
            accounting.setComsumTime(respJson.optInt("c"));
            accounting.setMaxConsumTime(respJson.optInt("z"));
            accounting.setMinConsumTime(respJson.optInt("d"));
            accounting.setAverageConsumeTime(respJson.optInt("a"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworkAccounting exp:" + e.toString());
            return null;
        }

        return accounting;
    }

    /**
     * Returns a map with up to two keys mirroring the response. "r" holds entries with a user id
     * and consumed time, and "w" holds entries with a user id only. A key is present only when the
     * matching response value is an array, so callers must handle a missing key as well as an
     * empty list. Null is returned only for empty input or a parse failure.
     */
    public static synchronized Map<String, List<WorkAccounting>> parseHwDetailAccounting(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseHwDetailAccounting resp is null");
            return null;
        }

        Map<String, List<WorkAccounting>> map = null;
        try {

            map = new HashMap<>();
            JSONObject respJson = new JSONObject(resp);

            Object accountObj = respJson.opt("r");
            if (accountObj != null && accountObj instanceof JSONArray) {
                JSONArray accountArray = (JSONArray) accountObj;
                List<WorkAccounting> accounts = new ArrayList<>();
                WorkAccounting entity = null;
                for (int i = 0; i < accountArray.length(); i++) {
                    entity = new WorkAccounting();
                    JSONObject item = accountArray.getJSONObject(i);
                    entity.setUserId(item.optString("i"));
                    entity.setComsumTime(item.optInt("t"));
                    accounts.add(entity);
                }

                // The list enters the map only after its loop completes. If any element throws,
                // the catch returns null, so no partially filled list reaches the caller.
                map.put("r", accounts);
            }

            Object wAccountObj = respJson.opt("w");
            if (wAccountObj != null && wAccountObj instanceof JSONArray) {
                JSONArray accountArray = (JSONArray) wAccountObj;
                List<WorkAccounting> unAccounts = new ArrayList<>();
                WorkAccounting entity = null;

                for (int i = 0; i < accountArray.length(); i++) {
                    entity = new WorkAccounting();
                    JSONObject item = accountArray.getJSONObject(i);
                    entity.setUserId(item.optString("i"));
                    unAccounts.add(entity);
                }

                map.put("w", unAccounts);
            }

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHwDetailAccounting exp:" + e.toString());
            return null;
        }
        return map;
    }

    /**
     * Appends each subject name ("n" of each "k" element) to the caller's list and returns the
     * class id from "c". The class id is read after the loop, so on a JSONException null is
     * returned even though names already added stay in the list. A missing "c" returns an empty
     * string, not null.
     */
    public static synchronized String parseClassSubjects(String resp, List<String> subjects) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseClassSubjects resp is null");
            return null;
        }

        String classId = null;
        try {
            JSONObject respJson = new JSONObject(resp);
            Object subObj = respJson.opt("k");
            if (subObj != null && subObj instanceof JSONArray) {
                JSONArray array = (JSONArray) subObj;
                for (int i = 0; i < array.length(); i++) {
                    subjects.add(array.getJSONObject(i).optString("n"));
                }
            }
            classId = respJson.optString("c");
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseClassSubjects exp:" + e.toString());
            return null;
        }
        return classId;
    }

    /**
     * Runs the same parse as parseNoticeDetail, then sets scope 1; parseSchoolNotice below sets 0.
     * Calling the synchronized parseNoticeDetail while holding the class lock works because Java
     * monitors are reentrant.
     */
    public static synchronized NoticeEntity parseClassNotice(String resp) {
        NoticeEntity entry = parseNoticeDetail(resp);
        if (entry != null) {
            entry.setScope(1);
        }
        return entry;
    }

    public static synchronized NoticeEntity parseSchoolNotice(String resp) {
        NoticeEntity entry = parseNoticeDetail(resp);
        if (entry != null) {
            entry.setScope(0);
        }
        return entry;
    }

    /**
     * Leaves the scope untouched so the two wrappers above can set it. Attachments come from "s"
     * rather than the "f" key used by homework; here "f" is a single file id.
     */
    public static synchronized NoticeEntity parseNoticeDetail(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseNoticeDetail resp is null");
            return null;
        }

        NoticeEntity entity = null;
        try {

            entity = new NoticeEntity();
            JSONObject respJson = new JSONObject(resp);

            entity.setNoticeId(respJson.optString("g"));
            entity.setNoticeName(respJson.optString("n"));
            entity.setNoticeLink(respJson.optString("h"));
            entity.setType(respJson.optInt("o"));
            entity.setReceipt(respJson.optInt("r"));
            entity.setSchoolId(respJson.optString("x"));
            // The "d" value is read as a long and stored as its string form, so a missing key
            // yields "0" rather than an empty string.
            entity.setNoticeTimestamp(String.valueOf(respJson.optLong("d")));
            entity.setClassId(respJson.optString("c"));
            entity.setNoticeContent(respJson.optString("p"));
            entity.setFileId(respJson.optString("f"));

            Object jsonObj = respJson.opt("s");
            if (jsonObj != null && jsonObj instanceof JSONArray) {
                JSONArray array = (JSONArray) jsonObj;
                for (int i = 0; i < array.length(); i++) {
                    FileParam sf = new FileParam();
                    JSONObject sfObj = array.getJSONObject(i);
                    sf.setDuration(sfObj.optInt("l"));
                    sf.setFileId(sfObj.optString("a"));
                    sf.setFileType(sfObj.optInt("t"));
                    entity.getAttachs().add(sf);
                }
            }

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseNoticeDetail exp:" + e.toString());
            return null;
        }
        return entity;
    }

    public static synchronized ClassEntity parseClassSchedule(String resp) {
        return null;
    }

    /**
     * Reads the notice id from "g", two counters from "s" and "h", and a percentage kept as text
     * from "b". parseActiveAccounting fills the same type from different keys.
     */
    public static synchronized NoticeActiveAccounting parseNoticeAccounting(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseNoticeAccounting resp is null");
            return null;
        }

        NoticeActiveAccounting entity = null;
        try {

            entity = new NoticeActiveAccounting();

            JSONObject respJson = new JSONObject(resp);
            entity.setNoticeId(respJson.optString("g"));
            entity.setCount1(respJson.optInt("s"));
            entity.setCount2(respJson.optInt("h"));
            entity.setPercentAge(respJson.optString("b"));

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseNoticeAccounting exp:" + e.toString());
            return null;
        }
        return entity;
    }

    /**
     * Builds one ActiveEntity per element of "n", each given the class id from the top-level "b"
     * and an empty school id. Returns an empty list, not null, when "n" is absent or not an array;
     * null comes only from empty input or a JSONException.
     */
    public static synchronized List<ActiveEntity> parseActiveList(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseActiveList resp is null");
            return null;
        }

        List<ActiveEntity> list = null;
        try {
            list = new ArrayList<>();
            JSONObject respJson = new JSONObject(resp);

            String classId = respJson.optString("b");

            JSONArray array = respJson.optJSONArray("n");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    ActiveEntity activeEntity = new ActiveEntity();
                    activeEntity.setClassId(classId);
                    activeEntity.setSchoolId("");
                    activeEntity.setActiveName(obj.optString("n"));
                    // Publish time is read from "k" as a long here, while the push form below
                    // reads it from "t".
                    activeEntity.setPubTime(obj.optLong("k"));
                    activeEntity.setActiveId(obj.optString("g"));
                    activeEntity.setWordContent(obj.optString("p"));
                    list.add(activeEntity);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseActiveList exp:" + e.toString());
            return null;
        }

        return list;
    }

    /**
     * Fills only school, class, activity id and publish time; name, text and attachments are not
     * read from this form.
     */
    public static synchronized ActiveEntity parseActivePush(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseActivePush resp is null");
            return null;
        }

        ActiveEntity entity = null;
        try {

            entity = new ActiveEntity();
            JSONObject respJson = new JSONObject(resp);
            entity.setSchoolId(respJson.optString("x"));
            entity.setClassId(respJson.optString("b"));
            entity.setActiveId(respJson.optString("g"));
            entity.setPubTime(respJson.optLong("t"));

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseActivePush exp:" + e.toString());
            return null;
        }
        return entity;
    }

    /**
     * Full activity record: publisher id, link, text, a single file id and an attachment list from
     * "s". Attachments are handed to addAttach rather than added to a getter's list.
     */
    public static synchronized ActiveEntity parseActiveDetail(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseActiveDetail resp is null");
            return null;
        }

        ActiveEntity entity = null;
        try {

            entity = new ActiveEntity();
            JSONObject respJson = new JSONObject(resp);

            entity.setActiveId(respJson.optString("g"));
            entity.setActiveName(respJson.optString("n"));
            entity.setPubId(respJson.optInt("i"));
            entity.setLink(respJson.optString("h"));
            entity.setWordContent(respJson.optString("p"));
            entity.setFileId(respJson.optString("f"));

            Object jsonObj = respJson.opt("s");
            if (jsonObj != null && jsonObj instanceof JSONArray) {
                JSONArray array = (JSONArray) jsonObj;
                for (int i = 0; i < array.length(); i++) {
                    FileParam sf = new FileParam();
                    JSONObject sfObj = array.getJSONObject(i);
                    sf.setDuration(sfObj.optInt("l"));
                    sf.setFileId(sfObj.optString("a"));
                    sf.setFileType(sfObj.optInt("t"));
                    entity.addAttach(sf);
                }
            }

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseActiveDetail exp:" + e.toString());
            return null;
        }
        return entity;
    }

    /**
     * One participation record whose attachments become ParticipateFileParam rather than
     * FileParam, with the same "l", "a", "t" keys. The handling time is read from "k" here but
     * from "d" in the list form below.
     */
    public static synchronized ActiveParticipate parseActivePaticiDetail(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseActivePaticiDetail resp is null");
            return null;
        }

        ActiveParticipate participate = null;

        try {
            participate = new ActiveParticipate();
            JSONObject respJson = new JSONObject(resp);
            participate.setActiveId(respJson.optString("g"));
            participate.setPartakeId(respJson.optString("q"));
            participate.setContentName(respJson.optString("n"));
            participate.setUser(respJson.optInt("i"));
            participate.setDisposeTime(respJson.optLong("k"));
            participate.setWordContent(respJson.optString("p"));
            participate.setFileId(respJson.optString("f"));

            Object jsonObj = respJson.opt("s");
            if (jsonObj != null && jsonObj instanceof JSONArray) {
                JSONArray array = (JSONArray) jsonObj;
                for (int i = 0; i < array.length(); i++) {
                    ParticipateFileParam sf = new ParticipateFileParam();
                    JSONObject sfObj = array.getJSONObject(i);
                    sf.setDuration(sfObj.optInt("l"));
                    sf.setFileId(sfObj.optString("a"));
                    sf.setFileType(sfObj.optInt("t"));
                    participate.addAttach(sf);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseActivePaticiDetail exp:" + e.toString());
            return null;
        }

        return participate;
    }

    /**
     * Each element of "h" becomes a participation tagged with the activity id from the top-level
     * "x". Items here carry no name or file id, unlike the detail form. Failures are logged
     * through LogUtil.e with the exception object instead of its string.
     */
    public static synchronized List<ActiveParticipate> parseActivePaticiList(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseActivePaticiList resp is null");
            return null;
        }

        List<ActiveParticipate> list = null;

        try {
            LogUtil.printInfo(TAG, "resp =" + resp);

            list = new ArrayList<>();
            JSONObject respJson = new JSONObject(resp);

            // The activity id is read once and copied into every entry in the loop below.
            String activeId = respJson.optString("x");
            Object obj = respJson.opt("h");
            if (obj != null && obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;
                for (int i = 0; i < array.length(); i++) {
                    ActiveParticipate activeParticipate = new ActiveParticipate();
                    JSONObject item = array.getJSONObject(i);
                    activeParticipate.setActiveId(activeId);
                    activeParticipate.setPartakeId(item.optString("q"));
                    activeParticipate.setUser(item.optInt("i"));
                    activeParticipate.setDisposeTime(item.optLong("d"));
                    activeParticipate.setWordContent(item.optString("p"));
                    Object jsonObj = item.opt("s");
                    if (jsonObj != null && jsonObj instanceof JSONArray) {
                        JSONArray sfArray = (JSONArray) jsonObj;
                        for (int j = 0; j < sfArray.length(); j++) {
                            ParticipateFileParam sf = new ParticipateFileParam();
                            JSONObject sfObj = sfArray.getJSONObject(j);
                            sf.setDuration(sfObj.optInt("l"));
                            sf.setFileId(sfObj.optString("a"));
                            sf.setFileType(sfObj.optInt("t"));
                            activeParticipate.addAttach(sf);
                        }
                    }
                    list.add(activeParticipate);
                }
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, "parseActivePaticiList exp:", e);
            return null;
        }
        return list;
    }

    /**
     * Fills the same NoticeActiveAccounting type as parseNoticeAccounting, but the id comes from
     * "x", the two counters from "h" and "c", and the percentage text from "b".
     */
    public static synchronized NoticeActiveAccounting parseActiveAccounting(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseActiveAccounting resp is null");
            return null;
        }

        NoticeActiveAccounting accounting = null;

        try {

            accounting = new NoticeActiveAccounting();
            JSONObject respJson = new JSONObject(resp);
            accounting.setNoticeId(respJson.optString("x"));
            accounting.setCount1(respJson.optInt("h"));
            accounting.setCount2(respJson.optInt("c"));
            accounting.setPercentAge(respJson.optString("b"));

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseActiveAccounting exp:" + e.toString());
            return null;
        }

        return accounting;
    }

    /**
     * Reads only the id "e" and the time "t" as a long into a new FootEntity; every other field
     * keeps its default.
     */
    public static synchronized FootEntity parseAddFootResp(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseAddFootResp resp is null");
            return null;
        }

        FootEntity entity = null;

        try {

            entity = new FootEntity();

            JSONObject respJson = new JSONObject(resp);
            entity.setId(respJson.optString("e"));
            entity.setDisposeTime(respJson.optLong("t"));

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseAddFootResp exp:" + e.toString());
            return null;
        }

        return entity;
    }

    /**
     * Returns the int under "t", or 0 for empty input, a missing key or a parse failure, so a 0
     * result cannot be told apart from an error.
     */
    public static synchronized int parseGetFootListResp(String resp) {

        int l = 0;
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseGetFootListResp resp is null");
            return l;
        }

        try {

            JSONObject respJson = new JSONObject(resp);
            respJson.optInt("i");
            l = respJson.optInt("t");

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseGetFootListResp exp:" + e.toString());
            return l;
        }

        return l;
    }

    /**
     * Builds a FootEntity per element of "z" with name, user, time, location, address, text, file
     * id and attachments from "s". Returns an empty list when "z" is absent, and null on empty
     * input or a JSONException.
     */
    public static synchronized List<FootEntity> parseFootList(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseFootList resp is null");
            return null;
        }

        List<FootEntity> list = null;

        try {

            list = new ArrayList<>();
            JSONObject respJson = new JSONObject(resp);

            Object zObj = respJson.opt("z");
            if (zObj != null && zObj instanceof JSONArray) {
                JSONArray zArray = (JSONArray) zObj;
                for (int i = 0; i < zArray.length(); i++) {
                    FootEntity footMilePost = new FootEntity();
                    JSONObject zItem = zArray.getJSONObject(i);
                    footMilePost.setId(zItem.optString("e"));
                    footMilePost.setName(zItem.optString("n"));
                    footMilePost.setUserId(zItem.optInt("i"));
                    footMilePost.setDisposeTime(zItem.optLong("k"));
                    // The "d" value is split on ",". The first part goes to latitude and the
                    // second, if any, to longitude. For "30.25,120.16" that gives "30.25" and
                    // "120.16". For "30.25" the longitude is empty, and a missing key gives [""],
                    // so both are empty. A value with extra parts such as "a,b,c" keeps only the
                    // first two.
                    String longlatitude = zItem.optString("d");
                    String[] loc = longlatitude.split(",");
                    footMilePost.setLatitude(loc[0]);
                    footMilePost.setLongtitude(loc.length > 1 ? loc[1] : "");
                    footMilePost.setAddress(zItem.optString("c"));
                    footMilePost.setContent(zItem.optString("p"));
                    footMilePost.setFileId(zItem.optString("f"));
                    Object sObj = zItem.opt("s");
                    if (sObj != null && sObj instanceof JSONArray) {
                        JSONArray sArray = (JSONArray) sObj;
                        for (int j = 0; j < sArray.length(); j++) {
                            FileParam sf = new FileParam();
                            JSONObject sItem = sArray.getJSONObject(j);
                            sf.setDuration(sItem.optInt("l"));
                            sf.setFileId(sItem.optString("a"));
                            sf.setFileType(sItem.optInt("t"));
                            footMilePost.addAttach(sf);
                        }
                    }
                    list.add(footMilePost);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseFootList exp:" + e.toString());
            return null;
        }
        return list;
    }

    /**
     * Reads only the id "e" and the time "t" into a new MilepostEntity; other fields keep their
     * defaults.
     */
    public static synchronized MilepostEntity parseAddMilepostResp(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseAddMilepostResp resp is null");
            return null;
        }

        MilepostEntity entity = null;

        try {

            entity = new MilepostEntity();

            JSONObject respJson = new JSONObject(resp);
            entity.setId(respJson.optString("e"));
            entity.setDisposeTime(respJson.optLong("t"));

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseAddMilepostResp exp:" + e.toString());
            return null;
        }

        return entity;
    }

    /**
     * Works like parseFootList but without location or address. Returns an empty list when "z" is
     * absent, and null on empty input or a JSONException.
     */
    public static synchronized List<MilepostEntity> parseMilepostList(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseMilepostList resp is null");
            return null;
        }

        List<MilepostEntity> list = null;

        try {

            list = new ArrayList<>();
            JSONObject respJson = new JSONObject(resp);
            int userId = respJson.optInt("i");

            Object zObj = respJson.opt("z");
            if (zObj != null && zObj instanceof JSONArray) {
                JSONArray zArray = (JSONArray) zObj;
                for (int i = 0; i < zArray.length(); i++) {
                    MilepostEntity footMilePost = new MilepostEntity();
                    JSONObject zItem = zArray.getJSONObject(i);
                    footMilePost.setId(zItem.optString("e"));
                    footMilePost.setName(zItem.optString("n"));
                    // Every entry gets the top-level "i" as its user id, while the item's own "i"
                    // on the next line goes to the publisher id.
                    footMilePost.setUserId(userId);
                    footMilePost.setPubId(zItem.optInt("i"));
                    footMilePost.setDisposeTime(zItem.optLong("k"));
                    footMilePost.setContent(zItem.optString("p"));
                    footMilePost.setFileId(zItem.optString("f"));
                    Object sObj = zItem.opt("s");
                    if (sObj != null && sObj instanceof JSONArray) {
                        JSONArray sArray = (JSONArray) sObj;
                        for (int j = 0; j < sArray.length(); j++) {
                            FileParam sf = new FileParam();
                            JSONObject sItem = sArray.getJSONObject(j);
                            sf.setDuration(sItem.optInt("l"));
                            sf.setFileId(sItem.optString("a"));
                            sf.setFileType(sItem.optInt("t"));
                            footMilePost.addAttach(sf);
                        }
                    }
                    list.add(footMilePost);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseMilepostList exp:" + e.toString());
            return null;
        }
        return list;
    }

    /**
     * Reads the school id "x" and name "n"; either key missing gives an empty string rather than
     * null.
     */
    public static synchronized SchoolEntity parseSchool(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseSchool resp is null");
            return null;
        }

        SchoolEntity entity = null;
        try {
            entity = new SchoolEntity();
            JSONObject respJson = new JSONObject(resp);
            entity.setSchoolId(respJson.optString("x"));
            entity.setSchoolName(respJson.optString("n"));

        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseSchool exp:" + e.toString());
            return null;
        }
        return entity;
    }


    /**
     * Reads class id "i" and name "n"; parseUserSchoolDetail takes class ids from "k" and names
     * from "j" instead.
     */
    public static synchronized ClassEntity parseClass(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseClass resp is null");
            return null;
        }

        ClassEntity entity = null;
        try {
            entity = new ClassEntity();
            JSONObject respJson = new JSONObject(resp);
            entity.setClassId(respJson.optString("i"));
            entity.setClassName(respJson.optString("n"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseClass exp:" + e.toString());
            return null;
        }
        return entity;
    }


    /**
     * Reads a file id from "f" and a key from "k"; duration and type are not set here, unlike the
     * attachment loops above.
     */
    public static synchronized FileParam parseFileParam(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseClass resp is null");
            return null;
        }

        FileParam param = null;
        try {
            param = new FileParam();
            JSONObject respJson = new JSONObject(resp);
            param.setFileId(respJson.optString("f"));
            param.setFileKey(respJson.optString("k"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseClass exp:" + e.toString());
            return null;
        }
        return param;
    }

    /**
     * Reads an operation on a homework: id "d", publisher "i" and operation type "t" as an int.
     */
    public static synchronized HomeworkOperate parseHomeworkOperate(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseHomeworkPush resp is null");
            return null;
        }

        HomeworkOperate operate = null;
        try {

            operate = new HomeworkOperate();
            JSONObject respJson = new JSONObject(resp);
            operate.setHomeworkId(respJson.optString("d"));
            operate.setPublisherId(respJson.optInt("i"));
            operate.setOprateType(respJson.optInt("t"));
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworkPush exp:" + e.toString());
            return null;
        }

        return operate;
    }
    /**
     * Collects the user's character, schools, classes and children into one SchoolUserExtrasInfo.
     * Unlike the rest of the class, it reads "r" with getString, so a response without "r" throws
     * JSONException and the whole method returns null. The arrays "s", "c" and "b" are each
     * optional.
     */
    public static synchronized SchoolUserExtrasInfo parseUserSchoolDetail(String resp) {
        if (TextUtils.isEmpty(resp)) {
            LogUtil.printInfo(TAG, "parseUserSchoolDetail resp is null");
            return null;
        }

        SchoolUserExtrasInfo info = null;
        try {

            info = new SchoolUserExtrasInfo();
            JSONObject respJson = new JSONObject(resp);


            // This nested SchoolUser carries only the character string; its id, name and phone are
            // not set.
            SchoolUser self = new SchoolUser();
            self.setCharacter(respJson.getString("r"));
            info.setself(self);

            JSONArray array = respJson.optJSONArray("s");
            if(array != null){
                for(int i=0; i<array.length(); i++){
                    JSONObject obj = array.getJSONObject(i);
                    SchoolEntity entry = new SchoolEntity();
                    entry.setSchoolName(obj.optString("n"));
                    // School ids here come from "d", not the "x" that parseSchool uses.
                    entry.setSchoolId(obj.optString("d"));
                    info.getSchools().add(entry);
                }
            }

            JSONArray array1 = respJson.optJSONArray("c");
            if(array1 != null){
                for(int i=0; i<array1.length(); i++){
                    JSONObject obj = array1.getJSONObject(i);
                    ClassEntity entry = new ClassEntity();
                    // Class names come from "j" and ids from "k", not the "n" and "i" keys of
                    // parseClass.
                    entry.setClassName(obj.optString("j"));
                    entry.setClassId(obj.optString("k"));
                    info.getClasses().add(entry);
                }
            }

            JSONArray array2 = respJson.optJSONArray("b");
            if(array2 != null){
                for(int i=0; i<array2.length(); i++){
                    JSONObject obj = array2.getJSONObject(i);
                    // Each child is a bare SchoolUser holding only the "i" user id.
                    SchoolUser entry = new SchoolUser();
                    entry.setUserId(obj.optInt("i"));
                    info.getChildren().add(entry);
                }
            }
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parseHomeworkPush exp:" + e.toString());
            return null;
        }

        return info;
    }

    /**
     * Fills a UserEntity with name, phone, head flag, sex flag and signature. The raw response is
     * logged before it is parsed.
     */
    public static synchronized UserEntity parseUserBaseInfoResp(String resp){
        if (TextUtils.isEmpty(resp)){
            LogUtil.printInfo(TAG, "parseUserBaseInfoResp resp is null");
            return null;
        }

        UserEntity entity = null;
        LogUtil.printInfo(TAG, resp);

        try{

            entity = new UserEntity();
            JSONObject respJson = new JSONObject(resp);
            entity.setUserName(respJson.optString("n"));
            entity.setCellPhone(respJson.optString("p"));
            entity.setHeadFlag(respJson.optInt("h"));
            entity.setSexFlag(respJson.optInt("s"));
            entity.setSignature(respJson.optString("d"));

        }catch (JSONException e){
            LogUtil.printInfo(TAG, "parseUserBaseInfoResp exp:" + e.toString());
            return null;
        }

        return entity;
    }

    /**
     * Not synchronized, and it touches no field of the class besides the constant tag. Returns
     * null both on a parse failure and when "r" is absent, but an empty list when "r" is an empty
     * array. Every entry gets the caller's workId, since items supply only "i" and "t".
     */
    public static List<WorkTimeUseEntity> parseTimeAccountDetail(String resp, String workId){
        if (TextUtils.isEmpty(resp)){
            LogUtil.printInfo(TAG, "parseTimeAccountDetail resp is null");
            return null;
        }

        List<WorkTimeUseEntity > results = null;

        LogUtil.printInfo(TAG, resp);
        try {
            JSONObject respJson = new JSONObject(resp);
            JSONArray accountArray = respJson.optJSONArray("r");
            if (accountArray != null){
                results = new ArrayList<>();
                for (int i=0; i< accountArray.length(); i++){
                    JSONObject itemJson = accountArray.optJSONObject(i);
                    WorkTimeUseEntity userEntity = new WorkTimeUseEntity();
                    userEntity.setHomeworkId(workId);
                    userEntity.setUserId(itemJson.optInt("i"));
                    userEntity.setUseTime(itemJson.optInt("t"));
                    results.add(userEntity);
                }
            }

        }catch (JSONException e){
            LogUtil.printInfo(TAG, "parseTimeAccountDetail exp:" + e.toString());
            return null;
        }

        return results;
    }


    /**
     * Returns the int under "l", or 0 when input is empty, the key is absent or parsing fails;
     * parseGetFootListResp reads "t" instead. Not synchronized.
     */
    public static int parseFootListResp(String resp){

        int l = 0;
        if(TextUtils.isEmpty(resp)){
            LogUtil.printInfo(TAG, "parseFootListResp resp is null");
            return l;
        }

        try{
            JSONObject respJson = new JSONObject(resp);
            l = respJson.optInt("l");
        }catch (JSONException e){
            // The error is only logged. l is still 0 at this point, so falling through returns the
            // same value an early return would.
            LogUtil.printInfo(TAG, "parseFootListResp exp:" + e.toString());
        }

        return l;
    }
}
