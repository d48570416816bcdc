/*
 * Declares the department module's id and its command ids as interface constants, which Sdk_define
 * inherits. All are ints except the get-undo command, a negative byte.
 */
package com.rm.sdk;

/**
 * 部门模块接口
 */
public interface Sdk_define_department {

    /**
     * The commands below reuse numbers that other modules also use, such as 0x0001 in the organize
     * module. A command value therefore identifies a request only together with this module id.
     */
    int MID_DEPARTMENT = 0x0021; //部门模块

    // 发布信息
    public static final int CID_DEPARTMENT_POST = 0x0001;

    // 信息信息推送
    public static final int CID_DEPARTMENT_PUSH = 0x0002;

    // 信息刷新
    public static final int CID_DEPARTMENT_REFRESH = 0x0003;

    // 信息获取
    public static final int CID_DEPARTMENT_GET = 0x0004;
    // 信息获取撤销
    public static final byte CID_DEPARTMENT_GET_UNDERLINE = -0x007F;

    // 人民动态页广告推送
    public static final int CID_DEPARTMENT_BD_PUSH = 0x0005;

    // 广告信息获取
    public static final int CID_DEPARTMENT_BD_GET = 0x0006;

    // 广告页推送
    public static final int CID_DEPARTMENT_DRAVIVAN_BD_PUSH = 0x0007;

    // 平台页面广告推送
    public static final int CID_DEPARTMENT_PLATFORM_BD_PUSH = 0x0008;

    // 平台页面广告详细信息 GET
    public static final int CID_DEPARTMENT_PLATFORM_BD_DETAIL = 0x0009;

    // 部门留言提交-文字
    public static final int CID_DEPARTMENT_PUSH_LEAVE_MESSAGE = 0x000B;

    // 部门回复留言
    public static final int CID_DEPARTMENT_REPLY_LEAVE_MESSAGE = 0x000C;

    // 部门提交留言-语音
    public static final int CID_DEPARTMENT_PUSH_LEAVE_MESSAGE_UNDER = 0x000D;
}
