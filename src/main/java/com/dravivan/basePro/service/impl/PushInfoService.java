/*
 * Keeps cached user nicknames and head photos in step with server pushes for module 100, the id
 * ServiceManager registers this singleton under. notify passes on only command 1, whose payload
 * handlePushInfo parses into a PushInfoEntity. Type 1 writes the new nickname to UserTable and
 * tells the NOTIFY_ID_NICK listeners at once. Type 2 starts a photo download with this object as
 * the FHttpCallback and clears the ImageLoader caches. The NOTIFY_ID_HEAD listeners hear of it
 * only later, from callback, and only when the download reports no error code.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.PushInfoEntity;
import com.dravivan.basePro.service.xml.PushInfoParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmenix.util.FileUtil;
import com.rm.sdk.RspParam;

import java.util.List;

/**
 * 推送系统相关
 */
public class PushInfoService extends BaseService implements
        JTcpNotifier, FHttpCallback{

    /**
     * Module id that notify filters on; it is also handed to every listener as the service id.
     */
    public static final int SERVICE_ID = 100;

    /**
     * Listener channels for getNotifierList: nickname listeners receive the parsed entity,
     * head-photo listeners receive the file name given to callback.
     */
    public static final int NOTIFY_ID_NICK = 1;
    public static final int NOTIFY_ID_HEAD = 2;

    private static PushInfoService instance = null;

    private PushInfoService(){

    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized PushInfoService getInstance(){

        if(instance == null){
            instance = new PushInfoService();
        }
        return instance;
    }

    @Override
    public void notify(RspParam param) {

        if(param.getMid() == PushInfoService.SERVICE_ID){

            // Any other command id for this module is dropped.
            if(param.getCid() == 1){

                // parse
                handlePushInfo(param.getParam());
            }
        }
    }

    private void handlePushInfo(String param){

        // A null or empty payload, or one the parser turns into null, ends the push with no
        // change.
        if(TextUtils.isEmpty(param)){

            return;
        }

        PushInfoEntity userInfo = PushInfoParser.parseUser(param);

        if(userInfo == null){

            return;
        }

        // type 1: nickname changed, type 2: head photo changed
        if(userInfo.getType() == 1){

            UserTable.getInstance().updateNickname(userInfo.getUserId(),
                    userInfo.getNickname());

            // getNotifierList can return null when no listener is registered on the channel, hence
            // the check.
            List<JBusiNotifier> listNotifier = getNotifierList(NOTIFY_ID_NICK);

            if(listNotifier != null){

                for(int i = 0; i < listNotifier.size(); i ++){

                    listNotifier.get(i).notify(userInfo,
                            SERVICE_ID, NOTIFY_ID_NICK);
                }
            }

        } else if(userInfo.getType() == 2){

            // download the photo
            String url = FileUpDownUtil.getDownloadUrl(
                    String.valueOf(userInfo.getUserId()),
                    1, "", 3);

            String name =
                    FileUtil.getPhotoName(String.valueOf(userInfo.getUserId()));

            String file =
                    FileUtil.getFileByName(name).getAbsolutePath();

            // The user id goes as the first argument and this service as the callback, so the
            // result arrives in callback below.
            FHttpUtil.getInstance().download(
                    String.valueOf(userInfo.getUserId()),
                    file,
                    url, null, this, true);

            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @Override
    public void callback(boolean isUpload, String fileName, String errCode) {

        // An empty or null errCode means success; on failure nothing is evicted and no listener is
        // told.
        if(TextUtils.isEmpty(errCode)){

            // 1 delete from the photo cache
            String photoName = FileUtil.getPhotoName(fileName);
            // Dropping the old entry makes the next display load the newly downloaded photo.
            ImageCache.getInstance().deleteCache(photoName);

            // notify the ui
            List<JBusiNotifier> listNotifier = getNotifierList(NOTIFY_ID_HEAD);

            if(listNotifier != null){

                for(int i = 0; i < listNotifier.size(); i ++){

                    listNotifier.get(i).notify(fileName,
                            SERVICE_ID, NOTIFY_ID_HEAD);
                }
            }

        }
    }
}
