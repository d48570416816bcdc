package com.rm.sdk;

/**
 * IM模块宏定义
 */
public interface Sdk_define_im {

    int MID_IM = 0x0061;//IM模块

    /**
     * The only negative command id in this module.
     */
    int CID_IM_POST = -0x0001;//Post(大对象)

    //主通道
    int CID_IM_TEXTMSG = 0x0001;//文字消息
    int CID_IM_PICMSG = 0x0002;//图片消息
    int CID_IM_VOICEMSG = 0x0003;//语音消息
    int CID_IM_VIDEOMSG = 0x0004;//视频消息
    int CID_IM_GTEXTMSG = 0x0005;//群发文字消息
    int CID_IM_GPICMSG = 0x0006;//群发图片消息
    int CID_IM_GVOICEMSG = 0x0007;//群发语音消息
    int CID_IM_GVIDEOMSG = 0x0008;//群发视频消息
    int CID_IM_GETUPFILEID = 0x0009;//获取上传密钥
    //因push而触发的主动向服务器的请求命令号
    int CID_IM_PUSHAWAYTEXTMSG = 0x000A;//文字消息
    /**
     * Each push-triggered id is the main-channel id plus 9, e.g. picture 0x02 + 9 = 0x0B and group
     * video 0x08 + 9 = 0x11.
     */
    int CID_IM_PUSHAWAYPICMSG = 0x000B;//图片消息
    int CID_IM_PUSHAWAYVOICEMSG = 0x000C;//语音消息
    int CID_IM_PUSHAWAYVIDEOMSG = 0x000D;//视频消息
    int CID_IM_PUSHAWAYGTEXTMSG = 0x000E;//群发文字消息
    int CID_IM_PUSHAWAYGPICMSG = 0x000F;//群发图片消息
    int CID_IM_PUSHAWAYGVOICEMSG = 0x0010;//群发语音消息
    int CID_IM_PUSHAWAYGVIDEOMSG = 0x0011;//群发视频消息
    //发送文件
    int CID_IM_SENDFILEREQ = 0x0012;//设置上传密钥
    int CID_IM_SENDFILEACK = 0x0013;//返回上传结果
    int CID_IM_SENDFILE = 0x0014;//服务端主动推送文件上传
    //消息撤回
    int CID_IM_TEXTMSG_DEL = 0x001A;//文字消息
    int CID_IM_PICMSG_DEL = 0x001B;//图片消息
    int CID_IM_VOICEMSG_DEL = 0x001C;//语音消息
    int CID_IM_VIDEOMSG_DEL = 0x001D;//视频消息
    /**
     * 0x001E is skipped between the video and group-text recall ids.
     */
    int CID_IM_GTEXTMSG_DEL = 0x001F;//群发文字消息
    int CID_IM_GPICMSG_DEL = 0x0020;//群发图片消息
    int CID_IM_GVOICEMSG_DEL = 0x0021;//群发语音消息
    int CID_IM_GVIDEOMSG_DEL = 0x0022;//群发视频消息
    //因push而触发的主动向服务器的请求命令号
    int CID_IM_PUSHAWAYTEXTMSG_DEL = 0x0023;//文字消息
    /**
     * Push-triggered recall ids run 0x0023–0x002A without a gap, in the same order as the recalls
     * above.
     */
    int CID_IM_PUSHAWAYPICMSG_DEL = 0x0024;//图片消息
    int CID_IM_PUSHAWAYVOICEMSG_DEL = 0x0025;//语音消息
    int CID_IM_PUSHAWAYVIDEOMSG_DEL = 0x0026;//视频消息
    int CID_IM_PUSHAWAYGTEXTMSG_DEL = 0x0027;//群发文字消息
    int CID_IM_PUSHAWAYGPICMSG_DEL = 0x0028;//群发图片消息
    int CID_IM_PUSHAWAYGVOICEMSG_DEL = 0x0029;//群发语音消息
    int CID_IM_PUSHAWAYGVIDEOMSG_DEL = 0x002A;//群发视频消息

    //位置推送模块:
    int CID_IM_LOCATION = 0x0016;     //主动上传经纬度的请求命令号
    /**
     * Location ids 0x0016–0x0019 and file id 0x0015 sit between the send-file range and the recall
     * range.
     */
    int CID_IM_LOCATION_UNDER = 0x0018; //主动上传经纬度的后台命令号

    int CID_IM_GLOCATION = 0x0017;     //撤销上传经纬度信息的请求命令号
    int CID_IM_GLOCATION_UNDER = 0x0019;//撤销上传经纬度的后台命令号
    //文件推送
    int CID_IM_PUSHAWAYSENDFILE = 0x0015; // 发起文件上传
}
