package com.rm.sdk;

/**
 * 群组模块宏定义
 */
public interface Sdk_define_team {

    int MID_TEAM = 0x0062;//群组模块

    /**
     * Ids 0x0001–0x0009 run without gaps and are read together with MID_TEAM 0x62.
     */
    int CID_TEAM_CREATE = 0x0001;//创建群组
    int CID_TEAM_INVITE = 0x0002;//邀请成员
    int CID_TEAM_PUSHINVITE = 0x0003;//请求成员加入群组
    int CID_TEAM_LOGOUT = 0x0004;//退出群组
    int CID_TEAM_DISMISS = 0x0005;//解散群组
    int CID_TEAM_BROADCAST = 0x0006;

    int CID_TEAM_GETMEMBERS = 0x0007;//获取群组成员
    int CID_TEAM_TICKOUT = 0x0008;//踢出群组
    int CID_TEAM_MY_GROUPS = 0x0009; //查询群组
}
