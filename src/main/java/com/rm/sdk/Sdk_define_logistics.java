package com.rm.sdk;

/**
 * 物流模块接口
 */
public interface Sdk_define_logistics {

    int MID_LOGISTICS = 0x0053; //物流模块

    //寄件
    int CID_LGT_SUBMIT = 1;
    /**
     * Ids here mix decimal and hex literals; 1 and 0x0001 are the same value. 6 is not assigned.
     */
    int CID_LGT_PUSH_W = 0x0002;       //等待快递员接单
    int CID_LGT_REPORT = 0x0003;       //快递员确认接单
    int CID_LGT_SURE = 4;              //接单客户确认

    int CID_LGT_LOCAL_R = 5;           //实时上报定位信息接口(试用前台请求)
    int CID_LGT_BUSINESS = 7;          //商户上报接口
    int CID_LGT_RATE = 8;              //快递员申请物流的费用折扣接口
    int CID_LGT_ORGAN = 9;	           //物流网点列表推送接口
    int CID_LGT_UP_IDEN = 0x000A; //快递员上报身份证接口
    int CID_LGT_ORDER_DT = 0x000B;     //快递员订单明细接口

    //物流网点模块
    int CID_LGT_ENTER_GET = 0x000F;    //获取待审核物流公司录入信息
    int CID_LGT_MAP_SEND = 0x000C;     //公司流程信息录入
    int CID_LGT_LIST_SEND = 0x000D;    //网点名单批量录入接口
    int CID_LGT_PE_ADDTION = 0x000E;   //网点从业人员录入
    int CID_LGT_CAR_INFO = 0x0010;     //公司车辆录入
    int CID_LGT_PERSON_M = 0x0011;     //从业人员信息管理
    int CID_LGT_ENTER_M = 0x0013;      // 录入公司流程信息管理
    int CID_LGT_CAR_SEND = 0x0012;     //公司车辆管理
    int CID_LGT_CITY_CHANGE = 0x001C; //更改城市
    int CID_LGT_CLIENT_SUBMIT = 0x001D; //递送客户录入

    int CID_LGT_GET_UP_FILE = 0x001B; // 上传文件返回 id

    int CID_LGT_IN_SURE = 0x001A;   // 快递员录入确认接口

    //订单处理模块
    int CID_LGT_ORDER_PAY = 0x0014;    //物流费用查询接口
    int CID_LGT_ORDER_COMM = 0x0015;   //物流评价录入接口
    int CID_LGT_ORDER_COSE = 0x0016;   //提交物流投诉录入接口
    int CID_LGT_ORDER_COMP = 0x0017;   //查询物流投诉接口
    int CID_LGT_ORDER_HIS = 0x0018;    //物流订单历史查询接口
    int CID_LGT_ORDER_RPL = 0x0019;    //物流投诉内容回复接口

    /**
     * Same value as CID_LGT_GET_SHIPPER_HIS, so a switch may list only one of the two names.
     */
    int CID_LGT_GOODS_HIS = 0x002A;

    // 推送模块
    int CID_LGT_PUSH_WAIT = 0x001E;
    int CID_LGT_WAIT_SURE_H = 0x001F;
    int CID_LGT_PUSH_CRT_CT_O = 0x0020; //下单通知
    int CID_LGT_PUSH_H_REPORT = 0x0021; //历史订单申报确认
    int CID_LGT_PUSH_H_RPT_L = 0x0022; //处理历史订单下单确认录入

    int CID_LGT_LOGIN_SUCC_R = 0x0023; //用户第一个登录调用此接口

    int CID_LGT_UPLOAD_DOOR_P = 0x0025;

    int CID_LGT_UPLOAD_CAR_P = 0x0026;

    int CID_LGT_UPLOAD_DRIV_P = 0x0027;

    int CID_LGT_MY_DRIV_ORDER = 0x0028; // 向服 务器获取 快递员 订单 列表

    int CID_LGT_PUSH_MY_W_D = 0x0024;

    int CID_LGT_ORDER_CATCH_PUSH = 0x0029; // 找货、运输订单 抢单功能

    // 确认付款
    int CID_LGT_PUSH_PAY = 0x002B;
    /**
     * Shares 0x2B with CID_LGT_PUSH_PAY, and the next two names share 0x2C. Dispatch by value
     * cannot tell the names in each pair apart.
     */
    int CID_LGT_PUSH_PAY_TO_PLATFORM = 0x002B;
    int CID_LGT_PUSH_GATHERING = 0x002C;    // 司机点击已收款
    int CID_LGT_PLATFORM_PAY_TO_CAR_SUCCESS = 0x002C; // 推送到司机

    int CID_LGT_GET_SHIPPER_HIS = 0x002A;

    //其他
    int ERRCODE_OTHER_BID = 80;        //得标
}
