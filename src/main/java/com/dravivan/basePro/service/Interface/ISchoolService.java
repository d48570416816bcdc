/*
 * Declares the contract of the school service, which has the int service id 0x81 (129, too large
 * for a byte). It defines push notification ids, request function ids, refresh direction codes,
 * and calls for homework, notices, class activities, footprints, milestones and work-time records.
 * Most calls return void and report through a JBusiCallback, while getSelfInfo, getK12UserId,
 * getUserNick and isSelf answer directly. The function id names form two families, FUNC_ID_SCHMG_*
 * and FUNC_ID_SCHOOL_*, which reuse many of the same numbers. Implementations also take on
 * JTcpNotifier, IRequestCallback and INotifyHanlder.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.lanmenix.network.IRequestCallback;
import com.rm.sdk.RspParam;

import java.util.List;

public interface ISchoolService extends JTcpNotifier, IRequestCallback, INotifyHanlder {
    /**
     * Unlike the organization interface, this tag names the interface itself.
     */
    String TAG = ISchoolService.class.getSimpleName();

    /*service_id*/
    int SERVICE_ID_SCHOOL = 0X81;

    /*notify id*/
    //学生作业推送
    int NOTIFY_ID_SCHOOL_HOMEWORK = 0x04;
    //作业修改推送
    int NOTIFY_ID_SCHOOL_HOMEWORK_CHANGE = 0x08;
    //通知
    int NOTIFY_ID_SCHOOL_SNOTICE = 0x0E;

    /*cmd func id*/
    int FUNC_ID_SCHMG_LOGIN_REPORT = 0x01;
    int FUNC_ID_SCHMG_PUB_HK_LIST = 0x02;
    int FUNC_ID_SCHMG_PUB_HK_RESE = 0x03;
    /**
     * 0x04 is also the value of NOTIFY_ID_SCHOOL_HOMEWORK, so notify ids and function ids cannot
     * share a single switch.
     */
    int FUNC_ID_SCHMG_PUB_HK_PUSH = 0x04;
    int FUNC_ID_SCHMG_PUB_HK_DETAIL = 0x05;
    int FUNC_ID_SCHMG_PUB_HK_COMMENT = 0x0006;
    int FUNC_ID_SCHMG_PUB_HK_EX_INPUT = 0x07;
    /**
     * 0x08 is also the value of NOTIFY_ID_SCHOOL_HOMEWORK_CHANGE.
     */
    int FUNC_ID_SCHMG_PUB_HK_CM_PUSH = 0x08;
    int FUNC_ID_SCHMG_GET_EX_HK = 0x09;
    int FUNC_ID_SCHMG_GET_HK_COMMENT = 0x0A;
    int FUNC_ID_SCHMG_HK_TIME_REPORT = 0x0B;
    /**
     * This is a second name for 0x0B, alongside the line above; FUNC_ID_SCHOOL_USER_DETAIL is 0x0B
     * as well.
     */
    int CMD_SCHMG_HK_TIME_REPORT = 0x0B;
    int FUNC_ID_SCHMG_HK_COUNT_PUSH = 0x0C;
    int FUNC_ID_SCHMG_HK_COUNT_GET = 0x0D;
    /**
     * 0x0E is also the value of NOTIFY_ID_SCHOOL_SNOTICE.
     */
    int FUNC_ID_SCHMG_HK_COUNT_GET_T = 0x0E;
    //11-1-1 获取科目老师习题
    int FUNC_ID_SCHMG_PUB_GET_KEMU = 0x0F;
    //获取信息
    int FUNC_ID_SCHMG_PRI_GET_EXPT_INFO = 0x10;
    //11-1-3
    int FUNC_ID_SCHMG_PRI_NOTICE_RESE = 0x11;
    /**
     * 0x13 is declared before 0x12, and FUNC_ID_SCHOOL_CNOTICE_DETAIL is 0x13 as well.
     */
    int FUNC_ID_SCHMG_PRI_NOTICE_RECEIPT = 0x13;
    int FUNC_ID_SCHMG_PUB_NOTICE_PUSH = 0x12;
    //加载资料
    int FUNC_ID_SCHMG_GET_DB = 0x14;
    //勤务数据加载
    int FUNC_ID_SCHMG_PUB_HK_LOAD_KE = 0x14;
    /**
     * The two constants just above this one are both 0x14, the same as
     * FUNC_ID_SCHOOL_SCHEDULE_PUHLISH, and this 0x15 equals FUNC_ID_SCHOOL_SCHEDULE_QUERY.
     */
    int FUNC_ID_SCHMG_PUB_HK_GET_KE = 0x15;

    /**
     * The SCHOOL family starts here and reuses SCHMG numbers; for example, 0x03 is PUB_HK_RESE and
     * 0x05 is PUB_HK_DETAIL. Java rejects two case labels with the same constant value, so one
     * switch can list only one name from each such pair.
     */
    int FUNC_ID_SCHOOL_HOMEWORK_PUBLISH = 0x03;
    int FUNC_ID_SCHOOL_HOMEWORK_DETAIL = 0x05;
    int FUNC_ID_SCHOOL_HOMEWORK_COMMENT = 0x06;
    int FUNC_ID_SCHOOL_HOMEWORK_PRAISE = 0x07;
    int FUNC_ID_SCHOOL_HOMEWORK_GREAT_REFRESH = 0x09;
    int FUNC_ID_SCHOOL_HOMEWORK_COMMENT_REFRESH = 0x0A;
    int FUNC_ID_SCHOOL_USER_DETAIL = 0x0B;
    int FUNC_ID_SCHOOL_SNOTICE_PUBLISH = 0x0d;
    int FUNC_ID_SCHOOL_SNOTICE_DETAIL = 0x0F;
    int FUNC_ID_SCHOOL_CNOTICE_PUBLISH = 0x11;
    /**
     * 0x16 is also FUNC_ID_SCHMG_CLS_NOTICE_PUSH, and the next id, 0x13, breaks the ascending
     * order.
     */
    int FUNC_ID_SCHOOL_CLASSES_QUERY = 0x16;
    /**
     * 班级通知详情
     */
    int FUNC_ID_SCHOOL_CNOTICE_DETAIL = 0x13;
    int FUNC_ID_SCHOOL_SCHEDULE_PUHLISH = 0x14;
    int FUNC_ID_SCHOOL_SCHEDULE_QUERY = 0x15;
    /**
     * 0x2D is also FUNC_ID_SCHMG_GET_FILE_ID.
     */
    int FUNC_ID_SCHOOL_QUERY_FILEID = 0x2D; //获取资源文件id

    // 班级活动查询详情
    int FUNC_ID_SCHMG_ACTI_DETAIL = 0x1D;
    // 评论班级活动
    int FUNC_ID_SCHMG_ACTI_COMMET = 0x1E;
    // 获取班级活动评论列表
    int FUNC_ID_SCHMG_ACTI_CM_GET_LIST = 0x20;
    // 添加班级活动评论的推送
    int FUNC_ID_SCHMG_ACTI_CM_PUSH_LI = 0x21;
    // 获取班级活动计数详情
    int FUNC_ID_SCHMG_ACTI_COUT_GET = 0x24;
    // 上传班级活动文件报告
    int FUNC_ID_SCHMG_ACTI_TXT_REPORT = 0x23;
    //获取报名人数
    int FUNC_ID_SCHMG_ACTI_RESE = 0x1B;
    // 获取班级活动列表
    int FUNC_ID_SCHMG_ACTI_GET_LIST = 0x19;
    // 班级活动列表推送所有班级的新的活动
    int FUNC_ID_SCHMG_ACTI_LIST_PUSH = 0x1A;
    // 班级活动推送
    int FUNC_ID_SCHMG_ACTI_PUSH = 0x1C;

    // 通知签收统计
    int FUNC_ID_SCHMG_CLS_NOTICE_RECEIPT_COUNT = 0x18;
    // 通知签收
    int FUNC_ID_SCHMG_CLS_NOTICE_RECEIPT = 0x17;
    //班级通知插入记录
    int FUNC_ID_SCHMG_CLS_NOTICE_PUSH = 0x16;
    //获取学校班级信息
    int FUNC_ID_SCHMG_GET_CLS_INFO = 0x2E;
    //获取文件ID
    int FUNC_ID_SCHMG_GET_FILE_ID = 0x2D;
    //添加浏览足迹
    int FUNC_ID_SCHMG_PERSON_ADD_FOOT = 0x25;
    //获取浏览足迹
    int FUNC_ID_SCHMG_PERSON_GET_FOOT = 0x26;
    //推送
    int FUNC_ID_SCHMG_PERSON_PUS_FOOT = 0x27;
    //删除浏览足迹
    int FUNC_ID_SCHMG_PERSON_DEL_FOOT = 0x28;
    //添加浏览里程碑
    int FUNC_ID_SCHMG_PERSON_ADD_LICHB = 0x29;
    //获取浏览里程碑
    int FUNC_ID_SCHMG_PERSON_GET_LICHB = 0x2A;
    //推送浏览里程碑
    int FUNC_ID_SCHMG_PERSON_PUS_LICHB = 0x2B;

    /**
     * This 0x2C closes the run 0x25 to 0x2C, which holds the add, get, push and delete ids for
     * footprints and then for milestones.
     */
    int FUNC_ID_SCHMG_PERSON_DEL_LICHB = 0x2C;
    // 添加使用统计信息到数据库
    int FUNC_ID_SCHMG_GET_USE_BASE_INFO = 0x30;
    //获取学校个人信息
    int FUNC_ID_SCHMG_GET_SCH_INFO = 0x2F;

    /**
     * These two are direction codes. Nothing in this interface limits the int refreshType
     * parameters below to these values.
     */
    int REFRESH_UP = 0x01;
    int REFRESH_DOWN = 0x02;

    void queryClassDetailJson(String classId, String noticeId,JBusiCallback jcallback);

    void reqClassNoticeReceiptCountJson(String classId,String noticeId,String descid,JBusiCallback jcallback);

    /**
     * This method and reqClassNoticeReceiptCountJson take the same four parameters in the same
     * order and differ only by name.
     */
    void reqClassNoticeReceiptJson(String classId, String noticeId,String descid, JBusiCallback jcallback);

    /**
     * 登录接口调用
     */
    void loginPost(JBusiCallback jbusiCallback);

    void publishHomeworkJson(Homework homework, JBusiCallback jbusiCallback);

    /**
     * Here the order is type, logId, size, while reqFootListJson and reqMilePostListJson put size
     * before lastLogId.
     */
    void refreshHomeworkJson(int refreshType, long logId, int refreshSize, JBusiCallback jbusiCallback);

    void queryHomeworkDetailJson(String homeworkId, JBusiCallback jbusiCallback);

    void commentHomeworkJson(String homeworkId, String data, String at, List<FileParam> fileParams, JBusiCallback jbusiCallback);

    void publishSchoolNoticeJson(String schoolId, String title, String content, int type, String endTime, String attament, String link, List<FileParam> files, JBusiCallback jbusiCallback);

    void querySchoolDetailJson(String schoolNoticeId, JBusiCallback jbusiCallback);

    void queryGreatHomeworkJson(String homeworkId, JBusiCallback jbusiCallback);

    void publishClassNoticeJson(NoticeEntity notice, JBusiCallback jbusiCallback);

    void reqUserSchoolDetailJson(int uid, JBusiCallback jbusiCallback);

    void refreshHomeworkCommentJson(String homeworkId, int refreshType, long curLogId, JBusiCallback jbusiCallback);

    SchoolUser getSelfInfo();

    void pubClassActivesPublishJson(ActiveEntity entity, JBusiCallback jbusiCallback);

    void reqClassActivesListJson(int subjectId, int count, long curLogId, JBusiCallback jbusiCallback);

    void reqClassActivesDetailJson(String classId, String activeId, String extra, JBusiCallback jbusiCallback);

    void pubActiveParticipateJson(ActiveParticipate entity, JBusiCallback jbusiCallback);

    /**
     * lastId is a String and lastLogId is a long; both are passed together.
     */
    void reqActiveParticipateListJson(String activeId, String classId, int orderBy, String lastId, long lastLogId, JBusiCallback jbusiCallback);

    void reqClassSubjectsJson(String schoolId, JBusiCallback jbusiCallback);

    void reqSchoolNoticeReceiptCountJson(String schoolId, String noticeId, JBusiCallback jbusiCallback);

    void reqSchoolNoticeReceiptJson(String schoolId, String noticeId, JBusiCallback jbusiCallback);

    int getK12UserId();

    /**
     * This takes an RspParam instead of a callback, unlike the request methods around it.
     */
    void handleClassActivesDetailJson(RspParam param);

    void queryFileId(FileParam param, JBusiCallback jbusiCallback);

    void queryHomeworkByUid(int type, JBusiCallback jbusiCallback);

    /**
     * This has neither a return value nor a callback, so the list argument is the only output its
     * signature shows.
     */
    void queryHomeWorkComments(List<HomeworkComment> comments, String lastLogId);

    void reqUserBaseInfoJson(String uid, JBusiCallback jbusiCallback);

    /**
     * lastLogId is a String here and in the next method, while the list methods take it as a long.
     */
    void uploadWokeAccountingJson(WorkTimerEntity workTimerEntity, String lastLogId, JBusiCallback jbusiCallback);

    void reqWokeAccountingJson(String schoolId, String curLogId, JBusiCallback jbusiCallback);

    String getUserNick(int uid);

    /**
     * 足迹
     */

    void reqFootNewJson(FootEntity footEntity, JBusiCallback jbusiCallback);

    /**
     * Delete takes lastLogId as an int, while reqFootListJson takes it as a long.
     */
    void reqFootDeleteJson(String uid, int lastLogId, JBusiCallback jbusiCallback);

    void reqFootListJson(int refreshType, int refreshSize, long lastLogId, JBusiCallback jbusiCallback);

    /**
     * 里程碑
     */

    void reqMilePostNewJson(MilepostEntity footEntity, JBusiCallback jbusiCallback);

    /**
     * As with footprint delete, lastLogId is an int here, not a long.
     */
    void reqMilePostDeleteJson(String uid, int lastLogId, JBusiCallback jbusiCallback);

    void reqMilePostListJson(int refreshType, int refreshSize, long lastLogId, JBusiCallback jbusiCallback);

    boolean isSelf(int uid);

    void reqWokeAccountingDetailJson(String lastLogId,JBusiCallback jbusiCallback);

    void releaseUserInfo();

}
