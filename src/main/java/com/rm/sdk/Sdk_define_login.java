package com.rm.sdk;

/**
 * 登录模块接口
 */
public interface Sdk_define_login {

    int MID_PESON = 0x0060;//Perosn模块

    int CID_PESON_AUTHEN = 0x0001;//身份验证
    int CID_PESON_LOGOUT = 0x0002;//退出登录
    int CID_PESON_HEARTBEAT = 0x0003;//心跳
    int CID_PESON_TICKED = 0x0004;//踢线
    int CID_PESON_REAUTHEN = 0x0005;//重新验证
    int CID_PESON_CHECK_UPDATE = 0x0006;//检查更新
    int CID_PESON_PUSH_UPDATE = 0x0007;//推送更新
    int CID_PESON_HEARTBEAT_LOC = 0x0008;//心跳

    /**
     * CA ids restart at 0x0001, so CID_CA_IDENT and CID_PESON_AUTHEN share value 1 and differ only
     * by module id.
     */
    int MID_CA = 0x0065;//本地账号管理模块

    int CID_CA_IDENT = 0x0001;//账号验证
    int CID_CA_GETCODE = 0x0002;//获取验证码
    int CID_CA_REGIST = 0x0003;//用户注册

    int CID_CA_FIND_PASSWORD = 0x0004;//找回密码

    int CID_CA_REGIST2 = 0x0005;//用户注册
}
