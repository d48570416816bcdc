/*
 * Declares the friend-circle service: constant IDs for requests, pushes and notifications, paging
 * sizes and list type values, plus operations on shares, praises, collections, comments and
 * reports. Every method except getUserNick takes a JBusiCallback for its result, and
 * refreshShareComm also returns an int. Because it extends JTcpNotifier and INotifyHanlder, an
 * implementation takes part in both of those event paths as well.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;

import java.util.List;

/**
 * 朋友圈服务
 */
public interface ICircleService extends JTcpNotifier,INotifyHanlder{

	String TAG = ICircleService.class.getSimpleName();

	/**
	 * Declared as byte, so the value has to stay within -128..127; 0x0022 is 34.
	 */
	byte SERVICE_ID = 0x0022;
	/**
	 * The IDs written as 0x100xx sit at or above this base (for example 0x100E6 = 0x10000 + 0xE6),
	 * while every plain request ID here stays below 0x200.
	 */
	int SERVICE_CID_BASE = 0x10000;

	int FUNC_ID_PUSHSHARE = 0x0003;

	int FUNC_ID_REFRESH = 0x0004;

	int FUNC_ID_PRAISE = 0x0006;

	int FUNC_ID_COLLECT= 0x000C;

	int FUNC_ID_COLLECTD = 0x000D;

	int FUNC_ID_GET_CONTENT = 0x000E;

	int FUNC_ID_QUERY_FID = 0x000F;

	int FUNC_ID_COMM_COUNT_CHANGE_PUSH = 0x1CA;

	/**
	 * Ten items per page; comment pages use the separate COMMNET_PAGE_SIZE of 30.
	 */
	int PAGE_SIZE = 10;

	/**
	 * TYPE_SHARE, TYPE_MINE and TYPE_FAV hold the distinct values 1, 3 and 2 in some order, so
	 * code comparing them relies on these staying unique.
	 */
	int TYPE_MINE = 2;
	int TYPE_FAV = 3;
	int TYPE_SHARE = 1;
	int START_INDEX = 1;
	int DEFAULT_INDEX = 0;//在评论列表没有下拉刷新情况下默认用户获取朋友圈详情

	int COMMNET_PAGE_SIZE = 30;

	//进入列表上拉刷新
	int FUNC_ID_REFRESH_WITH_COMMENT_UP = 0x100E6;// 上拉刷新获取朋友圈内容以及评论(第一次执行)
	//进入列表下拉刷新
	int FUNC_ID_REFRESH_WITH_COMMENT_DOWN = 0x100E9;// 下拉刷新获取朋友圈内容以及评论(第一次执行)

	//请求评论(被动)
	int FUNC_ID_REFRESHING_WITH_COMMENT_UP = 0x100E7;// 上拉刷新获取朋友圈内容以及评论(正常执行)
	//请求评论，上拉到头,获取朋友圈详情
	int FUNC_ID_REFRESHING_WITH_COMMENT_DOWN = 0x100EA;// 下拉刷新获取朋友圈内容以及评论(正常执行)

	//上拉将数据保存到数据库
	int FUNC_ID_REFRESH_WITH_COMMENT_UP_DB = 0x100E8;// 上拉刷新获取朋友圈内容以及评论(数据保存到数据库)
	//下拉将数据保存到数据库
	int FUNC_ID_REFRESH_WITH_COMMENT_DOWN_DB = 0x100EB;// 下拉刷新获取朋友圈内容以及评论(数据保存到数据库)

	int FUNC_ID_CC_COMM_LIST_DB = 0x100C9;// 评论列表(数据保存到数据库)

	int FUNC_ID_REFRESH_WITH_COMMENT = 0x0017;//获取朋友圈详情及评论列表

	int FUNC_ID_REPORT = 0x0018;//举报朋友圈内容

	/**
	 * The plain request IDs in this interface (0x01 to 0x18 plus 0x1CA) are all distinct, so a new
	 * one must not reuse any of these values.
	 */
	int FUNC_ID_SHARE = 0x0001;

	int FUNC_ID_DELSHARE = 0x0002;

	int FUNC_ID_CANCEL_PRAISE = 0x0007;

	int FUNC_ID_FORWARD = 0x0009;

	int FUNC_ID_CC_CIRCLE_COMM = 0x0011;//回复别人朋友圈评论

	int FUNC_ID_CC_COMM_DELETE = 0x0015;//删除朋友圈及评论

	int FUNC_ID_CIRCLE_CONTENT_PUB_NOTIFY = 0x1001F;//朋友圈发布

	int FUNC_ID_CIRCLE_COMMENT_NOTIFY = 0x100AB;//朋友圈评论回复通知

	int FUNC_ID_CC_PUSH_DEL_CIRCLE = 0x000A;//将删除朋友圈的消息通知给相关人群

	int FUNC_ID_CMD_CC_REPORT = 0x0010;//跨服务器举报操作

	int FUNC_ID_PUSH_PRAISE = 0x0008;//朋友圈点赞PUSH

	int FUNC_ID_CC_COMM_PUSH = 0x0012;

	int FUNC_ID_CC_COMM_DETAIL = 0x0013;

	int FUNC_ID_CC_COMM_LIST = 0x0014;

	int FUNC_ID_CC_COMM_DEL_PUSH = 0x0016;

	void shareJson(String extra,String url,String content,String title,List<FileParam> picIds,JBusiCallback callback);

	void delShareJson(String delShareJson,JBusiCallback callback);

	void praiseJson(String shareId,int userId,JBusiCallback callback);

	void cancelPraiseJson(String shareId,int userId,JBusiCallback callback);

	void collectJson(String date,JBusiCallback callback);

	void delCollectJson(String date,JBusiCallback callback);

	void forwardJson(String extra,String url,String content,String title,int forwordUserId,String forwardNick,String forwardHead,JBusiCallback callback);

	void reqDelComment(String extra,String commId,JBusiCallback callback);
	void reportJson(String shareId,JBusiCallback callback);

	void reqCircleContent(String shareId,JBusiCallback callback);

	void loadShareListShow(int type,int lastShareId,JBusiCallback callback);

	void onPullToRefreshUp(int type,int startId, int count,JBusiCallback callback);

	void onPullToRefreshDown(int type,int startId, int count,JBusiCallback callback);

	void onPullToRefreshCommentDown(String shareId,int commentId,JBusiCallback callback);

	/**
	 * 刷新朋友圈及评论
	 * @param shareId
	 * @param pageIndex
	 * @param pageItemCount
	 * @param isRefreshingShare true，刷新朋友圈+评论；false，刷新朋友圈
	 * @param callback
	 * @return
	 */
	int refreshShareComm(String shareId,int pageIndex,int pageItemCount,boolean isRefreshingShare, JBusiCallback callback);

	/**
	 *
	 * @param shareId
	 * @param content
	 * @param msgTocommid
	 * @param index
	 * @param callback
	 */
	void reqComment(String shareId, String content, String msgTocommid, int index, JBusiCallback callback);

	void getFileParam(FileParam param,JBusiCallback callback);

	/**
	 * Unlike the other operations, it returns its result directly and takes no callback.
	 */
	String getUserNick(int userId);
}
