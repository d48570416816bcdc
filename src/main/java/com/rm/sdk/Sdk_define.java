package com.rm.sdk;

/**
 * 公共接口，继承各模块的Sdk_define接口
 */

@SuppressWarnings("unused")
public interface Sdk_define extends
        Sdk_define_login, Sdk_define_im, Sdk_define_friend,
        Sdk_define_team, Sdk_define_circle, Sdk_define_logistics,
        Sdk_define_school_calendar, Sdk_define_organize,
        Sdk_define_push, Sdk_define_department {

    /**
     * Every module interface is inherited here, so a constant name must be unique across all of
     * them. Otherwise a use through Sdk_define is ambiguous and fails to compile. Module ids in
     * use: 0x20, 0x21, 0x22, 0x53, 0x60–0x65, 0x81.
     */
    int REQ_TYPE_NORMAL = -1;//网络请求类型(正常)
    int REQ_TYPE_ACK = 0;//网络请求类型(主动-确认)

    int ERRCODE_SUCCESS = 0;//成功
    int ERRCODE_REIDENT = 1;//重新身份验证
    int ERRCODE_REAUTHEN = 2;//重新验证
    int ERRCODE_AUTHEN = 3;//身份验证
    int ERRCODE_MSGBODYERR = 4;//消息错误
    int ERRCODE_VERNOTEXIST = 5;//会话不存在
    int ERRCODE_CAUSERNOTEXIST = 6;//自定义用户不存在
    int ERRCODE_SYSERR = 7;//系统错误
    int ERRCODE_USERNAMEPWDERR = 8;//用户/密码错误
    int ERRCODE_PHONEBINDED = 9;//手机已绑定
    int ERRCODE_REGETVERICODE = 10;//获取验证码
    int ERRCODE_VERICODEEXIST = 11;//验证码存在
    int ERRCODE_FILEKEYERR = 12;//文件key错误
    int ERRCODE_FILELENERR = 13;//文件长度错误
    int ERRCODE_FILENOTEXIST = 14;//文件不存在
    int ERRCODE_FILEFORMATERR = 15;//文件格式错误
    int ERRCODE_USEROFFLINE = 16;//用户离线
    int ERRCODE_ILLEGALPACKAGE = 17;//非法的包
    int ERRCODE_PHONEISREGIST = 18;//手机已注册
    int ERRCODE_GROUPILLEGAL = 19;//群组非法
    int ERRCODE_UP_TOO_LONG = 20;//长度限制
    /**
     * The codes below are not in numeric order. Taken values are 0–20, 33, 49–52 and 56–61, plus
     * 80 inherited from logistics.
     */
    int ERRCODE_HAVE_PUCH_CARD = 61;// 已经打过卡了
    int ERRCODE_PUCH_CARD_TIME_ERROR = 60;// 时间段错误
    int ERRCODE_NO_PUCH_CARD = 59;// 时间段内未打卡
    int ERRCODE_ORG_NAME_EXIST = 56;// 创建重名
    int ERRCODE_ORG_FOLDER_MAX = 57;// 文件夹数量上限
    int ERRCODE_ORG_FOLER_FILE_MAX = 58;// 一个文件夹下文件数量上限
    int ERRCODE_ORG_NOT_LOGIN = 49; // 没有登录
    int ERRCODE_ORG_NO_RIGHT = 50; //没有权限
    int ERRCODE_ORG_NO_CONTENT = 51; // 无内容
    int ERRCODE_ORG_NOT_EXIST = 52; //对象不存在
    int ERRCODE_GROUPNOTEXIST = 33;  // 班级不存在

    /**
     * -1 also equals REQ_TYPE_NORMAL.
     */
    int ERRCODE_PUSH = -1;//PUSH消息
    int ERRCODE_TIMEOUT = -2;//请求超时
    int ERRCODE_SYSTEM = -3;//系统错误
    int ERRCODE_RECONNECTED = -4;//重连
    int ERRCODE_NETBRONDK = -5;//网络断开

    int CLIENT_NONE = 0;//无客户端
    int CLIENT_PC = 1;//PC客户端
    int CLIENT_ANDROID_PHONE = 2;//安卓手机
    int CLIENT_ANDROID_PAD = 3;//安卓PAD
    int CLIENT_IOS_PHONE = 4;//苹果手机
    int CLIENT_IOS_PAD = 5;//苹果PAD
    /**
     * Equals the number of client types 0–5, so it can size a per-client array. Adding a type
     * means raising it.
     */
    int CLIENT_COUNT = 6;//客户端总数
}
