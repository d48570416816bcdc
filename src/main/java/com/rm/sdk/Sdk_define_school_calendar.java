/*
 * Declares the school calendar module's id and its command ids as int constants. The values run
 * from 0x0001 to 0x0030 and each is used once. They are declared in groups rather than numeric
 * order, so check the whole list before picking a new value; 0x001F and 0x0022 are not taken.
 */
package com.rm.sdk;

/**
 * 校园日历模块
 */
public interface Sdk_define_school_calendar {

    /**
     * 0x0081 is 129, above the byte range used by the organize module's ids. Cast to byte it would
     * become -127, so it has to stay an int.
     */
    int MID_SCHOOL = 0x0081;

    /**
     * This has the same value as the organize module's first list command. The organize module's
     * login report is -1, while this one is positive. Only the module id tells such commands
     * apart.
     */
    int CMD_SCHMG_LOGIN_REPORT = 0x0001;     // 登陆上报

    /**
     * 打卡推送
     */
    int CMD_SCHMG_PUB_HK_PUSH = 0x0004;

    /**
     * 打卡列表-教师/家长
     */
    int CMD_SCHMG_PUB_HK_LIST = 0x0002;

    /**
     * 打卡申报-老师
     */
    int CMD_SCHMG_PUB_HK_RESE = 0x0003;

    /**
     * 考勤详情-老师/家长
     */
    int CMD_SCHMG_PUB_HK_DETAIL = 0x0005;

    /**
     * 录入考试信息-老师
     */
    int CMD_SCHMG_PUB_HK_EX_INPUT = 0x0007;

    /**
     * 考试评语-老师
     */
    int CMD_SCHMG_PUB_HK_COMMENT = 0x0006;

    /**
     * 考试评语推送
     */
    int CMD_SCHMG_PUB_HK_CM_PUSH = 0x0008;

    /**
     * 获取考试信息-家长
     */
    int CMD_SCHMG_GET_EX_HK = 0x0009;

    /**
     * 获取考试评论-家长
     */
    int CMD_SCHMG_GET_HK_COMMENT = 0x000A;

    /**
     * 申报打卡时间-班主任
     */
    int CMD_SCHMG_HK_TIME_REPORT = 0x000B;

    /**
     * 句号上报成功-班主任
     */
    int CMD_SCHMG_HK_COUNT_PUSH = 0x000C;

    /**
     * 获取打卡句号-教师
     */
    int CMD_SCHMG_HK_COUNT_GET = 0x000D;

    /**
     * 获取打卡句号-家长
     */
    int CMD_SCHMG_HK_COUNT_GET_T = 0x000E;

    /**
     * 获取考试科目
     */
    int CMD_SCHMG_PUB_GET_KEMU = 0x000F;

    /**
     * 考勤详情-家长
     */
    int CMD_SCHMG_PRI_GET_EXPT_INFO = 0x0010;

    /**
     * 教师打卡通知申报
     */
    int CMD_SCHMG_PRI_NOTICE_RESE = 0x0011;

    /**
     * 教师填写通知详情-教师
     */
    int CMD_SCHMG_PUB_NOTICE_PUSH = 0x0012;

    /**
     * 教师填写通知详情回执-班主任
     */
    int CMD_SCHMG_PRI_NOTICE_RECEIPT = 0x0013;

    /**
     * 获取考试内容列表
     */
    int CMD_SCHMG_PUB_HK_LOAD_KE = 0x0014;

    /**
     * 返回考试内容详情
     */
    int CMD_SCHMG_PUB_HK_GET_KE = 0x0015;

    /**
     * 老师下发批量通知-Push
     */
    int CMD_SCHMG_CLS_NOTICE_PUSH = 0x0016;

    /**
     * 批量通知结果回执
     */
    int CMD_SCHMG_CLS_NOTICE_RECEIPT = 0x0017;

    /**
     * 家长批量通知结果申报
     */
    int CMD_SCHMG_CLS_NOTICE_RECEIPT_COUNT = 0x0018;

    //活动界面
    /**
     * 用户登陆上报，活动模块
     */
    int CMD_SCHMG_ACTI_GET_LIST = 0x0019;

    /**
     * 活动列表推送
     */
    int CMD_SCHMG_ACTI_LIST_PUSH = 0x001A;

    /**
     * 活动预约申请
     */
    int CMD_SCHMG_ACTI_RESE = 0x001B;

    /**
     * 活动预约结构推送
     */
    int CMD_SCHMG_ACTI_PUSH = 0x001C;

    /**
     * 获取活动详情
     */
    int CMD_SCHMG_ACTI_DETAIL = 0x001D;

    /**
     * 老师对活动进行点评
     */
    int CMD_SCHMG_ACTI_COMMET = 0x001E;

    /**
     * 获取活动的留言，分页
     */
    int CMD_SCHMG_ACTI_CM_GET_LIST = 0x0020;

    /**
     * 推送新的留言
     */
    int CMD_SCHMG_ACTI_CM_PUSH_LI = 0x0021;

    /**
     * 获取活动的报名人数详情
     */
    int CMD_SCHMG_ACTI_COUT_GET = 0x0024;

    /**
     * 提交活动总结代码
     */
    int CMD_SCHMG_ACTI_TXT_REPORT = 0x0023;

    /**
     * 获取附件 ID
     */
    int CMD_SCHMG_GET_FILE_ID = 0x002D;

    /**
     * 获取班级信息
     */
    int CMD_SCHMG_GET_CLS_INFO = 0x002E;

    /**
     * 获取学校信息
     */
    int CMD_SCHMG_GET_SCH_INFO = 0x002F;

    /**
     * 查询用户是否有学校权限
     */
    int CMD_SCHMG_GET_USE_BASE_INFO = 0x0030;

    /**
     * 活动足迹获取
     */
    int CMD_SCHMG_PERSON_GET_FOOT = 0x0026;

    /**
     * 活动心得录入
     */
    int CMD_SCHMG_PERSON_PUS_FOOT = 0x0027;

    /**
     * 活动足迹删除
     */
    int CMD_SCHMG_PERSON_DEL_FOOT = 0x0028;

    /**
     * 活动个人记录地址添加
     */
    int CMD_SCHMG_PERSON_ADD_FOOT = 0x0025;

    /**
     * 活动路线获取
     */
    int CMD_SCHMG_PERSON_GET_LICHB = 0x002A;

    /**
     * 活动路线录入
     */
    int CMD_SCHMG_PERSON_PUS_LICHB = 0x002B;

    /**
     * 活动路线删除
     */
    int CMD_SCHMG_PERSON_DEL_LICHB = 0x002C;

    /**
     * 活动路线添加
     */
    int CMD_SCHMG_PERSON_ADD_LICHB = 0x0029;
}
