/*
 * Declares the contract of the organization service, which has the byte service id 0x20. It
 * defines numeric ids that tag its requests and pushes, small code sets for content, list and
 * unsubscribe types, and the operations callers invoke. Most operations return void and hand their
 * outcome to a JBusiCallback argument. A few lookups, such as queryOrgainze,
 * getALLVelidateOrgainzes and hasUnReadContent, return their answer directly. Implementations must
 * also meet the contracts of JTcpNotifier, IRequestCallback and INotifyHanlder, which this
 * interface extends.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.impl.OrganizeService;
import com.lanmenix.network.IRequestCallback;

import java.util.List;

public interface IOrganizeService extends JTcpNotifier, IRequestCallback, INotifyHanlder {
    /**
     * The tag comes from the implementing class OrganizeService, not from this interface, so log
     * lines that use it carry the implementation's simple name.
     */
    String TAG = OrganizeService.class.getSimpleName();

    /*sevice id*/
    byte SERVICE_ID_ORGANIZE = 0x20;

    /*回调方法*/
    int FUNC_ID_OGZ_MY_LIST = 1; //我的组织列表
    int FUNC_ID_OGZ_LIST_INFO = 2; //获取某一类组织信息列表
    int FUNC_ID_OGZ_DETAIL = 3; //获取组织详细信息
    int FUNC_ID_OGZ_CUS_ROLE = 4; //订阅角色接口
    int FUNC_ID_OGZ_CONTENT_DIS = 5; //内容列表
    int FUNC_ID_OGZ_CONTENT_PUSH = 6; //内容推送
    int FUNC_ID_OGZ_CONTENT_DET = 7; //内容详情
    int FUNC_ID_OGZ_AL_HIS_CONT = 8; //订阅号历史内容
    int FUNC_ID_OGZ_VIP_HIS_CONT = 9; //会员号历史内容
    /**
     * Declared out of numeric order: this one is 11 and the next is 10, and both carry the same
     * comment, so tell them apart by name, not by position.
     */
    int FUNC_ID_OGZ_PUSH_YAOQING = 11; //组织邀请通知
    int FUNC_ID_OGZ_YAOQING_ADD = 10; //组织邀请通知
    int FUNC_ID_OGZ_YAOQING_ANS = 12; //组织邀请应答
    int FUNC_ID_OGZ_APPLY_ADD = 13; //组织申请接口 新增
    int FUNC_ID_OGZ_APPLY_PUSH = 14; // 组织申请推送通知
    int FUNC_ID_OGZ_APPLY_ANS = 15; // 组织申请应答
    int FUNC_ID_OGZ_APPLY_ANS_PUSH = 16;
    int FUNC_ID_OGZ_APPLY_ANS_PUSH_U = 17;
    int FUNC_ID_OGZ_SEARCH = 18;
    int FUNC_ID_OGZ_USER_ATTENTION = 19;
    int FUNC_ID_OGZ_HUMBER = 22;     //我的号码
    int FUNC_ID_OGZ_MEM_INNER = 21;
    /**
     * 0x1001B is 0x10000 plus 27, the same low part as FUNC_ID_OGZ_DELETE. Every id with the
     * 0x10000 bit set is above 0xFFFF, so none can equal a plain id from 1 to 0x2E.
     */
    int FUNC_ID_OGZ_DEL_NOTIFY = 0x1001B;
    int FUNC_ID_OGZ_DEL_PUSH = 28;
    int FUNC_ID_OGZ_MEM_DEL = 24; //成员删除
    int FUNC_ID_OGZ_MEM_DEL_PUSH = 25; //成员删除推送
    int FUNC_ID_OGZ_CREATE = 26; //创建组织
    int FUNC_ID_OGZ_DELETE = 27; //删除组织
    int FUNC_ID_OGZ_LIST_CHANGE = 0x10001; //删除通知
    int FUNC_ID_OGZ_YAOOING_ANS_PUSH = 29;//邀请应答推送通知
    /**
     * By its comment this is a count of organizations per packet, not a function id. The value 30
     * is not used by any plain function id here, so it does not collide with one.
     */
    int ONE_PACKGE_IDS = 30;//最多一个包所含的组织数量
    int FUNC_ID_OGZ_UPDATE_SUBJECT = 31;//更改主题
    int FUNC_ID_OGZ_OGZ_CONTENET_JUBAO = 32;//内容举报
    int FUNC_ID_OGZ_MEMBER_DETAIL = 33;//成员详情
    int FUNC_ID_OGZ_MEMBER_TITLE = 34;//获取成员职务
    /**
     * The ids from here on are written in hex; 0x0023 is 35, which continues the decimal run that
     * ended at 34.
     */
    int FUNC_ID_OGZ_CREATE_FOLDER = 0x0023;//创建文件夹
    int FUNC_ID_OGZ_SET_FOLDER_RIGHT = 0x0024;//设置成员文件夹权限
    int FUNC_ID_OGZ_LIST_FOLDER = 0x0025;//成员文件夹列表

    int FUNC_ID_OGZ_GET_FILE_UP_KEY = 0x0026;//获取文件上传凭证
    int FUNC_ID_OGZ_DEL_FOLDER = 0x0027;//删除文件夹
    int FUNC_ID_OGZ_LIST_FILE = 0x0028;//查询文件列表
    int FUNC_ID_OGZ_DEL_FILE = 0x0029;//删除文件
    int FUNC_ID_OGZ_GET_FILE_DOWN_KEY = 0x002A;//获取下载token

    int FUNC_ID_OGZ_GET_RECOMMOND_ORG = 0x002B;//获取推荐的组织列表
    int FUNC_ID_OGZ_SIGN = 0x002C; //签到
    int FUNC_ID_OGZ_SIGN_LIST = 0x002D;
    int FUNC_ID_OGZ_SIGN_HISTORY_LIST = 0x002E;

    int FUNC_ID_OGZ_MY_SUB_LIST_NOTIFY = 0x0001000B;

    /**
     * These three are 0x10000 plus 201, 202 and 203, so they are consecutive within the high
     * range.
     */
    int FUNC_ID_OGZ_UN_SUB = 0x000100C9;
    int FUNC_ID_OGZ_QUITE = 0x000100CA;//退群接口
    int FUNC_ID_OGZ_QUITE_VIP = 0x000100CB;//vip主动退群接口

    //刷新内容
    int FUNC_ID_REFRESH_CONTENT_DOWN_DB = 0x00010051;
    /**
     * The four refresh ids run from 0x10051 to 0x10054 with no gaps, so they can be matched as a
     * single range.
     */
    int FUNC_ID_REFRESH_CONTENT_UP_DB = 0x00010052;
    int FUNC_ID_REFRESH_CONTENT_DOWN = 0x00010053;
    int FUNC_ID_REFRESH_CONTENT_UP = 0x00010054;

    /*内容类型*/
    int CONTENT_TYPE_SUB = 1;//订阅号
    /**
     * The values 1 and 2 are reused by MY_TYPE_SUB/MY_TYPE_VIP and by
     * UN_SUB_TYPE_SUB/UN_SUB_TYPE_VIP. An int type parameter cannot show which set it holds, so
     * pass the set the receiving method expects.
     */
    int CONTENT_TYPE_VIP = 2;//会员号

    /*我的列表类型*/
    int MY_TYPE_SUB = 1;//订阅
    int MY_TYPE_VIP = 2;//会员
    int MY_TYPE_ORG = 3;//组织

    /**
     * START_INDEX is 1, so a counter that starts from it is one-based; PAGE_SIZE sets a step of 10
     * entries.
     */
    int START_INDEX = 1;
    int PAGE_SIZE = 10;

    //退订分类
    int UN_SUB_TYPE_SUB = 1; //订阅号
    int UN_SUB_TYPE_VIP = 2; //黄v
    int UN_SUB_TYPE_USER = 3;//普通人

    /**
     * This is the high-range marker seen above: FUNC_ID_OGZ_LIST_CHANGE (0x10001) is this plus 1,
     * and FUNC_ID_OGZ_CONTENT_PUB_NOTIFY (0x1003D) is this plus 61.
     */
    int SERVICE_FUNC_ID_ORGANIZE_MUT = 0x10000;
    int FUNC_ID_OGZ_CONTENT_PUB_NOTIFY = 0x0001003D;

    /**
     * Java reads the uppercase 0X prefix the same as 0x, so this is 22, the same value as
     * FUNC_ID_OGZ_HUMBER.
     */
    int FUNC_ID_ORG_SERVICE = 0X16;//组织机构开放接口

    void onPullUpPushContentToRefresh(String orgId, int type, int lastId, JBusiCallback callback);

    void onPullDownPushContentToRefresh(String orgId, int type, int firstId, JBusiCallback callback);

    /**
     * The two push-content methods above take (orgId, type, id), while this pair takes (orgId, id,
     * type). Both are ints, so swapped arguments compile without complaint.
     */
    void onPullContentToRefreshUp(String orgId, int lastId, int type, JBusiCallback callback);

    void onPullContentToRefreshDown(String orgId, int firstId, int type, JBusiCallback callback);

    /*加载内容数据*/
    void loadContentList(String contentId, int refreshType, JBusiCallback jBusiCallback);

    /*同步组织列表*/
    void syncOrganizeList(JBusiCallback jBusiCallback);

    /*获取所有的有效的组织*/
    List<OrganizeEntry> getALLVelidateOrgainzes();

    /*通过id获取组织*/
    OrganizeEntry queryOrgainze(String id);

    /*通过Id获取组织名*/
    String queryOrgainzeName(String orgId);

    /*通过Id获取组织logo*/
    String queryOrgainzeLogo(String orgId);

    /*通过Id获取组织类型*/
    int queryOrgainzeType(String orgId);

    /*
    *加载推送内容，并通知刷新
    * */
    void loadPushContentList(String orgId, int contentType, JBusiCallback jBusiCallback);

    /*
    * 申请订阅组织   id组织id 组织类型从订阅vip列表获取
    * */
    void reqSubOrganize(String orgId, JBusiCallback jBusiCallback);

    /*
    *邀请加入组织
    * 组织 id 被邀请人id 被邀请人昵称 组织类型
    * */
    void reqInviteOrganize(String organizeId, String userId, String alias, int organizeType, String reason, List<Integer> list, JBusiCallback jBusiCallback);

    /*
    * 添加组织
    * 是否需要验证
    * */
    void reqApplyOrganize(String organizeId, String reason, int organizeType, JBusiCallback jBusiCallback);

    OrganizeContent queryLastPushContent();

    void deletePushContent(String organizeId);

    /*
    *处理申请
    * 同意回复1 不同意2
    * */
    void reqProcOrganize(int processType, String organizeId, int mode, int userId, int organizeType, JBusiCallback jBusiCallback);

    /**
     * This takes the same six parameters, in the same order, as reqProcOrganize, so the signature
     * alone does not stop a call to the wrong one.
     */
    void reqAnsInviteOrganize(int processType, String organizeId, int mode, int userId, int organizeType, JBusiCallback jBusiCallback);

    /*
    * 查询用户所有关注及订阅组织
    * */
    void searchOrgByName(String name, int type, JBusiCallback jBusiCallback);

    /**
     * This returns its matches directly, while searchOrgByName reports through a callback.
     */
    List<SearchOrgEntry> searchOrgContentByKeyword(String keyword);

    /*
    *
    * 查询本软件号码
    * */
    void reqReport();

    void reqDelOrg(String organizeId, String reason, String admindesc, JBusiCallback jBusiCallback);

    void reqUpdteOrgSubject(String subjectId, String organize, JBusiCallback jBusiCallback);

    void reqOrgContnetJubao(String orgId, String contentId, JBusiCallback jbusiCallback);

    void reqGetOrgMemberDetail(String orgId, int memberUid, JBusiCallback jbusiCallback);

    void reqGetOrgMemberTitle(String orgId, List<Integer> memberUids, JBusiCallback jbusiCallback);

    void reqPubOrgnizationContent(String orgId, String title, String data, String attaches, String link, List<FileParam> fileParams, JBusiCallback jbusiCallback);

    void reqCreateOrganize(OrganizeEntry organizeEntry, boolean isAddRefer, JBusiCallback jbusiCallback);

    void reqDeleteOrganizeUser(String orgId, int userId, int type, JBusiCallback jbusiCallback);

    /**
     * This both returns a list and takes a JBusiCallback, so callers must decide which of the two
     * paths they read.
     */
    List<OrganizeMemberEntry> loadMemberFromDB(String orgId, JBusiCallback jbusiCallback);

    void reqCreateFolder(ShareFileDir dir, JBusiCallback jcallback);

    void reqUpdateFolderRight(ShareFileDir dir, JBusiCallback jcallback);

    void reqListDir(String orgId, JBusiCallback jcallback);


    void reqGetShareFileUpId(ShareFile file, JBusiCallback jcallback);

    void reqDelDir(String orgId, String userId, JBusiCallback jcallback);

    void reqListFile(String orgId, String dirId, int offset, JBusiCallback jcallback);

    void reqDelFile(ShareFile file, JBusiCallback jcallback);

    void reqGetShareFileDownId(ShareFile file, JBusiCallback jcallback);


    void reqGetActor(String orgId, int type, JBusiCallback jcallback);

    void reqGetOrgContentList(String orgId, int type, int firstId, int count, boolean filter, JBusiCallback jcallback);

    void reqGetContentDetail(String contentId, JBusiCallback jcallback);

    void reqGetOrganizeDetail(String orgId, int type, JBusiCallback jcallback);

    void reqGetOrganizeUserList(String orgId, int index, JBusiCallback jcallback);

    void reqQuitOrganize(String orgId, JBusiCallback jcallback);

    void reqGetRecommendOrg(int type, JBusiCallback jcallback);

    void reqSign(String orgId, String userId, String momo, JBusiCallback jcallback);

    void reqGetSignList(String orgId, String userId, int type, JBusiCallback jcallback);

    void reqReadReport(String orgId, String contentId,JBusiCallback jcallback);

    boolean hasUnReadContent();

    void reqUnsubscribeOrganize(String orgId, JBusiCallback jcallback);

    UserEntity getServiceUser(String orgId);

    List<OrganizeEntry> getRecommendOrg();

    boolean isSelf(int uid);
    String getSelfNick();

    void reqOrgService(String orgId, JBusiCallback jcallback);
}
