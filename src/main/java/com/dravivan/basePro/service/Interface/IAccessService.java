/*
 * Declares the access service for version checks and logout, with its SERVICE_ID, a check-version
 * function ID, version and kicked notification IDs, and string keys for pushed update data; it
 * extends JTcpNotifier and INotifyHanlder.
 */
package com.dravivan.basePro.service.Interface;

import android.content.Context;

import com.dravivan.basePro.service.JTcpNotifier;

public interface IAccessService extends JTcpNotifier,INotifyHanlder {

    int SERVICE_ID = 0x0060;
    String kUpdateConfig = "kUpdateConfig";

    int FUNC_ID_CHECK_VERSION = 0x01;

    int NOTIFY_ID_VERSION = 0x01;
    int NOTIFY_ID_KICKED = 0x02;

    String kPushUpdateMainVer = "kPushUpdateMainVer";
    String kPushUpdateSubVer = "kPushUpdateSubVer";
    String kPushUpdateUrl = "kPushUpdateUrl";
    String kPushUpdateDesc = "kPushUpdateDesc";

    /**
     * 客户端版本检测
     * @param context
     * @return
     */
    boolean hasUpdate(Context context);

    //获取更新地址
    String getUpdateUrl(Context context);

    void logout();

}
