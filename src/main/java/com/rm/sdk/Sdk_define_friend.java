package com.rm.sdk;

/**
 * 好友模块宏定义
 */
public interface Sdk_define_friend {

    int MID_FRIEND = 0x0063;//好友模块

    /**
     * Command ids restart at 0x0001 in each module, so a command is identified by its pair with
     * MID_FRIEND 0x63.
     */
    int CID_FRIEND_ADD = 0x0001;//好友添加
    int CID_FRIEND_DEL = 0x0002;//好友删除
    int CID_FRIEND_GETLIST = 0x0003;//好友列表获取
    int CID_FRIEND_PUSHINFO = 0x0004;//好友列表信息推送
    int CID_FRIEND_SEARCH = 0x0005;//好友搜索
    int CID_FRIEND_PUSHADD = 0x0006;//好友申请推送
    int CID_FRIEND_ADDACK = 0x0007;//好友添加会话推送
    int CID_FRIEND_INCPUSH = 0x0008;//增量信息推送
    int CID_FRIEND_PUSHSTATUS = 0x0009;//当前在线情况主动查询

    int CID_FRIEND_GETINFOS = 0x000A;//查询好友信息（基本资料+扩展资料）
    int CID_FRIEND_GETBASEINFO = 0x000B;//查询好友信息（基本资料）
    int CID_FRIEND_GETEXPTINFO = 0x000C;//查询好友信息（扩展资料）
    int CID_FRIEND_GETAUTHENCODE = 0x000D;//获取登录手机验证码
    int CID_FRIEND_EDITINFO = 0x000E;//修改好友信息

    int CID_FRIEND_EDITPASSWORD = 0x000F;//修改登录密码
    int CID_FRIEND_GETHEADPHOTOID = 0x0010;//获取头像FileID
    int CID_FRIEND_BINDPHONE = 0x0011;//绑定手机号

    int CID_FRIEND_EDITNICK = 0x0012;//修改昵称
    int CID_FRIEND_POST = 0x0013; // 单独向服务器发送用户信息的请求

    /**
     * 0x0014 is not assigned, so this follows 0x0013 directly.
     */
    int CID_FRIEND_ADD_PASS = 0x0015;//通过好友请求
}
