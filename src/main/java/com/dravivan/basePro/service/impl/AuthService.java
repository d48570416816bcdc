/*
 * Drives account authentication for service 101: password login, auto-login, verification-code
 * requests, password recovery and two registration variants. Login uses JBusiService's own login
 * calls. The other requests send XML bodies via asyncCARequest, whose sequence number keys the
 * caller's callback until callback routes the reply by command id; registration also keys a saved
 * ConfigEntity. Successful login or registration opens the per-user database named by the uid and
 * saves credentials into ConfigTable. Failures reach callers as the text of an Android string
 * resource id.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.R;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IAuthService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.LoginRecordTable;
import com.dravivan.basePro.service.entity.ConfigEntity;
import com.dravivan.basePro.service.entity.LoginRecord;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.xml.UserIdParser;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.networkbase.protocol.parser.ValidateParser;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

class AuthService extends BaseService implements IRequestCallback,IAuthService
{
    /**
     * Loaded lazily by getSelfInfo and cleared by releaseUserInfo whenever a different user
     * database may be opened.
     */
    private UserEntity selfInfo = null;

    /**
     * A value of 0 means not yet known, and getSelfId then falls back to JBusiService's uid.
     */
    private int mSelfId;

    /**
     * Set by login so that mLoginCallback, which runs later, can write them into ConfigTable.
     */
    private boolean mAutoLogin,mRememberPwd;

    private String mUserName,mPassword;

    /**
     * Holds the callback of the most recent login call; a second login before the first answers
     * replaces it.
     */
    private JBusiCallback mCallback;

    @Override
    public void autoLogin()
    {
        // Runs only when JBusiService is in auto-login mode and its uid matches the latest login
        // record.
        if(isLastSerialLoged())
        {
            LoginRecord info = LoginRecordTable.getInstance().queryLatestUserId();
            mUserName = info.getUserName();
            mSelfId = info.getId();
            // The database switch and notification registration below run right after the
            // auto-login request is issued, without waiting for its result.
            autoLoginImpl();
            initUserData(JBusiService.getInstance().getUid());
            registNotifyAndGetUserData(JBusiService.getInstance().getUid());
        }
    }

    @Override
    public void login(String loginId, String password,boolean rememberPassword,boolean autoLogin,JBusiCallback callback)
    {
        mUserName = loginId;
        mPassword = password;
        mRememberPwd = rememberPassword;
        mAutoLogin = autoLogin;
        mCallback = callback;
        // A uid of -1 means this login id has never signed in here, so stamp stays empty.
        // Otherwise that user's database is opened just long enough to read the friend timestamp
        // and is then released.
        int uid = LoginRecordTable.getInstance().queryLastUserId(loginId);
        String stamp = "";
        if (-1 != uid){
            DatabaseManager.getInstance().releaseDatabase();
            DatabaseManager.getInstance().initDatabase(String.valueOf(uid));
            stamp = ConfigTable.getInstance().getTimestamp();
            DatabaseManager.getInstance().releaseDatabase();
        }
        JBusiService.getInstance().storeFriendTimestamp(stamp);
        // The outcome arrives in mLoginCallback; the return code here is only logged.
        int ret = JBusiService.getInstance().asyncLogin(loginId, password,
                mLoginCallback);
        LogUtil.d(TAG, "ret = " + ret);
    }

    /**
     * Only rspCode 0 is success. Codes 5, 6, 8 and -114 map to specific string resources, and any
     * other code goes through getErrorMsgRes.
     */
    LoginCallback mLoginCallback= new LoginCallback()
    {

        @Override
        public void callback(byte rspCode,VersionInfo versionInfo)
        {

            LogUtil.d(TAG, "login call back rspCode=" + rspCode);
            if(rspCode == 0)
            {
                // Session setup runs when there is no version info or chooseUpdate is true.
                // Otherwise it is skipped, yet the caller below still receives versionInfo with no
                // error text.
                if(versionInfo==null || versionInfo.chooseUpdate()){
                    final int uid = JBusiService.getInstance().getUid();
                    LoginRecordTable.getInstance().insert( mUserName,uid,true);
                    initUserData(uid);
                    ConfigTable.getInstance().updateConfig(uid ,mUserName, mPassword
                            ,mRememberPwd,mAutoLogin,"");
                    registNotifyAndGetUserData(JBusiService.getInstance().getUid());
                    //连接成功
                    JBusiService.getInstance().notifyConnectOk(false);
                }
                // Both branches report success as command 1 of service 101 and pass versionInfo
                // through, which is null when absent.
                if(versionInfo == null){
                    if (mCallback != null){
                        mCallback.callback(null,101,1,null);
                    }
                }else{
                    if (mCallback != null){
                        mCallback.callback(versionInfo,101,1,null);
                    }
                }
            }else if(rspCode == 5){
                if(mCallback !=null){
                    // Errors are passed as the decimal text of the resource id, so the receiver
                    // must parse it back to look up the string.
                    mCallback.callback(null,101,1,String.valueOf(R.string.version_not_exsit));
                }
            }else if(rspCode == 6){
                if(mCallback !=null){
                    mCallback.callback(null,101,1,String.valueOf(R.string.auth_error_unregisted));
                }
            }else if(rspCode == 8){
                if(mCallback !=null){
                    mCallback.callback(null,101,1,String.valueOf(R.string.auth_error_name_password));
                }
            }else if(rspCode == -114){
                if(mCallback !=null){
                    mCallback.callback(null,101,1,String.valueOf(R.string.auth_error_net));
                }
            }else{
                if(mCallback !=null){
                    mCallback.callback(null,101,1,String.valueOf(getErrorMsgRes(rspCode)));
                }
            }
        }
    };

    private void autoLoginImpl()
    {
        LogUtil.d(TAG, "Service autoLogin");
        JBusiService.getInstance().asyncAutoLogin();
    }



    @Override
    public boolean isLastSerialLoged()
    {
        LoginRecord info = LoginRecordTable.getInstance().queryLatestUserId();
        // Compares against the id stored in the most recent login record.
        return JBusiService.getInstance().isAutoLogin()
                && JBusiService.getInstance().getUid() == info.getId();
    }

    @Override
    public void setLastSerialLoged(int userId, boolean rememberPassword)
    {

    }

    /**
     * Clears the cached profile first so getSelfInfo reloads it from the newly opened database. A
     * uid of -1 leaves the current database untouched.
     */
    private void initUserData(int uid)
    {

        LogUtil.print(TAG, "initUserData and regist uid=" + uid + " ", true);

        releaseUserInfo();

        if (-1 != uid){
            // init database
            DatabaseManager.getInstance().releaseDatabase();
            DatabaseManager.getInstance().initDatabase(String.valueOf(uid));
        }
    }
    /**
     * The order is notification registration, then a base-material request for the uid, then the
     * connected flag, then push callback registration.
     */
    private void registNotifyAndGetUserData(int uid){
        ServiceManager.getInstance().registeNotify();

        ServiceManager.getInstance().getIFriendService().
                getBaseMaterial(uid, null);

        JBusiService.getInstance().setConnected(true);
        JBusiService.getInstance().registPushCallback();
    }

    @Override
    public void getCode(String productId, String mainVer, String subVer,int clienttype, String cellPhone,JBusiCallback callback)
    {

        // Request type -1 and length 0 match the other CA requests built in this class.
        ReqParam req = new ReqParam();
        req.setMid(101);
        req.setCid(2);
        req.setReqType(-1);

        // The body is an r element wrapping product id, main version, sub version, client type and
        // phone number as nodes p, h, o, c and m.
        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("p", productId));
        sb.append(XmlUtil.createNode("h", mainVer));
        sb.append(XmlUtil.createNode("o", subVer));
        sb.append(XmlUtil.createNode("c", String.valueOf(clienttype)));
        sb.append(XmlUtil.createNode("m", cellPhone));
        sb.append(XmlUtil.createNodeSuf("r"));

        req.setParam(sb.toString());
        req.setLen(0);

        // Return values -1 and -2 are reported at once on the calling thread. Any other value is
        // the sequence number under which the callback waits for callback() to route the reply.
        // With a null callback the request is still sent, but nobody is notified.
        int ret = JBusiService.getInstance().asyncCARequest(req, this);
        if(callback != null){
            if(ret == -1){
                callback.callback(null, 101, 2, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 101, 2, String.valueOf(R.string.normal_error_init));
            }else{
                callbacks.put(ret, callback);
            }
        }
    }

    @Override
    public void findPassword(String cellPhone, String validateCode,String password,JBusiCallback callback) {
        ReqParam req = new ReqParam();
        req.setMid(101);
        req.setCid(4);
        req.setReqType(-1);

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("m", cellPhone));
        // The password is sent as the MD5 from StringCommonUtil, not as entered.
        sb.append(XmlUtil.createNode("w", StringCommonUtil.getMd5Password(password)));
        sb.append(XmlUtil.createNode("c", validateCode));
        sb.append(XmlUtil.createNodeSuf("r"));

        req.setParam(sb.toString());
        req.setLen(0);

        int ret = JBusiService.getInstance().asyncCARequest(req, this);
        if(callback != null){
            if(ret == -1){
                callback.callback(null, 101, 4, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 101, 4, String.valueOf(R.string.normal_error_init));
            }else{
                callbacks.put(ret, callback);
            }
        }

    }

    @Override
    public void regist(String cellphone, String password, String code,String name,JBusiCallback callback)
    {

        ReqParam req = new ReqParam();
        req.setMid(101);
        req.setCid(3);
        req.setReqType(-1);

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("m", cellphone));
        sb.append(XmlUtil.createNode("w", StringCommonUtil.getMd5Password(password)));
        // The display name goes in a CDATA node so characters such as < and & need no escaping.
        sb.append(XmlUtil.createCDATANode("n", name));
        sb.append(XmlUtil.createNode("c", code));
        sb.append(XmlUtil.createNodeSuf("r"));

        req.setParam(sb.toString());
        req.setLen(0);

        int ret = JBusiService.getInstance().asyncCARequest(req, this);
        if(callback != null){
            if(ret == -1){
                callback.callback(null, 101, 3, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 101, 3, String.valueOf(R.string.normal_error_init));
            }else{
                // The login id and entered password are kept under the same sequence number. Once
                // the server returns the new id, handleRegistRsp saves them with remember-password
                // and auto-login switched on.
                callbacks.put(ret, callback);
                ConfigEntity configInfo = new ConfigEntity();
                configInfo.setAutoLogin(true);
                configInfo.setLoginId(cellphone);
                configInfo.setPassword(password);
                configInfo.setRememberPwd(true);
                params.put(ret, configInfo);
            }
        }
    }

    @Override
    public void regist2(String cellphone, String password, String prodectId,String name,String verMan,String verSub,JBusiCallback callback)
    {

        ReqParam req = new ReqParam();
        req.setMid(101);
        req.setCid(5);
        req.setReqType(-1);

        StringBuffer sb = new StringBuffer(XmlUtil.createNodePre("r"));
        sb.append(XmlUtil.createNode("m", cellphone));
        sb.append(XmlUtil.createNode("w", StringCommonUtil.getMd5Password(password)));
        sb.append(XmlUtil.createCDATANode("n", name));
        sb.append(XmlUtil.createNode("p", prodectId));
        sb.append(XmlUtil.createNode("h", verMan));
        sb.append(XmlUtil.createNode("o", verSub));
        // Client type is fixed to "2" here, whereas getCode takes it as a parameter.
        sb.append(XmlUtil.createNode("c", "2"));

        sb.append(XmlUtil.createNodeSuf("r"));

        req.setParam(sb.toString());
        req.setLen(0);

        int ret = JBusiService.getInstance().asyncCARequest(req, this);
        if(callback != null){
            if(ret == -1){
                // Errors for this command-5 request are reported with command id 3, the same as
                // regist, and handleRegistRsp also answers with 3.
                callback.callback(null, 101, 3, String.valueOf(R.string.unknown_error));
            }else if(ret == -2){
                callback.callback(null, 101, 3, String.valueOf(R.string.normal_error_init));
            }else{
                callbacks.put(ret, callback);
                ConfigEntity configInfo = new ConfigEntity();
                configInfo.setAutoLogin(true);
                configInfo.setLoginId(cellphone);
                configInfo.setPassword(password);
                configInfo.setRememberPwd(true);
                params.put(ret, configInfo);
            }
        }
    }

    @Override
    public void callback(ResponseParam rspParam)
    {
        RspParam param = new RspParam(rspParam);
        if(param.getMid() == 101){
            // Non-zero error codes get a generic message here, except for registration commands 3
            // and 5, whose handler maps codes 18 and 11 itself. Commands outside 1 to 5 are
            // dropped.
            if(param.getErrcode() != 0 && param.getCid() != 3 && param.getCid() != 5){
                //错误
                JBusiCallback callback = getCallback(param.getSeq());
                if(callback != null){
                    callback.callback(null, param.getMid(), param.getCid(), String.valueOf(getErrorMsgRes(param.getErrcode())));
                }
            }else{
                if(param.getCid() == 1){
                    //登录
                    handleLoginResponse(param);
                }else if(param.getCid() == 2){
                    handleGetCodeRsp(param);
                }else if(param.getCid() == 3){
                    //注册
                    handleRegistRsp(param);
                }else if(param.getCid() == 5){
                    //注册
                    handleRegistRsp(param);
                }else if(param.getCid() == 4){
                    handleFindPasswordRsp(param);
                }
            }
        }
    }

    private void handleRegistRsp(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if(callback != null){
            // Retrieved by the same sequence number that regist or regist2 stored it under.
            ConfigEntity configInfo = (ConfigEntity) getParam(param.getSeq());
            if(param.getErrcode() == 0){
                //parse id entity
                String id = UserIdParser.parseUserIds(param.getParam());
                // The id text names the new user's database and is parsed with Integer.parseInt
                // for ConfigTable, so it must be numeric.
                if(id == null){
                    callback.callback(null, 101, 3, String.valueOf(R.string.regist_error));
                }else{
                    DatabaseManager.getInstance().releaseDatabase();
                    DatabaseManager.getInstance().initDatabase(id);
                    ConfigTable.getInstance().updateConfig(Integer.parseInt(id), configInfo.getLoginId(),
                            configInfo.getPassword(), true, true,"");

                    // Success returns the id string as the result object with no error text.
                    callback.callback(id, 101, 3, null);
                }
            }else if(param.getErrcode() == 18){
                callback.callback(null, 101, 3, String.valueOf(R.string.registed_phone));
            }else if(param.getErrcode() == 11){
                callback.callback(null, 101, 3, String.valueOf(R.string.regist_code_error));
            }else{
                //自行转换错误
                callback.callback(null, 101, 3, String.valueOf(R.string.regist_error));
            }
        }
    }

    private void handleLoginResponse(RspParam param)
    {
        JBusiCallback callback = getCallback(param.getSeq());
        if(param.getErrcode() == 6){
            if(callback != null){
                callback.callback(null, 101, 1, String.valueOf(R.string.auth_error_unregisted));
            }
        }else if(param.getErrcode() == 8){
            if(callback != null){
                callback.callback(null, 101, 1, String.valueOf(R.string.auth_error_name_password));
            }
        }else if(param.getErrcode() == 0){
            // The cached profile is dropped before the database switch so getSelfInfo will read
            // the new user's ConfigTable.
            releaseUserInfo();
            VersionInfo pPkt = ValidateParser.parseValiateRsp(param.getParam());
            // A reply that fails to parse is reported as unknown_error even though the error code
            // was 0.
            if(pPkt != null){
                LoginRecordTable.getInstance().insert(mUserName, pPkt.getUserId(), true);
                DatabaseManager.getInstance().releaseDatabase();
                DatabaseManager.getInstance().initDatabase(String.valueOf(pPkt.getUserId()));
                ConfigTable.getInstance().updateConfig(pPkt.getUserId(), mUserName,
                        mPassword, mRememberPwd, mAutoLogin,"");
                registNotifyAndGetUserData(pPkt.getUserId());

                if (callback != null){
                    callback.callback(pPkt,101,1,null);
                }
            }else{
                if (callback != null){
                    callback.callback(null,101,1,String.valueOf(R.string.unknown_error));
                }
            }
        }else{
            if (callback != null){
                callback.callback(null,101,1,String.valueOf(R.string.unknown_error));
            }
        }
    }

    private void handleGetCodeRsp(RspParam param)
    {
        // Only success or failure is reported for the code request; any server error code
        // collapses to unknown_error.
        JBusiCallback callback = getCallback(param.getSeq());
        if(callback != null){
            if(param.getErrcode() == 0){
                callback.callback(null, 101, 2, null);
            }else{
                callback.callback(null, 101, 2, String.valueOf(R.string.unknown_error));
            }
        }
    }

    private void handleFindPasswordRsp(RspParam param)
    {
        // As with the code request, any non-zero error code collapses to unknown_error.
        JBusiCallback callback = getCallback(param.getSeq());
        if(callback != null){
            if(param.getErrcode() == 0){
                callback.callback(null, 101, 4, null);
            }else{
                callback.callback(null, 101, 4, String.valueOf(R.string.unknown_error));
            }
        }
    }

    @Override
    public UserEntity getSelfInfo() {
        // Loaded once and reused until releaseUserInfo. It reflects whichever user database was
        // open at load time.
        if(selfInfo == null)
            selfInfo = ConfigTable.getInstance().getUserInfo();

        return selfInfo;
    }

    @Override
    public void releaseUserInfo() {
        selfInfo = null;
    }

    @Override
    public int getSelfId()
    {
        // Cached after the first lookup, so a later change in JBusiService's uid is not seen until
        // setSelfId replaces it.
        if(mSelfId == 0)
        {
            LogUtil.print(TAG, "selfId =0 read from io", true);
            mSelfId = JBusiService.getInstance().getUid();
        }
        return mSelfId;
    }

    @Override
    public String getSelfName()
    {
        String strName = getSelfInfo().getUserName();
        // With no stored user name, the numeric self id is returned and a nick request is fired
        // for the profile's user id; this call does not wait for that request.
        if (TextUtils.isEmpty(getSelfInfo().getUserName()))
        {
            strName = String.valueOf(getSelfId());
            ServiceManager.getInstance().getIFriendService().getUserNick(getSelfInfo().getUserId());
        }
        return strName;
    }


    @Override
    public void setSelfId(int uId)
    {
        mSelfId = uId;
    }

}
