/*
 * Handles server pushes for service 0x60, where command 7 carries a new client version and command
 * 4 means this session was kicked off. A version push is parsed, saved to the kUpdateConfig
 * preferences, handed to JBusiService and broadcast to NOTIFY_ID_VERSION listeners. hasUpdate and
 * getUpdateUrl later read those saved preferences back. A kick marks the connection down and
 * broadcasts a null payload to NOTIFY_ID_KICKED listeners.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;

import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IAccessService;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.Resource;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.networkbase.protocol.parser.ValidateParser;
import com.rm.sdk.RspParam;

import java.util.List;

/**
 * 后台服务管理相关
 * 1.退出、异常登录
 * 2.系统升级
 */
class AccessService extends BaseService implements JTcpNotifier,IRequestCallback,
IAccessService {
	public static final int SERVICE_ID = 0x60;
	public static final int FUNC_ID_CHECK_VERSION = 0x1;
	// notifyId
	public static final int NOTIFY_ID_VERSION = 0x1;
	public static final int NOTIFY_ID_KICKED = 0x2;
	
	///////////////////////////////////////////
	public static final String kUpdateConfig = "kUpdateConfig";
    public static final String kPushUpdateMainVer = "kPushUpdateMainVer";
    public static final String kPushUpdateSubVer = "kPushUpdateSubVer";
    public static final String kPushUpdateUrl = "kPushUpdateUrl";
    public static final String kPushUpdateDesc = "kPushUpdateDesc";
	
	@Override
	public void notify(RspParam param) {
		// Pushes from other services are ignored, and commands other than 7 and 4 fall through
		// silently.
		if(param.getMid()==SERVICE_ID){
			switch (param.getCid()) {
			case 7:
				handleVersionPush(param);
				break;
			case 4:
				handleKickedPush(param);
				break;
			default: 
				break;
			}
		}
	}

	/**
	 * 处理版本推送消息
	 * @param param
	 */
	private void handleVersionPush(RspParam param) {
		VersionInfo vInfo = ValidateParser.parseValiateRsp(param.getParam());
        // Preferences are written only when a context is available, but the in-memory version info
        // and the listener broadcast happen either way. commit writes synchronously, so hasUpdate
        // sees the new values at once.
        if(null!=JBusiService.getInstance().getContext()){
            JBusiService.getInstance().getContext().getSharedPreferences(kUpdateConfig,Context.MODE_PRIVATE)
                    .edit().putString(kPushUpdateMainVer,vInfo.getMainVer())
                    .putString(kPushUpdateSubVer,vInfo.getSubVer())
                    .putString(kPushUpdateUrl,vInfo.getUpgradeUrl())
                    .putString(kPushUpdateDesc,vInfo.getUpgradeDesc()).commit();
        }
        JBusiService.getInstance().setNewVersionInfo(vInfo);
        //通知登陆界面有新版本
        List<JBusiNotifier> notifyList = getNotifierList(NOTIFY_ID_VERSION);
        if(notifyList != null){
            for(int i=0; i<notifyList.size(); i++){
                notifyList.get(i).notify(vInfo, SERVICE_ID, NOTIFY_ID_VERSION);
            }
        }
	}
	
	@Override
	public boolean hasUpdate(Context context) {
	    // Missing preferences read as empty strings, which compareVer ranks below any version with
	    // digits, so no push yet means no update.
	    String pushMainVer = context.getSharedPreferences(kUpdateConfig,Context.MODE_PRIVATE).getString(kPushUpdateMainVer, "");
	    String pushSubVer = context.getSharedPreferences(kUpdateConfig,Context.MODE_PRIVATE).getString(kPushUpdateSubVer,"");
	    
	    int mainCmp = compareVer(pushMainVer, Resource.MAIN_VER);
	    // The sub version is consulted only when the main versions are equal. A lower pushed main
	    // version returns false even if its sub version is higher.
	    if(mainCmp>0){
            return true;
        }else{
            if(mainCmp==0 && compareVer(pushSubVer, Resource.SUB_VER)>0){
                return true;
            }else{
                return false;
            }
        }
	}
	
	/**
	 * Compares version strings numerically without parsing ints. It splits on runs of non-digits,
	 * strips leading zeros, ranks a longer part as bigger, compares equal-length parts as text,
	 * and treats missing parts as empty. For example, "1.10" vs "1.9" differs at the second part,
	 * two digits against one, so the result is positive. "1.0" vs "1" gives 0 because "0" strips
	 * to empty.
	 */
	private static int compareVer(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		int n = Math.max(x.length, y.length);
		for (int i = 0; i < n; i++) {
			String p = i < x.length ? x[i].replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceFirst("^0+", "") : "";
			if (p.length() != q.length()) {
				return p.length() - q.length();
			}
			int c = p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public String getUpdateUrl(Context context) {
		return context.getSharedPreferences(kUpdateConfig,Context.MODE_PRIVATE).getString(kPushUpdateUrl, "");
	}
	
	/**
	 * 被踢下线推送
	 * @param param
	 */
	private void handleKickedPush(RspParam param) {
        // The connection is flagged down before the listeners run, so they observe the
        // disconnected state.
        JBusiService.getInstance().setConnected(false);
		List<JBusiNotifier> notifyList = getNotifierList(NOTIFY_ID_KICKED);
		if(notifyList != null){
			for(int i=0; i<notifyList.size(); i++){
				notifyList.get(i).notify(null, SERVICE_ID, NOTIFY_ID_KICKED);
			}
		}
	}

    @Override
    public void logout() {
        JBusiService.getInstance().asyncLogout(null);
    }

    @Override
	public void callback(ResponseParam rspParam) {
		RspParam param =new RspParam(rspParam);
		if (param.getMid() == SERVICE_ID) {
			switch (param.getCid()) {
			case FUNC_ID_CHECK_VERSION:
				
				break;
			default:
				break;
			}
		}
		
	}

}
