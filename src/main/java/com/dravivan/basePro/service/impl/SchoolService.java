/*
 * Implements the school service client for homework, comments, time accounting, notices, class
 * activities, footprints, milestones, file ids and school or class details. Each request method
 * builds a ReqParam for module 129 with a command id and a JSON body and sends it through
 * JBusiService with this object as the receiver. If the send fails at once (-1 or -2), the
 * caller's callback gets an error. Otherwise the callback, and sometimes a context value, is
 * stored in the inherited callbacks and params maps under the returned sequence.
 * callback(ResponseParam) later routes each reply by command id to a handler, which parses it with
 * SchoolParser, writes local tables and answers the stored callback. notify(RspParam) handles
 * server pushes; pushes that arrive before the user has a school id are queued in cachePush and
 * replayed on a new thread once one exists.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.R;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.ISchoolService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.school.ActiveTable;
import com.dravivan.basePro.service.database.school.ClassTable;
import com.dravivan.basePro.service.database.school.FootTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeLogTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeTable;
import com.dravivan.basePro.service.database.school.HomeworkCommentTable;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.database.school.MilepostTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.Partake_Table;
import com.dravivan.basePro.service.database.school.SchoolTable;
import com.dravivan.basePro.service.database.school.SchoolUserTable;
import com.dravivan.basePro.service.database.school.TB_ClassSubjectTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.HomeworkOperate;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.SchoolUserExtrasInfo;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.dravivan.basePro.service.json.SchoolPackge;
import com.dravivan.basePro.service.json.SchoolParser;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request shares module 129, and replies and pushes are told apart only by command id. So a
 * new command needs a case in callback() or notify() as well as its request method.
 */
class SchoolService extends BaseService implements ISchoolService {

    /**
     * Holds the signed-in user. It is null until getSelfInfo loads it from SchoolUserTable or a
     * successful login reply sets it. releaseUserInfo clears it again.
     */
    private SchoolUser mUser;

    /**
     * Holds pushes received while getSchoolId() is empty. notify may run on network threads and on
     * the replay thread, so all access synchronizes on the list itself.
     */
    private List<RspParam> cachePush = new ArrayList<RspParam>();

    /**
     * The constructor is protected, so instances come from this package or a subclass rather than
     * from arbitrary callers.
     */
    protected SchoolService() {

    }

    /**
     * Only the first school and its first class are examined. For schools [A, B] where A has
     * classes [c1, c2], the result is c1.getFirstChildId(). Returns -1 when the user is missing or
     * the first school has no classes.
     */
    private int getChildId() {
        SchoolUser user = getSelfInfo();
        if (user != null) {
            List<SchoolEntity> schools = user.getSchools();
            if (schools != null && schools.size() > 0) {
                List<ClassEntity> classes = schools.get(0).getClasses();
                if (classes != null && classes.size() > 0) {
                    ClassEntity classE = classes.get(0);
                    return classE.getFirstChildId();
                }
            }
        }

        return -1;
    }

    @Override
    public int getK12UserId() {
        SchoolUser user = getSelfInfo();
        int userId = -1;
        if (user == null) {
            return userId;
        }
        if (user.isParent()) {
            userId = getChildId();
        } else if (user.isStudent()) {
            userId = user.getUserId();
        } else if (user.isTeacher()) {
            userId = user.getUserId();
        }

        return userId;
    }

    /**
     * Returns the first school's id, or null. notify uses the emptiness of this value to decide
     * whether a push is handled now or queued.
     */
    private String getSchoolId() {
        SchoolUser user = getSelfInfo();
        if (user != null) {
            List<SchoolEntity> schools = user.getSchools();
            if (schools != null && schools.size() > 0) {
                return schools.get(0).getSchoolId();
            }
        }

        return null;
    }

    @Override
    public void loginPost(JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(1);
        param.setReqType(-1);

        param.setParam("");
        param.setLen(0);

        // A return of -1 or -2 is an immediate failure. Any other value is the sequence that the
        // reply carries back, which is used to find this request's callback and context.
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                // The error text is the numeric resource id written as a decimal string, not the
                // resolved message. Receivers must parse it back to an int before looking up the
                // resource.
                callback.callback(null, 129, 1, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 1, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * On success this parses the user, stores it and makes it current. It then fires per-school
     * detail and per-class subject requests without callbacks, asks for each child's nick, replays
     * queued pushes, notifies event-1 listeners and finally answers the caller. If parsing yields
     * null, all of that is skipped, yet the callback still reports success.
     */
    private void handleLoginPostRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());

        if (param.getErrcode() == 0) {
            SchoolUser user = SchoolParser.parseUserInfo(param.getParam());
            if (user != null) {
                SchoolUserTable.getInstance().insertUserInfo(user);
                // mUser is replaced before the follow-up requests and the replay, so getSelfInfo,
                // getSchoolId and the replayed pushes see the fresh user and its school list
                // rather than an earlier one.
                mUser = user;

                if (user.getSchools() != null) {
                    for (int i = 0; i < user.getSchools().size(); i++) {
                        SchoolEntity school = user.getSchools().get(i);
                        // No callback is passed, so this reply only reaches
                        // handlequerySchoolDetailRsp, which writes the school into SchoolTable.
                        querySchoolDetailJson(school.getSchoolId(), null);
                        if (school.getClasses() != null) {
                            for (int j = 0; j < school.getClasses().size(); j++) {
                                ClassEntity classE = school.getClasses().get(j);
                                // This reply reaches handleClassSubjectReq, which replaces the
                                // subject list of the matching class in mUser and in
                                // TB_ClassSubjectTable.
                                reqClassSubjectsJson(classE.getClassId(), null);
                            }
                        }
                        querySchoolDetailJson(school.getSchoolId(), null);
                        List<ClassEntity> entry = school.getClasses();
                        if (entry == null) {
                            continue;
                        }

                        for (ClassEntity classEntity : entry) {
                            List<Integer> listChildren = classEntity.getChildren();
                            if (listChildren == null) {
                                continue;
                            }
                            for (Integer integer : listChildren) {
                                // Looks up each child id of each class through the friend service.
                                // The returned value is not used here.
                                ServiceManager.getInstance().getIFriendService().getUserExNick(integer);
                            }
                        }


                    }
                }
                // The school id is known only from this point on, so pushes queued by notify can
                // now be handled.
                notifyCachePush();

                // Listeners registered for event 1 get a null payload; they learn only that login
                // succeeded.
                List<JBusiNotifier> notifyList = this.getNotifierList(1);
                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(null, 129, 1);
                    }
                }
            }

            if (callback != null) {
                callback.callback(null, 129, 1, null);
            }
        } else {
            // An error code of -2 triggers a new login with no callback. That retry's reply comes
            // back through this method, so each further -2 reply triggers another retry. The
            // original caller is still told unknown_error.
            if (param.getErrcode() == -2) {
                loginPost(null);
            }

            if (callback != null) {
                callback.callback(null, 129, 1, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public SchoolUser getSelfInfo() {
        if (mUser == null) {
            mUser = SchoolUserTable.getInstance().queryUserInfo();
        }
        return mUser;
    }

    @Override
    public String getUserNick(int userID) {
        String strNick = null;
        if (isSelf(userID)) {
            strNick = getSelfInfo().getNickName();
        } else {
            strNick = ServiceManager.getInstance().getIFriendService().getUserNick(userID);
        }

        return strNick;
    }

    @Override
    public boolean isSelf(int userID) {
        return userID == getSelfInfo().getUserId();
    }

    @Override
    public void releaseUserInfo() {
        mUser = null;
    }

    @Override
    public void refreshHomeworkJson(int userID, long timeStamp, int getType, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(2);
        param.setReqType(-1);

        param.setParam(SchoolPackge.getWorkRefreshBody(userID, timeStamp, getType));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, userID);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 2, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 2, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * Every parsed homework gets the stored receiver id and is inserted locally before the caller
     * receives the same list. An empty parse gives an empty list and still reports success.
     */
    private void handleRefreshHomeworkRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());

        if (param.getErrcode() == 0) {

            // Unboxes the Integer stored by refreshHomeworkJson.
            int receiver = (Integer) getParam(param.getSeq());

            List<Homework> homeworks = new ArrayList<Homework>();
            SchoolParser.parseHomeworks(param.getParam(), homeworks);

            for (Homework homework : homeworks) {
                homework.setReceiverId(receiver);
                HomeworkTable.getInstance().insertHomework(homework);
                this.getUserNick(homework.getPublisherId());
            }


            if (callback != null) {
                callback.callback(homeworks, 129, 2, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 2, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void publishHomeworkJson(Homework entry, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(3);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getWorkPublishBody(entry.getClassId(), entry.getWordContent(), entry.getAttachs(), entry.getSubject(), entry.getExpectTime()));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, entry);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 3, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 3, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * Merges the server id and timestamp from the reply into the stored Homework, sets you as its
     * receiver and inserts it. The caller receives the parsed reply object, not the merged one.
     */
    private void handlePublishHomeworkRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());

        if (param.getErrcode() == 0) {

            Homework work = (Homework) getParam(param.getSeq());
            Homework homework = SchoolParser.parseHomeworkPub(param.getParam());
            work.setHomeworkId(homework.getHomeworkId());
            work.setPublishTimestamp(homework.getPublishTimestamp());
            // Needs a loaded user; getSelfInfo() must not be null here.
            work.setReceiverId(this.getSelfInfo().getUserId());
            HomeworkTable.getInstance().insertHomework(work);


            if (callback != null) {

                callback.callback(homework, 129, 3, null);

                // A callback is also looked up under the literal key 5 and, if present, given the
                // parsed homework as event 5. It and the event-4 notifiers run only when the
                // publishing caller supplied a callback.
                callback = getCallback(5);
                if (callback != null) {
                    callback.callback(homework, 129, 5, null);
                }

                List<JBusiNotifier> notifyList = this.getNotifierList(4);
                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(homework, 129, 4);
                    }
                }

            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 3, String.valueOf(R.string.unknown_error));
            }
        }
    }


    @Override
    public void queryHomeworkDetailJson(String homeworkId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(5);
        param.setReqType(-1);
        param.setParam(String.format("{\"d\":\"%s\"}", homeworkId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 5, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 5, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * Runs of this handler are serialized on this instance. queryHomeworkByUid counts these
     * replies and handleHomeworkPush waits on them. An errcode of 0 with an unparsable body still
     * reports success, with a null homework and no table update.
     */
    private synchronized void handlequeryHomeworkDetailRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());

        if (param.getErrcode() == 0) {
            Homework homework = SchoolParser.parseHomeworkDetail(param.getParam());
            if (homework != null) {
                HomeworkTable.getInstance().updateHomework(homework);
                this.getUserNick(homework.getPublisherId());
            }

            if (callback != null) {
                callback.callback(homework, 129, 5, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 5, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void commentHomeworkJson(String classId, String homeworkId, String wordContent, List<FileParam> attach, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(6);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getWorkCommentBody(homeworkId, classId, wordContent, attach));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 6, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 6, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleCommentHomeRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());

        if (param.getErrcode() == 0) {

            if (callback != null) {
                callback.callback(null, 129, 6, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 6, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void queryGreatHomeworkJson(String homeworkId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(9);
        param.setReqType(-1);
        param.setParam(String.format("{\"d\":\"%s\"}", homeworkId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 9, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 9, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, homeworkId);
            }
        }
    }

    private void handleQueryGreatHomeworkRsp(RspParam param) {

    }

    @Override
    public void refreshHomeworkCommentJson(String id, int num, long timestmp, JBusiCallback callback) {
        LogUtil.printInfo(TAG, "queryHomeworkCommentJson:" + id);
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(10);
        param.setParam(SchoolPackge.refreshWorkCommentBody("", id, num, timestmp));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, id);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 10, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 10, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * The stored homework id is read before the error check, so a failure callback can still hand
     * it back. Parsed comments are written under that id.
     */
    private void handlequeryHomeworkCommentRsp(RspParam param) {
        LogUtil.d(TAG, "handlequeryHomeworkCommentRsp..");
        JBusiCallback callback = getCallback(param.getSeq());
        String homeworkId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {

            List<HomeworkComment> comments = new ArrayList<HomeworkComment>();
            SchoolParser.parseHomeworkComments(param.getParam(), comments);

            HomeworkCommentTable.getInstance().insertHomeworkComments(comments, homeworkId);
            if (callback != null) {
                callback.callback(comments, 129, 10, null);
                // Nick lookups for comment authors run only when a callback was supplied.
                for (HomeworkComment comment : comments) {
                    this.getUserNick(comment.getPubUserId());
                }
            }
        } else {
            if (callback != null) {
                callback.callback(homeworkId, 129, 10, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void queryHomeWorkComments(List<HomeworkComment> comments, String homeworkId) {

        HomeworkCommentTable.getInstance().queryHomeWorkComments(comments, homeworkId);
        for (HomeworkComment comment : comments) {
            this.getUserNick(comment.getPubUserId());
        }
    }

    @Override
    public void uploadWokeAccountingJson(WorkTimerEntity entry, String classId, JBusiCallback callback) {

        HomeWorkTimeTable.getInstance().insertOperationLog(entry);

        List<WorkTimerEntity> timeLogs = new ArrayList<WorkTimerEntity>();
        HomeWorkTimeTable.getInstance().queryHomeWorkOperationLog(timeLogs, entry.getHomeworkId());

        WorkTimerEntity firstEnety = timeLogs.get(timeLogs.size() - 1);
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(11);
        param.setReqType(-1);
        // Elapsed milliseconds from the reference entry to this one are converted to whole
        // minutes. One extra minute is added when the remainder exceeds one second. For example,
        // 125,500 ms gives 2 minutes with 5,500 left over, so 3 is sent; 60,800 ms gives 1 with
        // 800 left over, so 1 is sent. The result is cast to int.
        long time = entry.getOperationTime() - firstEnety.getOperationTime();
        param.setParam(SchoolPackge.getUploadWorkAccountingBody(entry.getHomeworkId(), classId, getSelfInfo().getUserId(), (int) (time / (1000 * 60) + (time % (1000 * 60) > 1000 ? 1 : 0))));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 11, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 11, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, entry.getHomeworkId());
            }
        }
    }

    /**
     * On success an UPLOAD entry with the current time is appended to the local operation log for
     * the stored homework id. The caller gets no payload.
     */
    private void handleWokeAccountingRsp(RspParam param) {

        JBusiCallback callback = getCallback(param.getSeq());
        String homeWorkId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            WorkTimerEntity entry = new WorkTimerEntity();
            entry.setHomeworkId(homeWorkId);
            entry.setWorkTimerOperation(WorkTimerEntity.WorkTimerOperation.UPLOAD);
            entry.setOperationTime(System.currentTimeMillis());
            HomeWorkTimeTable.getInstance().insertOperationLog(entry);
            if (callback != null) {
                callback.callback(null, 129, 11, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 11, String.valueOf(R.string.unknown_error));
            }
        }
    }


    @Override
    public void reqWokeAccountingJson(String homeworkId, String userId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(13);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getWorkAccountingBody(homeworkId, userId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 13, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 13, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, homeworkId);
            }
        }
    }

    private void handleWokeAccountingInfoRsp(RspParam param) {

        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {

            if (callback != null) {
                callback.callback(null, 129, 13, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 13, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void reqWokeAccountingDetailJson(String homeworkId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(14);
        param.setReqType(-1);
        param.setParam(String.format("{\"d\":\"%s\"}", homeworkId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 14, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 14, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, homeworkId);
            }

        }
    }

    /**
     * Parsing, nick lookups and inserts into HomeWorkTimeLogTable happen only when a callback
     * exists. The callback may receive null when the parser returns none.
     */
    private void handleWokeAccountingDetailRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        String workId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                List<WorkTimeUseEntity> results = SchoolParser.parseTimeAccountDetail(param.getParam(), workId);
                if (results != null && !results.isEmpty()) {
                    for (WorkTimeUseEntity wt : results) {
                        // Goes through ServiceManager to the school service rather than calling
                        // this.getUserNick directly.
                        ServiceManager.getInstance().getISchoolService().getUserNick(wt.getUserId());
                        HomeWorkTimeLogTable.getInstance().insertTimeLog(wt);
                    }
                }
                callback.callback(results, 129, 14, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 14, String.valueOf(R.string.unknown_error));
            }
        }
    }


    @Override
    public void reqClassSubjectsJson(String classId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(15);
        param.setReqType(-1);
        param.setParam(String.format("{\"c\":\"%s\"}", classId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 15, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 15, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, classId);
            }
        }
    }

    @Override
    public void reqUserSchoolDetailJson(int userId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(16);
        param.setReqType(-1);
        param.setParam(String.format("{\"i\":%d}", userId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 16, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 16, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, userId);
            }
        }
    }

    @Override
    public void publishSchoolNoticeJson(String schoolId, String noticeName, String noticeContent, int type, String fileId, String linkUrl, String payAccount, List<FileParam> attachs, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(17);
        param.setReqType(-1);
        // A null class id builds a school-level notice body, which asks its readers for a receipt.
        // publishClassNoticeJson passes the entry's class id and receipt flag to the same builder.
        param.setParam(SchoolPackge.getNoticePublishBody(schoolId, null, noticeName, type, 1, noticeContent, fileId, linkUrl, payAccount, attachs));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 13, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 13, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }

        }
    }

    private void handlepublishSchoolNoticeRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                callback.callback(null, 129, 13, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 13, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void reqSchoolNoticeReceiptJson(String noticeId, String schoolId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(19);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getNoticeReceiptBody(noticeId, schoolId, null));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, noticeId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 19, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 19, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }

        }
    }

    @Override
    public void reqSchoolNoticeReceiptCountJson(String noticeId, String schoolId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(10);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getNoticeReceiptBody(noticeId, schoolId, null));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 10, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 10, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, schoolId);
            }

        }
    }

    @Override
    public void publishClassNoticeJson(NoticeEntity entry, JBusiCallback callback) {

        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(21);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getNoticePublishBody(entry.getSchoolId(), entry.getClassId(), entry.getNoticeName(), entry.getType(), entry.getReceipt(), entry.getNoticeContent(), entry.getFileId(),
                entry.getNoticeLink(), entry.getPlayNo(), entry.getAttachs()));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 21, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 21, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }

        }
    }

    private void handlepublishClassNoticeRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                callback.callback(null, 129, 21, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 21, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void reqClassNoticeReceiptJson(String noticeId, String schoolId, String classId, JBusiCallback callback) {

        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(23);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getNoticeReceiptBody(noticeId, schoolId, classId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, noticeId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 23, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 23, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }

        }
    }

    /**
     * Serves both school and class receipts. The reply's own command id is passed back so callers
     * can tell which kind finished. The local notice is marked receipted only on success, and the
     * notice id is returned either way.
     */
    private void handleSchoolNoticeReceipt(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        String noticeId = (String) getParam(param.getSeq());


        if (param.getErrcode() == 0) {
            NoticeTable.getInstance().updateNoticeReceipted(noticeId);
            if (callback != null) {
                callback.callback(noticeId, 129, param.getCid(), null);
            }
        } else {
            if (callback != null) {
                callback.callback(noticeId, 129, param.getCid(), String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void reqClassNoticeReceiptCountJson(String noticeId, String schoolId, String classId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(10);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getNoticeReceiptBody(noticeId, schoolId, classId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 10, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 10, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, schoolId);
            }

        }
    }

    @Override
    public void reqClassActivesListJson(int userId, int type, long timeStamp, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(25);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getClassActivesListBody(userId, type, timeStamp));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, userId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 25, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 25, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }

        }
    }

    /**
     * The parsed activities go only to ActiveTable. The caller gets a null payload and must read
     * the table to see them.
     */
    private void handleReqClassActivesListJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            int userId = (Integer) getParam(param.getSeq());
            List<ActiveEntity> list = SchoolParser.parseActiveList(param.getParam());
            if (list != null) {
                for (ActiveEntity entry : list) {
                    entry.setReceiverId(userId);
                    ActiveTable.getInstance().insertAtive(entry);
                }
            }
            if (callback != null) {
                callback.callback(null, 129, 25, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 25, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void pubClassActivesPublishJson(ActiveEntity entry, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(27);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getClassActivesPublishBody(entry.getSchoolId(), entry.getClassId(), entry.getActiveName(),
                entry.getStartTime(), entry.getEndTime(), entry.getWordContent(), entry.getFileId(), "", entry.getAttachs()));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 27, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 27, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }

        }
    }

    private void handlePubClassActivesPublishJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {

            if (callback != null) {
                callback.callback(null, 129, 27, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 27, String.valueOf(R.string.unknown_error));
            }
        }
    }

    /**
     * Acknowledges the push with the activity id, stores the summary and requests its detail
     * without a callback. Listeners of event 28 are told now with the summary, and again with the
     * full entry when handleClassActivesDetailJson processes the detail. An unparsable push is
     * neither acknowledged nor stored.
     */
    private void handleClassActivesPush(RspParam param) {
        ActiveEntity entry = SchoolParser.parseActivePush(param.getParam());
        if (entry != null) {
            this.ackMessage(param, entry.getActiveId());
            ActiveTable.getInstance().insertAtive(entry);
            reqClassActivesDetailJson(entry.getSchoolId(), entry.getClassId(), entry.getActiveId(), null);
            List<JBusiNotifier> notifyList = this.getNotifierList(28);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(entry, 129, 28);
                }
            }
        }
    }

    @Override
    public void reqClassActivesDetailJson(String schoolId, String classId, String activeId, JBusiCallback callback) {

        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(29);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getClassActiveDetailBody(schoolId, classId, activeId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 29, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 29, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }

        }
    }


    @Override
    public void handleClassActivesDetailJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            ActiveEntity entry = SchoolParser.parseActiveDetail(param.getParam());
            if (entry != null) {
                this.getUserNick(entry.getPubId());
                int child = getSelfInfo().findChild(entry.getClassId());
                if (child == 0) {
                    entry.setReceiverId(getSelfInfo().getUserId());
                } else {
                    entry.setReceiverId(child);
                }

                ActiveTable.getInstance().updateActive(entry);

                List<JBusiNotifier> notifyList = this.getNotifierList(28);
                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(entry, 129, 28);
                    }
                }
                if (callback != null) {
                    callback.callback(entry, 129, 29, null);
                }
            }

        } else {
            if (callback != null) {
                callback.callback(null, 129, 29, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void pubActiveParticipateJson(ActiveParticipate entry, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(30);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getActiveParticipateBody(entry.getSchoolId(), entry.getClassId(), entry.getActiveId(), entry.getContentName(), entry.getWordContent(), entry.getFileId(),
                entry.getAttachs()));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 30, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 30, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * Listeners of event 30 are notified only after a successful reply for which a callback was
     * supplied. They get a null payload.
     */
    private void handlepubActiveParticipateJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                callback.callback(null, 129, 30, null);
                List<JBusiNotifier> notifyList = this.getNotifierList(30);
                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(null, 129, 30);
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 30, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void reqActiveParticipateListJson(String schoolId, String classId, int type, String activeId, long timeStamp, JBusiCallback callback) {
        LogUtil.d(TAG, "reqActiveParticipateListJson," + DateUtil.formatMDHM(timeStamp));
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(32);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getActiveParticipateListBody(schoolId, classId, type, activeId, timeStamp));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 32, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 32, String.valueOf(R.string.normal_error_init));
            } else {

                if (0 == timeStamp) {
                    params.put(ret, activeId);
                }
                callbacks.put(ret, callback);
            }

        }
    }

    /**
     * Parses nothing from the reply. Rows in Partake_Table are added by
     * handleActiveParticipateListPush, and this handler only clears them for a request sent with
     * timeStamp 0.
     */
    private void handleActiveParticipateListJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            String activeId = (String) getParam(param.getSeq());
            if (!TextUtils.isEmpty(activeId)) {
                Partake_Table.getInstance().deletePartake(activeId);
            }
            if (callback != null) {
                callback.callback(null, 129, 32, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 32, String.valueOf(R.string.unknown_error));
            }
        }
    }

    /**
     * Each pushed participation entry is stored and its author's nick is looked up. Listeners of
     * event 33 then receive the whole list; a null parse does nothing.
     */
    private void handleActiveParticipateListPush(RspParam param) {
        List<ActiveParticipate> list = SchoolParser.parseActivePaticiList(param.getParam());
        if (list != null) {
            for (ActiveParticipate activeParticipate : list) {
                LogUtil.d(TAG, "handleActiveParticipateListPush activeParticipate pub time" + DateUtil.formatMDHM(activeParticipate.getDisposeTime()));
                Partake_Table.getInstance().insertActivePartake(activeParticipate);
                this.getUserNick(activeParticipate.getUser());
            }
            List<JBusiNotifier> notifyList = this.getNotifierList(33);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(list, 129, 33);
                }
            }
        }
    }







    /*************************************************************
     *                      校园脚印接口实现
     *************************************************************/

    /**
     * 发表脚印
     *
     * @param entity
     * @param callback
     */
    @Override
    public void reqFootNewJson(FootEntity entity, JBusiCallback callback) {
        // Nothing is sent when the callback is null. A null entity leaves ret at -1 and is
        // reported as unknown_error. The location is sent as "latitude,longitude", so 31.2 and
        // 121.5 become "31.2,121.5". The entity is stored so handleFootAddRsp can fill in its
        // server id.
        if (callback != null) {
            int ret = -1;
            if (entity != null) {
                ReqParam param = new ReqParam();
                param.setMid(129);
                param.setCid(37);
                param.setReqType(-1);
                param.setParam(SchoolPackge.getFootMilepostNewBody(entity.getUserId(), entity.getName(),
                        entity.getLatitude() + "," + entity.getLongtitude(), entity.getAddress(),
                        entity.getContent(), entity.getFileId(), entity.getAttachs()));
                param.setLen(0);

                ret = JBusiService.getInstance().asyncRequest(param, this);
                params.put(ret, entity);
            }

            if (ret == -1) {
                callback.callback(null, 129, 37, String
                        .valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 129, 37, String
                        .valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * 获取脚印列表
     *
     * @param userId   用户id
     * @param timeType 时间类型
     * @param callback
     */
    @Override
    public void reqFootListJson(int userId, int timeType, long timeStamp, JBusiCallback callback) {
        // handleFootGetRsp answers this with only a count of parsed footprints.
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(38);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getFootMilePostListBody(userId, timeType, timeStamp));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 38, String
                        .valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 129, 38, String
                        .valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * 删除脚印
     *
     * @param footId
     * @param userId
     * @param callback
     */
    @Override
    public void reqFootDeleteJson(String footId, int userId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(40);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getFootMilePostDeleteBody(footId, userId));
        param.setLen(0);

        // The foot id is stored for handleFootDelRsp, and reporting the send result is left to the
        // inherited onReqSend with command 40.
        int ret = JBusiService.getInstance().asyncRequest(param, this);

        params.put(ret, footId);
        onReqSend(ret, 129, callback, 40);
    }

    /**
     * 发表里程碑
     *
     * @param entity
     * @param callback
     */
    @Override
    public void reqMilePostNewJson(MilepostEntity entity, JBusiCallback callback) {
        // Shares the footprint body builder with location and address set to null. Unlike
        // reqFootNewJson, the entity is stored only once a valid sequence is known.
        if (callback != null) {
            int ret = -1;
            if (entity != null) {
                ReqParam param = new ReqParam();
                param.setMid(129);
                param.setCid(41);
                param.setReqType(-1);
                param.setParam(SchoolPackge.getFootMilepostNewBody(entity.getUserId(), entity.getName
                        (), null, null, entity.getContent(), entity.getFileId(), entity.getAttachs
                        ()));
                param.setLen(0);

                ret = JBusiService.getInstance().asyncRequest(param, this);
            }

            if (ret == -1) {
                callback.callback(null, 129, 41,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 129, 41,
                        String.valueOf(R.string.normal_error_init));
            } else {
                params.put(ret, entity);
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * 响应添加里程碑操作的返回
     *
     * @param param
     */
    private void handleMilePostAddRsp(RspParam param) {
        // On success the stored entity takes the server id and time and is inserted. Listeners get
        // the parsed reply item, while the callback gets the merged entity. A failure still hands
        // back the caller's entity.
        JBusiCallback callback = getCallback(param.getSeq());
        MilepostEntity mEntity = (MilepostEntity) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            MilepostEntity item = SchoolParser.parseAddMilepostResp(param.getParam());
            mEntity.setId(item.getId());
            mEntity.setDisposeTime(item.getDisposeTime());
            MilepostTable.getInstance().insertAtive(mEntity);

            List<JBusiNotifier> notifyList = this.getNotifierList(41);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(item, 129, 41);
                }
            }

            if (callback != null) {
                callback.callback(mEntity, 129, 41, null);
            }
        } else {
            if (callback != null) {
                callback.callback(mEntity, 129, 41, String
                        .valueOf(R.string.unknown_error));
            }
        }
    }

    /**
     * 请求里程碑列表
     *
     * @param userId
     * @param type
     * @param timeStamp 为0时响应后清空本地里程碑
     * @param callback
     */
    @Override
    public void reqMilePostListJson(int userId, int type, long timeStamp, JBusiCallback callback) {
        // The timeStamp is stored boxed as a Long. handleMilePostGetRsp unboxes it to decide
        // whether to clear local milestones.
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(42);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getFootMilePostListBody(userId, type, timeStamp));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 42, String
                        .valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 129, 42, String
                        .valueOf(R.string.normal_error_init));
            } else {
                params.put(ret, timeStamp);
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * 请求删除里程碑
     *
     * @param footId
     * @param userId
     * @param callback
     */
    @Override
    public void reqMilePostDeleteJson(String footId, int userId, JBusiCallback callback) {
        // The foot id is stored so handleMilePostDelRsp can remove that milestone locally after
        // the server confirms.
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(44);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getFootMilePostDeleteBody(footId, userId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, footId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 44, String
                        .valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 129, 44, String
                        .valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * 添加脚印的响应
     *
     * @param param
     */
    private void handleFootAddRsp(RspParam param) {
        // The stored entity receives the new id and dispose time and is inserted. The callback,
        // however, receives the freshly parsed reply object.
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            FootEntity item = (FootEntity) getParam(param.getSeq());

            FootEntity footEntity = SchoolParser.parseAddFootResp(param.getParam());
            item.setId(footEntity.getId());
            item.setDisposeTime(footEntity.getDisposeTime());

            FootTable.getInstance().insertAtive(item);

            if (callback != null) {
                callback.callback(footEntity, 129, 37, null);
            }

        } else {
            if (callback != null)
                callback.callback(null, 129, 37, String
                        .valueOf(R.string.unknown_error));
        }
    }

    /**
     * 获取脚印的响应
     *
     * @param param
     */
    private void handleFootGetRsp(RspParam param) {
        // The reply is parsed only when a callback exists. The callback gets the footprint count,
        // or 0 on failure.
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                int count = SchoolParser.parseFootListResp(param.getParam());
                callback.callback(count, 129, 38, null);
            }
        } else {
            if (callback != null) {
                callback.callback(0, 129, 38, String
                        .valueOf(R.string.unknown_error));
            }
        }
    }

    /**
     * 删除脚印的响应
     *
     * @param param
     */
    private void handleFootDelRsp(RspParam param) {
        // The row for the stored foot id is deleted from FootTable before the reply is examined.
        // Reporting to the callback and the UI is left to the inherited onReqHandle and notifyUI.
        JBusiCallback callback = getCallback(param.getSeq());
        String msgId = (String) getParam(param.getSeq());
        FootTable.getInstance().delActive(msgId);

        onReqHandle(129, callback, param,
                40, msgId);

        notifyUI(129, msgId,
                40);
    }

    /**
     * 获取里程碑列表
     *
     * @param param
     */
    private void handleMilePostGetRsp(RspParam param) {
        // The stored timestamp is read, and local milestones are cleared, only when a callback was
        // supplied.
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                long timeStmp = (long) getParam(param.getSeq());
                if (0 == timeStmp) {
                    MilepostTable.getInstance().delActives();
                }

                callback.callback(null, 129, 42, null);

            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 42,
                        String.valueOf(R.string.unknown_error));
            }
        }
    }

    /**
     * 删除里程碑
     *
     * @param param
     */
    private void handleMilePostDelRsp(RspParam param) {
        // The local milestone is deleted only on success, using the id kept by
        // reqMilePostDeleteJson.
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            String strId = (String) getParam(param.getSeq());
            MilepostTable.getInstance().delMilePost(strId);

            if (callback != null) {
                callback.callback(null, 129, 44, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 44, String
                        .valueOf(R.string.unknown_error));
            }
        }
    }

    private void handlequeryClassNoticeDetailRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            NoticeEntity notice = SchoolParser.parseNoticeDetail(param.getParam());
            if (callback != null) {
                callback.callback(notice, 129, 17, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 17, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void queryFileId(FileParam initParam, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(45);
        param.setReqType(-1);
        StringBuffer data = new StringBuffer("");
        param.setParam(data.toString());
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, initParam);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(initParam, 129, 45, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(initParam, 129, 45, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * On success the server's file id and key are copied into the caller's FileParam. If parsing
     * yields null, the object comes back unchanged yet reported as successful.
     */
    private void handlequeryFileIdRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        FileParam initParam = (FileParam) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            FileParam fparam = SchoolParser.parseFileParam(param.getParam());
            if (fparam != null) {
                initParam.setFileId(fparam.getFileId());
                initParam.setFileKey(fparam.getFileKey());
            }
            if (callback != null) {
                callback.callback(initParam, 129, 45, null);
            }
        } else {
            if (callback != null) {
                callback.callback(initParam, 129, 45, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void querySchoolDetailJson(String schoolId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(47);
        param.setReqType(-1);
        param.setParam(String.format("{\"x\":\"%s\"}", schoolId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 47, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 47, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }







    /*************************************************************
     *                          校园脚印接口服务端推送的处理
     *************************************************************/

    /**
     * 服务端推送的脚印
     *
     * @param param
     */
    private void handleFootListPush(RspParam param) {
        // Pushed footprints are not stored locally; they only go to listeners of event 39.
        List<FootEntity> items = SchoolParser.parseFootList(param.getParam());
        if (items != null) {
            List<JBusiNotifier> notifyList = this.getNotifierList(39);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(items, 129, 39);
                }
            }
        }
    }

    /**
     * 服务端推送的里程碑
     *
     * @param param
     */
    private void handleMilePostListPush(RspParam param) {
        // Unlike footprint pushes, milestone pushes are first inserted into MilepostTable and then
        // passed to listeners of event 43.
        List<MilepostEntity> items = SchoolParser.parseMilepostList(param.getParam());
        if (items != null) {

            MilepostTable.getInstance().insertAtive(items);

            List<JBusiNotifier> notifyList = this.getNotifierList(43);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(items, 129, 43);
                }
            }
        }
    }

    @Override
    public void notify(RspParam param) {
        if (param.getMid() == 129) {
            String schoolId = getSchoolId();

            if (TextUtils.isEmpty(schoolId)) {
                synchronized (cachePush) {
                    cachePush.add(param);
                }
            } else {
                notifyCachePush();
                switch (param.getCid()) {

                    case 39:
                        handleFootListPush(param);
                        break;
                    case 43:
                        handleMilePostListPush(param);
                        break;

                    // Homework, operation and timer pushes are acknowledged here after handling
                    // through the inherited single-argument ackMessage. Notice and activity pushes
                    // acknowledge inside their handlers with the entity id.
                    case 4:
                        handleHomeworkPush(param);
                        ackMessage(param);
                        break;

                    case 8:
                        handleOpratePush(param);
                        ackMessage(param);
                        break;


                    case 12:
                        handleTimerPush(param);
                        ackMessage(param);
                        break;

                    case 18:
                        handleSchoolNoticePush(param);
                        break;
                    case 22:
                        handleClassNoticePush(param);
                        break;
                    case 28:
                        handleClassActivesPush(param);
                        break;
                    case 33:
                        handleActiveParticipateListPush(param);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Copies and clears the queue under the lock, so the lock is not held while handlers run and
     * new pushes can be queued meanwhile. If the school id is still empty during the replay, for
     * example for a user with no schools, each push simply goes back into the queue.
     */
    private void notifyCachePush() {
        final List<RspParam> tmp = new ArrayList<RspParam>();
        synchronized (cachePush) {
            tmp.addAll(cachePush);
            cachePush.clear();
        }
        if (tmp.size() > 0) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < tmp.size(); i++) {
                        SchoolService.this.notify(tmp.get(i));
                    }
                    tmp.clear();
                }
            }).start();
        }
    }

    private void onAutoLoginOK() {
    }

    /**
     * Stores the pushed time entry and notifies listeners of event 12. notify sends the
     * acknowledgement after this returns.
     */
    private void handleTimerPush(RspParam param) {

        WorkTimeUseEntity homeWork = SchoolParser.parseUseTimePush(param.getParam());
        LogUtil.printInfo(TAG, "handleTimerPush homework:" + homeWork);
        if (homeWork != null) {
            HomeWorkTimeLogTable.getInstance().insertTimeLog(homeWork);
            List<JBusiNotifier> notifyList = this.getNotifierList(12);

            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(homeWork, 129, 12);
                }
            }
        }
    }

    @Override
    public void callback(ResponseParam rspParam) {
        RspParam param = new RspParam(rspParam);
        if (param.getMid() == 129) {
            switch (param.getCid()) {
                case 1:
                    handleLoginPostRsp(param);
                    break;

                case 2:
                    handleRefreshHomeworkRsp(param);
                    break;
                case 3:
                    handlePublishHomeworkRsp(param);
                    break;

                case 5:
                    handlequeryHomeworkDetailRsp(param);
                    break;
                case 6:
                    handleCommentHomeRsp(param);
                    break;
                case 9:
                    handleQueryGreatHomeworkRsp(param);
                    break;
                case 10:
                    handlequeryHomeworkCommentRsp(param);
                    break;

                case 11:
                    handleWokeAccountingRsp(param);
                    break;
                case 13:
                    handleWokeAccountingInfoRsp(param);
                    break;
                case 14:
                    handleWokeAccountingDetailRsp(param);
                    break;
                case 15:
                    handleClassSubjectReq(param);
                    break;
                case 16:
                    handleUserSchoolDetailReq(param);
                    break;

                case 17:
                    handlepublishSchoolNoticeRsp(param);
                    break;
                case 19:
                case 23:
                    handleSchoolNoticeReceipt(param);
                    break;
                case 21:
                    handlepublishClassNoticeRsp(param);
                    break;
                case 25:
                    handleReqClassActivesListJson(param);
                    break;
                case 27:
                    handlePubClassActivesPublishJson(param);
                    break;
                case 29:
                    handleClassActivesDetailJson(param);
                    break;
                case 30:
                    handlepubActiveParticipateJson(param);
                    break;
                case 32:
                    handleActiveParticipateListJson(param);
                    break;

                case 37:
                    handleFootAddRsp(param);
                    break;
                case 38:
                    handleFootGetRsp(param);
                    break;
                case 40:
                    handleFootDelRsp(param);
                    break;
                case 41:
                    handleMilePostAddRsp(param);
                    break;
                case 42:
                    handleMilePostGetRsp(param);
                    break;
                case 44:
                    handleMilePostDelRsp(param);
                    break;

                case 45:
                    handlequeryFileIdRsp(param);
                    break;

                case 46:
                    handlequeryClassDetailRsp(param);
                    break;

                case 47:
                    handlequerySchoolDetailRsp(param);
                    break;

                case 48:
                    handlequeryUserBaseInfoRspJson(param);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The receiver is the child in the homework's class, or you when you have none there. The row
     * is inserted at once, and the detail is then fetched. Listeners of event 4 are notified from
     * the detail callback, after a successful detail has updated the table. They get the pushed
     * object and are notified even if the detail request fails.
     */
    private void handleHomeworkPush(RspParam param) {
        final Homework homeWork = SchoolParser.parseHomeworkPush(param.getParam());
        LogUtil.printInfo(TAG, "handleHomeworkPush homework:" + homeWork);
        if (homeWork != null) {
            int userId = this.getSelfInfo().findChild(homeWork.getClassId());
            if (userId == 0) {
                userId = this.getSelfInfo().getUserId();
            }
            homeWork.setReceiverId(userId);
            HomeworkTable.getInstance().insertHomework(homeWork);
            this.getUserNick(homeWork.getPublisherId());
            this.queryHomeworkDetailJson(homeWork.getHomeworkId(), new JBusiCallback() {
                @Override
                public void callback(Object object, int serviceId, int funcId, String errorDesc) {
                    List<JBusiNotifier> notifyList = SchoolService.this.getNotifierList(4);
                    if (notifyList != null) {
                        for (int i = 0; i < notifyList.size(); i++) {
                            notifyList.get(i).notify(homeWork, 129, 4);
                        }
                    }
                }
            });
        }
    }

    /**
     * The notice is stored and acknowledged only when it parses. Listeners of event 18 are
     * notified in every case, so they must accept a null notice.
     */
    private void handleSchoolNoticePush(RspParam param) {
        NoticeEntity notice = SchoolParser.parseSchoolNotice(param.getParam());
        if (notice != null) {
            NoticeTable.getInstance().insertClassNotice(notice);
            this.ackMessage(param, notice.getNoticeId());

        }
        List<JBusiNotifier> notifyList = this.getNotifierList(18);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                notifyList.get(i).notify(notice, 129, 18);
            }
        }
    }

    /**
     * Follows the same steps as handleSchoolNoticePush for class notices and listeners of event
     * 22; a null notice is also passed on.
     */
    private void handleClassNoticePush(RspParam param) {
        NoticeEntity notice = SchoolParser.parseClassNotice(param.getParam());
        if (notice != null) {
            NoticeTable.getInstance().insertClassNotice(notice);
            this.ackMessage(param, notice.getNoticeId());
        }
        List<JBusiNotifier> notifyList = this.getNotifierList(22);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                notifyList.get(i).notify(notice, 129, 22);
            }
        }
    }

    private void handleOpratePush(RspParam param) {
        HomeworkOperate homeWork = SchoolParser.parseHomeworkOperate(param.getParam());
        LogUtil.printInfo(TAG, "handleOpratePush homework:" + homeWork);
        // Only operation type 2 gets its own acknowledgement and a comment record for the
        // homework. Every parsed operation still reaches listeners of event 8, and notify sends a
        // further ackMessage afterwards.
        if (homeWork != null) {
            // 评论
            switch (homeWork.getOprateType()) {
                case 2: {

                    this.ackWorkOperation(param);
                    HomeworkCommentTable.getInstance().insertHomeworkComment(homeWork.getHomeworkId());
                    this.getUserNick(homeWork.getPublisherId());

                    break;
                }
                default:
                    break;
            }
            List<JBusiNotifier> notifyList = this.getNotifierList(8);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(homeWork, 129, 8);
                }
            }
        }

    }

    /**
     * The subject list is parsed and written into the matching in-memory class and
     * TB_ClassSubjectTable before the error code is checked. Only the callback result depends on
     * that code. The class entry's list is replaced, not merged, and this needs a loaded user.
     */
    private void handleClassSubjectReq(RspParam param) {

        List<String> list = new ArrayList<String>();
        String classId = SchoolParser.parseClassSubjects(param.getParam(), list);

        ClassEntity entry = this.getSelfInfo().findClass(classId);
        if (entry != null) {
            entry.getList().clear();
            entry.getList().addAll(list);
        }

        TB_ClassSubjectTable.getInstance().insertClass(classId, list);
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {

            if (callback != null) {
                callback.callback(null, 129, 15, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 15, String.valueOf(R.string.unknown_error));
            }
        }
    }

    /**
     * Parses before the error check, but hands the info to the callback only on success.
     */
    private void handleUserSchoolDetailReq(RspParam param) {

        SchoolUserExtrasInfo info = SchoolParser.parseUserSchoolDetail(param.getParam());

        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {

            if (callback != null) {
                callback.callback(info, 129, 16, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 16, String.valueOf(R.string.unknown_error));
            }
        }
    }

    /**
     * Echoes the push's module, command and sequence with request type 0 and a body holding the
     * entity id under key g. A null receiver means no reply is handled, and the send result is
     * ignored.
     */
    private void ackMessage(RspParam param, String id) {
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        rparam.setReqType(0);
        LogUtil.printInfo(TAG, "ackSeq = " + param.getSeq());
        rparam.setParam(String.format("{\"g\":\"%s\"}", id));
        rparam.setLen(0);

        JBusiService.getInstance().asyncRequest(rparam, null);
    }

    /**
     * Same acknowledgement as ackMessage but with no body. The send result is ignored.
     */
    private void ackWorkOperation(RspParam param) {
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        rparam.setReqType(0);
        LogUtil.printInfo(TAG, "ackWorkOperation = " + param.getSeq());
        JBusiService.getInstance().asyncRequest(rparam, null);
    }

    /**
     * A null parse under errcode 0 is reported as success with a null school and no table update.
     */
    private void handlequerySchoolDetailRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {

            SchoolEntity school = SchoolParser.parseSchool(param.getParam());
            if (school != null) {
                SchoolTable.getInstance().updateSchool(school);
            }

            if (callback != null) {
                callback.callback(school, 129, 47, null);
            }

        } else {
            if (callback != null) {
                callback.callback(null, 129, 47, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public void queryHomeworkByUid(final int userId, final JBusiCallback callBack) {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                final List<String> emptyIds = HomeworkTable.getInstance().queryEmptyHomeworks();
                if (null == emptyIds || emptyIds.isEmpty()) {
                    List<Homework> works = new ArrayList<>();
                    HomeworkTable.getInstance().queryHomework(works, userId);
                    if (callBack != null) {
                        callBack.callback(works, 129, 20, null);
                    }

                } else {
                    // 待所有缺失详情的作业都返回后再读取本地作业
                    JBusiCallback deitalCallback = new JBusiCallback() {
                        // Counts replies of any outcome, so failures count too. For three missing
                        // ids, the local query runs after the third reply, and it never runs if
                        // one reply does not arrive.
                        int rsp = 0;
                        @Override
                        public void callback(Object object, int serviceId, int funcId, String errorDesc) {
                            rsp++;
                            if (rsp == emptyIds.size()) {
                                List<Homework> works = new ArrayList<>();
                                HomeworkTable.getInstance().queryHomework(works, userId);
                                if (callBack != null) {
                                    callBack.callback(works, 129, 20, null);
                                }
                            }
                        }
                    };
                    for (String id : emptyIds) {
                        queryHomeworkDetailJson(id, deitalCallback);
                    }
                }
            }
        });


    }

    @Override
    public void queryClassDetailJson(String classId, String shcoolId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(46);
        param.setReqType(-1);
        param.setParam(String.format("{\"c\":%1$s,\"x\":%2$s}", classId, shcoolId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, shcoolId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 22, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 22, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    @Override
    public void reqUserBaseInfoJson(String userId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(129);
        param.setCid(48);
        param.setReqType(-1);
        param.setParam(String.format("{\"i\":%1$s}", userId));
        param.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 129, 48, String.valueOf(R.string.unknown_error));
            } else if (ret == -2) { // 未做初始化或初始化失败
                callback.callback(null, 129, 48, String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    /**
     * The parsed user goes only to the callback and is not written to any table.
     */
    private void handlequeryUserBaseInfoRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            UserEntity entity = SchoolParser.parseUserBaseInfoResp(param.getParam());
            if (callback != null) {
                callback.callback(entity, 129, 48, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 129, 48, String.valueOf(R.string.unknown_error));
            }
        }
    }


    /**
     * Writes the parsed class into ClassTable under the school id stored by queryClassDetailJson.
     * The school id, not the class, is handed back on both outcomes.
     */
    private void handlequeryClassDetailRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        String schoolId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {

            ClassEntity classE = SchoolParser.parseClass(param.getParam());
            if (classE != null) {
                ClassTable.getInstance().updateClass(schoolId, classE);
            }

            if (callback != null) {
                callback.callback(schoolId, 129, 22, null);
            }

        } else {
            if (callback != null) {
                callback.callback(schoolId, 129, 22, String.valueOf(R.string.unknown_error));
            }
        }
    }
}
