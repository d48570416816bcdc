/*
 * Runs a staged offline-data refresh as a singleton state machine, where each stage sends one
 * request and a later callback or notify moves it to the next stage. The stages go from base info,
 * to the friend list, to either a school report (when ProductConfig.isKCB()) or a department sync,
 * and then to an organize-list sync with the offline-message post, which sets STATUS_RECEIVING.
 * Before each request, scheduleReset arms a Timer, so a stage that never answers falls back to
 * STATUS_INIT and may retry. Each change of curStatus is pushed to the one StatusListener.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.ConfigTable;
import com.lanmenix.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BaseDataService implements JBusiCallback, JBusiNotifier {

    public static final int STATUS_INIT = 0;
    public static final int STATUS_REFRESHING = 10;

    /**
     * Sub-steps take the values 11 to 14, so integer division by 10 gives 1 for all of them and
     * for STATUS_REFRESHING, which is how isRefreshing recognises an active refresh.
     */
    public static final int STATUS_REFRESHING_GET_BASE_INFO = STATUS_REFRESHING + 1;
    public static final int STATUS_REFRESHING_SYNC_FRIENDS = STATUS_REFRESHING + 2;
    public static final int STATUS_REFRESHING_REPORT_SCHOOL = STATUS_REFRESHING + 3;
    public static final int STATUS_REFRESHING_SYNC_DEPARTMENTS = STATUS_REFRESHING + 4;
    /**
     * 20 / 10 is 2, so this state counts as not refreshing, and the stage methods that check
     * isRefreshing do nothing while it is set.
     */
    public static final int STATUS_RECEIVING = 20;

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static BaseDataService instance;
    private int curStatus = STATUS_INIT;
    /**
     * Holds at most one pending reset, because scheduleReset cancels the previous timer before it
     * creates a new one.
     */
    private Timer resetTimer;

    private BaseDataService() {
        // These are notify ids 1 and 3 from the friend service and id 1 from the department
        // service, the same ids that notify() turns into stage advances.
        ServiceManager.getInstance().getIFriendService().registNotifier(1, this);
        ServiceManager.getInstance().getIFriendService().registNotifier(3, this);
        ServiceManager.getInstance().getIDepartmentService().registNotifier(1, this);
    }

    public static synchronized BaseDataService getInstance() {
        if(instance == null) {
            instance = new BaseDataService();
        }
        return instance;
    }

    /**
     * The call is ignored unless the state is STATUS_INIT, so a refresh cannot start while another
     * is running or receiving.
     */
    public synchronized void refreshOfflineData(StatusListener listener) {
        if(curStatus == STATUS_INIT) {
            statusListener = listener;
            success = false;
            curStatus = STATUS_REFRESHING;
            postStatus();
            callNextStep(curStatus);
            // Counts every attempt, including retries started by resetStatus, and that call runs
            // on the timer thread under this same reentrant lock.
            refreshCount ++;
        }
    }

    private void callNextStep(int step){
        switch (step) {
            case STATUS_REFRESHING:
                queryBaseInfo();
                break;
            case STATUS_REFRESHING_GET_BASE_INFO:
                syncFriends();
                break;
            case STATUS_REFRESHING_SYNC_FRIENDS:
                if(ProductConfig.isKCB()) {
                    reportSchool();
                } else {
                    syncDepartments();
                }
                break;
            case STATUS_REFRESHING_SYNC_DEPARTMENTS:
                postOfflineMessage();
                break;
            case STATUS_REFRESHING_REPORT_SCHOOL:
                postOfflineMessage();
                break;
        }
    }

    /**
     * Replaced on each refreshOfflineData call, and retries pass the current one back in.
     */
    private StatusListener statusListener;
    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public int getCurStatus() {
        return curStatus;
    }

    private void queryBaseInfo() {
        int myId = JBusiService.getInstance().getUid();
        LogUtil.print(this.getClass().getName(), "Query Base Material", false);
        // The timeout is 10 seconds, and the callback with serviceId 99 and methodType 11 must
        // arrive first to move on to syncFriends.
        scheduleReset(10000);
        ServiceManager.getInstance().getIFriendService().getBaseMaterial(myId, this);
    }

    private synchronized void syncFriends() {
        if(isRefreshing()) {
            LogUtil.print(this.getClass().getName(), "Query Friend List", false);
            scheduleReset(10000);
            ServiceManager.getInstance().getIFriendService().queryFriends(ConfigTable.getInstance().getTimestamp());
        }
    }

    private synchronized void syncDepartments() {
        if(isRefreshing()) {
            LogUtil.print(this.getClass().getName(), "Query Department List", false);
            scheduleReset(10000);
            int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
            ServiceManager.getInstance().getIDepartmentService().loginPost(myId);
        }
    }

    /**
     * Worked values: 0 / 10 = 0 gives false, 13 / 10 = 1 gives true, and 20 / 10 = 2 gives false.
     */
    private boolean isRefreshing() {
        return 1 == (curStatus / 10);
    }

    private synchronized void reportSchool(){
        if(isRefreshing()) {
            LogUtil.print(this.getClass().getName(), "reportSchool", false);
            scheduleReset(10000);
            ServiceManager.getInstance().getISchoolService().loginPost(this);
        }
    }

    /**
     * Set only after the offline-message post, and it stops resetStatus from retrying.
     */
    private boolean success = false;
    /**
     * syncOrganizeList runs first, because curStatus is still a refreshing value here and becomes
     * STATUS_RECEIVING a few lines later, after which its own isRefreshing check would fail.
     */
    private synchronized void postOfflineMessage() {
        syncOrganizeList();
        if(isRefreshing()) {
            curStatus = STATUS_RECEIVING;
            postStatus();
            LogUtil.print(this.getClass().getName(), "Query Offline Message", false);
            ServiceManager.getInstance().getIImService().postIm();
            success = true;
            // This 2-second timer returns the state to STATUS_INIT after a successful run, and
            // because success is true no retry follows.
            scheduleReset(2000);
        }
    }

    private synchronized void syncOrganizeList() {
        if(isRefreshing()) {
            LogUtil.d(this.getClass().getName(), "syncOrganizeList", false);
            ServiceManager.getInstance().getIOrganizeService().syncOrganizeList(null);
        }
    }

    private void postStatus() {
        if(statusListener != null) {
            statusListener.onStatusChanged(curStatus);
        }
    }

    private void scheduleReset(long delay) {
        cancelReset();
        resetTimer = new Timer();
        resetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                resetStatus();
            }
        }, delay);
    }

    /**
     * A failed run is retried while refreshCount < 3. The first call makes the count 1, the two
     * timeouts retry at counts 1 and 2, and at count 3 the state stays STATUS_INIT, so there are
     * at most three attempts.
     */
    public synchronized void resetStatus() {
        curStatus = STATUS_INIT;
        postStatus();
        if(!success && refreshCount < 3) {
            refreshOfflineData(statusListener);
        }
    }

    private void cancelReset() {
        if(resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
    }

    /**
     * The refresh count
     */
    private int refreshCount = 0;

    @Override
    public void notify(Object data, int serviceId, int notifyId) {
        // Both friend notify ids lead to the stage after the friend sync, and department notify id
        // 1 leads on to the offline-message post.
        if(serviceId == 99) {
            if(notifyId == 1
                    || notifyId == 3) {
                callNextStep(STATUS_REFRESHING_SYNC_FRIENDS);
            }
        } else if(serviceId == 33) {
            if(notifyId == 1) {
                callNextStep(STATUS_REFRESHING_SYNC_DEPARTMENTS);
            }
        }
    }

    @Override
    public void callback(Object data, int serviceId, int methodType, String err) {
        // A non-empty err advances nothing, so the refresh waits until the pending reset timer
        // fires.
        if(TextUtils.isEmpty(err)) {
            if(serviceId == 99
                    && methodType == 11) {
                callNextStep(STATUS_REFRESHING_GET_BASE_INFO);
            } else if(serviceId == 129
                    && methodType == 1) {
                callNextStep(STATUS_REFRESHING_REPORT_SCHOOL);
            }
        }
    }

    public static interface StatusListener {
        void onStatusChanged(int status);
    }
}
