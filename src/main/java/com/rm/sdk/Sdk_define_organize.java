/*
 * Declares the organize module's id and its command ids as byte constants. Every value must lie in
 * -128 to 127, so a literal of 0x0080 or above would not compile without a cast. The commands are
 * declared in groups, not in numeric order, so check the whole list before picking a new value.
 */
package com.rm.sdk;

/**
 * 组织模块接口
 */
public interface Sdk_define_organize {

    /**
     * This id is a byte, unlike the int ids of most other modules. It is positive, so it keeps the
     * value 32 when widened to int for comparison with them.
     */
    byte MID_ORGANIZE = 0x0020; //班级模块


    /**
     * This is the only negative command here. As a byte, -1 has the bit pattern 0xFF. Compared as
     * signed, it sorts below every other command; read as unsigned (& 0xFF gives 255), it sorts
     * above them all.
     */
    byte CMD_OGZ_REPORT_LOGIN = -0x0001;     // 登陆上报

    /**
     * 我的组织列表
     */
    byte CMD_OGZ_MY_LIST = 0x0001;

    /**
     * 组织信息
     */
    byte CMD_OGZ_LIST_INFO = 0x0002;

    /**
     * 组织详情
     */
    byte CMD_OGZ_DETAIL = 0x0003;

    /**
     * 自定义组织角色
     */
    byte CMD_OGZ_CUS_ROLE = 0x0004;

    /**
     * 主题信息列表
     */
    byte CMD_OGZ_CONTENT_DIS = 0x0005;

    /**
     * 主题消息推送
     */
    byte CMD_OGZ_CONTENT_PUSH = 0x0006;

    /**
     * 查看主题详情
     */
    byte CMD_OGZ_CONTENT_DET = 0x0007;

    /**
     * 上报历史消息命令（vip）
     */
    byte CMD_OGZ_VIP_HIS_CONT = 0x0009;

    /**
     * 上报历史消息命令（普通）
     */
    byte CMD_OGZ_AL_HIS_CONT = 0x0008;

    /**
     * 推送邀请消息
     */
    byte CMD_OGZ_PUSH_YAOQING = 0x000B;

    /**
     * 新建邀请/仅班主任
     */
    byte CMD_OGZ_YAOQING_ADD = 0x000A;

    /**
     * 存在邀请/仅班主任
     */
    byte CMD_OGZ_YAOQING_ANS = 0x000C;

    /**
     * 推送申请加入班级经纪人
     */
    byte CMD_OGZ_APPLY_ADD = 0x000D;

    /**
     * 申请加入班级推送校长/班主任
     */
    byte CMD_OGZ_APPLY_PUSH = 0x000E;

    /**
     * 确认答复新生加入班级
     */
    byte CMD_OGZ_APPLY_ANS = 0x000F;

    /**
     * 经纪人接收到同意请求后，推送
     */
    byte CMD_OGZ_APPLY_ANS_PUSH = 0x0010;

    /**
     * 邀请确认后，新生收到的推送消息
     */
    byte CMD_OGZ_APPLY_ANS_PUSH_U = 0x0011;

    /**
     * 管理员确认，同班级成员收到的推送
     */
    byte CMD_OGZ_YAOOING_ANS_PUSH = 0x001D;

    /**
     * 成员资料
     */
    byte CMD_OGZ_HUMBER = 0x0016;

    /**
     * 移除组织成员/只用于普通成员
     */
    byte CMD_OGZ_MEM_INNER = 0x0015;

    /**
     * 解散移除（创建者）
     */
    byte CMD_OGZ_RELIEVE = 0x0014;

    /**
     * 组织搜索信息
     */
    byte CMD_OGZ_SEARCH = 0x0012;

    /**
     * 关注/取关主题
     */
    byte CMD_OGZ_USER_ATTENTION = 0x0013;

    /**
     * 上传文件
     */
    byte CMD_OGZ_UPLOAD_FILE = 0x0017;

    /**
     * 普通成员移除出组织
     */
    byte CMD_OGZ_MEM_DEL = 0x0018;

    /**
     * 被踢出组织消息推送
     */
    byte CMD_OGZ_MEM_DEL_PUSH = 0x0019;

    /**
     * 创建班级
     */
    byte CMD_OGZ_CREATE = 0x001A;

    /**
     * 删除班级
     */
    byte CMD_OGZ_DELETE = 0x001B;

    /**
     * 删除班级推送
     */
    byte CMD_OGZ_DEL_PUSH = 0x001C;

    /**
     * 修改主题
     */
    byte CMD_OGZ_UPDATE_SUBJECT = 0x001F;

    /**
     * 主题申报
     */
    byte CMD_OGZ_REPORT = 0x0020;

    /**
     * 聚币命令号
     */
    byte CMD_OGZ_CONTENET_JB = 0x0020;

    /**
     * 成员详情
     */
    byte CMD_OGZ_MEMBER_DETAIL = 0x0021;

    /**
     * 设置成员头衔
     */
    byte CMD_OGZ_MEMBER_TITLE = 0x0022;

    /**
     * 新建文件夹
     */
    byte CMD_OGZ_CREATE_FOLDER = 0x0023;

    /**
     * 设置文件夹权限
     */
    byte CMD_OGZ_SET_FOLDER_RIGHT = 0x0024;

    /**
     * 获取班级的文件夹列表
     */
    byte CMD_OGZ_LIST_FOLDER = 0x0025;

    /**
     * 获取文件上传的 key
     */
    byte CMD_OGZ_GET_FILE_UP_KEY = 0x0026;

    /**
     * 删除文件夹
     */
    byte CMD_OGZ_DEL_FOLDER = 0x0027;

    /**
     * 获取班级的文件列表
     */
    byte CMD_OGZ_LIST_FILE = 0x0028;

    /**
     * 删除文件
     */
    byte CMD_OGZ_DEL_FILE = 0x0029;

    /**
     * 获取文件下载的 key
     */
    byte CMD_OGZ_GET_FILE_DOWN_KEY = 0x002A;

    /**
     * 获取推荐班级列表
     */
    byte CMD_OGZ_GET_RECOMMOND_ORG = 0x002B;

    /**
     * The sign commands hold the highest values in this interface. A new command after 0x002E can
     * still go up to 0x007F before the byte range runs out.
     */
    byte CMD_ORZ_SIGN = 0x002C; // 创建签到

    /**
     * Follows the create command at the next value.
     */
    byte CMD_ORZ_SIGN_LIST = 0x002D; // 签到信息

    /**
     * Highest value currently declared in this interface.
     */
    byte CMD_ORZ_SIGN_HISTORY_LIST = 0x002E; // 签到历史
}
