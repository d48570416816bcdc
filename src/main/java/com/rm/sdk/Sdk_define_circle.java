package com.rm.sdk;

/**
 * 分享圈模块宏定义
 */
public interface Sdk_define_circle {

    int MID_CIRCLE = 0x0022;//分享圈模块

    /**
     * Command ids are read together with MID_CIRCLE 0x22. Pushes from the server: 3, 8, 10, 18,
     * 22.
     */
    int CID_CIRCLE_SHARE = 0x0001;//发布分享
    int CID_CIRCLE_DEL = 0x0002;//删除分享
    int CID_CIRCLE_PUSH_SHARE = 0x0003;//推送新分享
    int CID_CIRCLE_REFRESH = 0x0004;//刷新分享列表（旧）
    int CID_CIRCLE_PRAISE = 0x0006;//点赞
    int CID_CIRCLE_CANCEL_PRAISE = 0x0007;//取消点赞
    int CID_CIRCLE_PUSH_PRAISE = 0x0008;//推送点赞
    int CID_CIRCLE_FORWARD = 0x0009;//转发
    int CID_CIRCLE_PUSH_DEL = 0x000A;//推送删除分享
    int CID_CIRCLE_COLLECT = 0x000C;//收藏
    int CID_CIRCLE_DEL_COLLECT = 0x000D;//取消收藏
    int CID_CIRCLE_CONTENT = 0x000E;//获取分享内容
    int CID_CIRCLE_FILE_ID = 0x000F;//获取文件id
    int CID_CIRCLE_REPORT_CHECK = 0x0010;//举报检查
    int CID_CIRCLE_COMMENT = 0x0011;//评论
    int CID_CIRCLE_PUSH_COMMENT = 0x0012;//推送评论
    int CID_CIRCLE_COMMENT_ADDITION = 0x0013;//获取评论附加内容
    int CID_CIRCLE_REFRESH_COMMENT = 0x0014;//刷新评论
    int CID_CIRCLE_DEL_COMMENT = 0x0015;//删除评论
    int CID_CIRCLE_PUSH_DEL_COMMENT = 0x0016;//推送删除评论
    int CID_CIRCLE_REFRESH_LIST = 0x0017;//刷新分享列表
    int CID_CIRCLE_REPORT = 0x0018;//举报分享
}
