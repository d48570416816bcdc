package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.UserEntity;

import java.util.List;

/**
 * 好友服务
 */
public interface IFriendService extends JTcpNotifier,INotifyHanlder{

  /**
   * 0x0063 = 99.
   */
  int SERVICE_ID = 0x0063;
  //好友关系
  int FUNC_ID_ADD_FRIEND = 0x0001;
  /**
   * Friend ids are not contiguous: 1, 2, 5, 7, then the user-info range starts at 0x0B.
   */
  int FUNC_ID_DEL_FRIEND = 0x0002;
  int FUNC_ID_SEARCH_FRIEND = 0x0005;
  int FUNC_ID_REPLY_FRIEND_INVITE = 0x0007;

  //用户信息操作
  int FUNC_ID_GET_HEADID = 0x0010;
  //用户信息操作
  int FUNC_ID_QUERY_FRIEND = 0x0013;
  /**
   * FUNC_ID_GET_CODE below has the same value 0x000B, so the id alone cannot tell these two apart.
   */
  int FUNC_ID_QUERY_BASE = 0x000B;
  int FUNC_ID_QUERY_EXTRA = 0x000C;
  int FUNC_ID_MODIFY_PWD = 0x000F;
  int FUNC_ID_MODIFY_NICKNAME = 0x0012;
  /**
   * 0x000E comes before 0x000F here, even though it is listed after it.
   */
  int FUNC_ID_MODIFY_EXTRA = 0x000E;
  /**
   * 0x0015 = 21.
   */
  int FUNC_ID_ADD_FRIEND_PASS = 0x0015;
  //获取验证码
  int FUNC_ID_GET_CODE = 0x000B;
  //绑定手机
  int FUNC_ID_BIND_PHONE = 0x0011;

  /**
   * Notify ids 1 to 5 overlap the request ids 1, 2 and 5 and are a separate set.
   */
  int NOTIFY_ID_FULL_SYNC = 0x0001;
  int NOTIFY_ID_ADD_INVITE = 0x0002;
  int NOTIFY_ID_PART_SYNC = 0x0003;
  int NOTIFY_ID_STATUS = 0x0004;
  int NOTIFY_ID_UPDATE_USER_INFO = 0x0005;

  /**
   * 查询好友列表
   */
  void queryFriends(String date);

  /**
   * 获取用户扩展信息
   *
   * @param userId
   * @param callback
   */
  void getExtraMaterial(int userId, JBusiCallback callback);

  /**
   * 获取用户基本信息
   *
   * @param userId
   * @param callback
   */
  void getBaseMaterial(int userId, JBusiCallback callback);

  /**
   * 通过手机号码查询用户
   *
   * @param phoneNum
   * @param callback
   */
  void searchFriend(String phoneNum, JBusiCallback callback);

  /**
   * 添加朋友
   *
   * @param userId
   * @param message
   */
  void addFriend(int userId, String message, JBusiCallback callback);

  /**
   * 同意添加朋友
   * @param userId
   */
  void addFriendPass(final int userId, JBusiCallback callback);

  /**
   * 回复
   *
   * @param accept
   * @param userId
   * @param userName
   * @param phoneNum
   * @param callback
   */
  void replyFriendInvite(boolean accept, int userId, String userName,
                         String phoneNum, JBusiCallback callback);

  /**
   * 删除朋友
   *
   * @param userId
   * @param callback
   */
  void delFriend(int userId, JBusiCallback callback);

  /**
   * 通过用户id获取用于信息 如果缓存没有,从服务器获取
   *
   * @param userId
   * @return
   */
  UserEntity getUserInfo(int userId);

  /**
   * 通过用户id获取用于信息 如果缓存没有,从服务器获取
   *
   * @param userId userId
   * @return UserInfo
   */
  UserEntity getUserInfoAsyncIfNeed(int userId);

  /**
   * 通过用户id获取用于信息 如果缓存没有,从服务器获取多个用户信息
   *
   * @param userIds userIds
   * @param tryEnterpriseMaterial tryEnterpriseMaterial
   */
  void getUserInfoByBatch(List<String> userIds,
                          boolean tryEnterpriseMaterial);

  /**
   * 是否是自己
   *
   * @param userId
   * @return
   */
  boolean isSelf(int userId);

  /**
   * 获取昵称
   *
   * @param userId
   * @return
   */
  String getUserNick(int userId);

  /**
   * 获取扩展昵称
   *
   * @param userId
   * @return
   */
  String getUserExNick(int userId);

  /**
   * 获取手机号码
   *
   * @param userId
   * @return
   */
  String getUserPhoneNumer(int userId);

  /**
   * 修改用户名
   *
   * @param nickname
   * @param callback
   */
  void modifyNickname(String nickname,
                      JBusiCallback callback);

  /**
   * 修改用户性别
   *
   * @param userId
   * @param sex
   * @param callback
   */
  void modifySex(int userId, int sex, JBusiCallback callback);

  /**
   * 修改生日信息
   *
   * @param userId
   * @param birthday
   * @param callback
   */
  void modifyBirthday(int userId, String birthday, JBusiCallback callback);

  /**
   * 修改个性签名
   *
   * @param userId
   * @param signature
   * @param callback
   */
  void modifySignature(int userId, String signature, JBusiCallback callback);

  /**
   * 修改密码
   *
   * @param oldPassword
   * @param newPassword
   * @param callback
   */
  void modifyPassword(String oldPassword,
                      String newPassword, JBusiCallback callback);

  /**
   * 绑定手机
   *
   * @param phoneNumber
   * @param message
   * @param callback
   */
  void bindCellPhone(String phoneNumber, String message,
                     JBusiCallback callback);

  /**
   * 获取验证码
   *
   * @param phoneNumber
   * @param bussinessDataCallback
   */
  void getValidateCode(String phoneNumber, JBusiCallback bussinessDataCallback);

  /**
   * 获取检测是否在缓存中
   *
   * @param id
   * @return
   */
  boolean userExist(int id);

  /**
   * 获取头像上传的 FileParam
   *
   * @param callback
   */
  public void getHeadFileParam(JBusiCallback callback);

}
