package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.UserEntity;

/**
 * Auth服务，用户登录注册相关请求接口
 */
public interface IAuthService extends INotifyHanlder {

  /**
   * Log tag for implementations, taken from the interface name.
   */
  String TAG = IAuthService.class.getSimpleName();
  /**
   * 0x0065 = 101.
   */
  int SERVICE_ID = 0x0065;
  //请求功能列表
  int FUNC_ID_AUTH = (short) 0x01;
  /**
   * The (short) casts leave these small values unchanged, and the constants are still int.
   */
  int FUNC_ID_GETCODE = (short) 0x02;
  int FUNC_ID_REGIST = (short) 0x03;
  int FUNC_ID_FIND_PASSWORD = (short) 0x04;


  /**
   * 登录
   *
   * @param phone                手机号码
   * @param password             密码
   * @param isReq                登录后是否发送请求
   * @param rememberPw
   * @param loginBusiCallback
   */
  void login(String phone,final String password,
             final boolean isReq,final boolean rememberPw,JBusiCallback loginBusiCallback);

  /**
   * 用户注册
   *
   * @param phone               手机号码
   * @param message             验证码
   * @param password            密码
   * @param businessDataCallback 回调接口
   */
  void regist2(String phone, String message,
               String password,String nickname,String countId,String countName,JBusiCallback businessDataCallback);

  /**
   * 用户注册
   *
   * @param phone               手机号码
   * @param message             验证码
   * @param password            密码
   * @param businessDataCallback 回调接口
   */
  void regist(String phone, String message,
               String password,String nickname,JBusiCallback businessDataCallback);

  /**
   * 获取验证码
   *
   * @param productId
   * @param mainVer
   * @param subVer
   * @param clienttype
   * @param cellPhone
   * @param bussinessCallback
   */
  void getCode(String productId,String mainVer, String subVer, int clienttype, String cellPhone,
               JBusiCallback bussinessCallback);

  /**
   * 找回密码
   *
   * @param phoneNum
   * @param message
   * @param newPw
   * @param callback
   */
  void findPassword(String phoneNum, String message, String newPw,
                    JBusiCallback callback);

  /**
   * 自动登录
   */
  void autoLogin();

  /**
   * 判断是否最后登录
   *
   * @return
   */
  boolean isLastSerialLoged();

  /**
   * 设置最后登录信息
   *
   * @param phone
   * @param autologin
   */
  void setLastSerialLoged(int phone, boolean autologin);

  /**
   * 设置自己的id
   */
  void setSelfId(int id);

  /**
   * 获取自己的id
   * @return
   */
    int getSelfId();

  /**
   * 释放用户信息
   */
  void releaseUserInfo();
  /**
   * 获取用户信息
   *
   * @return
   */
  UserEntity getSelfInfo();

    /**
     * Name of the logged-in user, alongside getSelfId and getSelfInfo.
     */
    String getSelfName();

}
