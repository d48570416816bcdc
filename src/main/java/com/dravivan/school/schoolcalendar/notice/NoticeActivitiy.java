/*
 * Lists either one day's school notices (type 1) or class activities (any other type, with 5
 * adding publish and server paging) in a pull-to-refresh list. onCreate reads the type, the
 * show-all flag and a start time from the intent, builds a window one day long, and for type 5
 * resolves which user's activities to show. loadData marks rows read and queries NoticeTable or
 * ActiveTable on a single-thread pool, then hands the list to NoticeAdapter on the UI thread. For
 * activities, pulls ask the server for pages keyed by a row's pubTime. The server reply to this
 * activity's callback (service 129, function 25) triggers a reload from the local table. Returning
 * from a detail or publish screen reloads the list after one second.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.ActiveTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.act.ClassActDetailActivitiy;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivitiy extends SecondaryActivity implements
        JBusiCallback, PullToRefreshBase.OnRefreshListener2<ListView> {

    protected static final String TAG = NoticeActivitiy.class.getSimpleName();

    protected static final int MSG_REFRESH_DONE = 1;

    protected static final int MSG_CHOOSE_CHILD = 998;

    protected static final int MSG_ACKBACK_REFRESH = 999;

    public static final String IS_SHOW_ALL_ACTIVE = "IS_SHOW_ALL_ACTIVE";

    private ListView listView;

    private PullToRefreshListView pullToRefreshListView;

    /**
     * Value 1 selects notices and every other value selects activities. Values 1 to 5 also pick
     * the title in initTitleParams.
     */
    private int type = 1;

    private NoticeAdapter adatper;

    private TitleModule titleModule;

    private boolean isShowAllActive = false;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the length of the query window.
     */
    private static final long ONE_DAY = 24*60*60*1000 ;

    private long startTime , endTime ;

    /**
     * Set only for type 5; for other types it stays 0.
     */
    private int userId;

    private Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DONE:
                    // loadData also runs without a pull (first load, returns from other screens),
                    // so completion is signalled only while the view is actually refreshing.
                    if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        type = getIntent().getIntExtra("type", 1);
        isShowAllActive = getIntent().getBooleanExtra(IS_SHOW_ALL_ACTIVE,false);
        mActionBar.hide();
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Defaults to the current time when the extra is missing. For example, a startTime of
        // 1,000 gives an endTime of 86,401,000.
        startTime = getIntent().getLongExtra("starttime", System.currentTimeMillis());
        endTime = startTime +  ONE_DAY;
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        // BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(onItemClickListener);
        initTitleParams();
        // For a parent, the parent's own id is replaced by the id of their only child. With more
        // than one child, or none, onCreate returns before any load or server request, so the list
        // stays empty.
        if (type == 5){
            SchoolUser userInfo = ServiceManager.getInstance().getISchoolService().getSelfInfo();
            userId = userInfo.getUserId();
            if (userInfo.isParent()){
                List<Integer> childrens = userInfo.getChildren();
                if(childrens!=null && !childrens.isEmpty()) {
                    if(childrens.size()>1){
                        return;
                    }
                    userId = childrens.get(0);
                }else{
                    LogUtil.printInfo(TAG,"userId :" + userId +" is Parent,but childerns is null!!!");
                    return;
                }
            }
        }
        LogUtil.printInfo(TAG," onCreate userId :" + userId);
        loadData(true);
        if(type == 5){
            // The first server request for activities uses the largest timestamp stored in
            // ActiveTable, with direction code 1.
            asyncShareListData(ActiveTable.getInstance().queryMaxHomeworkTimestemp(),true);
        }
    }

    private void initTitleParams(){
        if(type == 2){
            titleModule.setActionTitle(getString(R.string.str_school_homework));
            titleModule.setActionRightText(getString(R.string.str_title_work_history));
        }else if(type == 1 ){
            titleModule.setActionTitle(getString(R.string.str_school_notice));
        }else if(type == 3){
            titleModule.setActionTitle(getString(R.string.str_school_pay));
        }else if(type == 4){
            titleModule.setActionTitle(getString(R.string.str_school_schedule));
        }else if(type == 5){
            titleModule.setActionTitle(getString(R.string.str_school_active));
            // Only teachers see the publish text. The right-side click listener is still attached
            // for everyone.
            if(ServiceManager.getInstance().getISchoolService().getSelfInfo().isTeacher()){
                titleModule.setActionRightText(getString(R.string.act_pub));
            }else{
                titleModule.showActionRightText(false);
            }
            titleModule.setRightEvent(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // The publish screen is looked up by class name. If it is absent, the
                        // ClassNotFoundException is only logged and nothing opens. The request
                        // code makes its return trigger a reload.
                        Intent intent = new Intent(NoticeActivitiy.this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                        intent.putExtra("PUB_TYPE",40);
                        startActivityForResult(intent,MSG_ACKBACK_REFRESH);
                    } catch (ClassNotFoundException e) {
                        LogUtil.d(TAG,e);
                    }
                }
            });
        }
    }

    private void loadData(final boolean isShowDialog) {
        // Any progress dialog already shown is dismissed before the wait message is shown.
        if(isShowDialog){
            dismissProgress();
            showProgress(getString(R.string.load_wait));
        }
        // Database reads run on the single-thread pool. The adapter and views are touched only
        // inside runOnUiThread.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    final List<NoticeEntity> mData = new ArrayList<NoticeEntity>();
                    // Notices in the window are marked read first, then the same window is queried
                    // into mData.
                    NoticeTable.getInstance().updateNoticeRead(startTime, endTime);
                    NoticeTable.getInstance().queryNoticeByDay(mData,startTime,endTime);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            UIHandler.obtainMessage(MSG_REFRESH_DONE).sendToTarget();
                            // The adapter is built once, on the first load. Later loads only swap
                            // the data list, so its type (1 or 5) and show-all flag stay fixed.
                            if (adatper == null) {
                                adatper = new NoticeAdapter(NoticeActivitiy.this, listView,1);
                                listView.setAdapter(adatper);
                            }
                            adatper.setNoticeDataSource(mData);
                        }
                    });
                } else {
                    final List<ActiveEntity> mData = new ArrayList<ActiveEntity>();
                    if(isShowAllActive) {
                        LogUtil.printInfo(TAG, "*************loaddata:all");
                        // Show-all mode passes -1 for both bounds to updateActiveRead and queries
                        // every activity for userId with no time window.
                        ActiveTable.getInstance().updateActiveRead(-1L,-1L);
                        ActiveTable.getInstance().queryActives(mData, userId);
                    }else{
                        LogUtil.printInfo(TAG, "*************loaddata:today");
                        ActiveTable.getInstance().updateActiveRead(startTime, endTime);
                        ActiveTable.getInstance().queryActiveByDay(mData,startTime,endTime, userId);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            UIHandler.obtainMessage(MSG_REFRESH_DONE).sendToTarget();
                            if (adatper == null) {
                                adatper = new NoticeAdapter(NoticeActivitiy.this, listView,5);
                                adatper.setShowAllActs(isShowAllActive);
                                listView.setAdapter(adatper);
                            }
                            adatper.setActiveDataSource(mData);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
        LogUtil.printInfo(TAG,"callback  serviceId:" + serviceId +
                "  funcId:" + funcId);
        // Only service 129 with function 25 causes a reload, and that reload shows no dialog.
        // Other replies are only logged.
        if (serviceId == 129) {
            switch (funcId) {
                case 25:
                    loadData(false);
                    break;
                default:
                    break;
            }
        }

    }

    private void asyncShareListData(long timeStamp,boolean isUp){
        // isUp = true sends direction code 1 (newer); false sends code 2 (older).
        ServiceManager.getInstance().getISchoolService()
                .reqClassActivesListJson(userId, isUp ? 1 : 2, timeStamp, NoticeActivitiy.this);
    }


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any item that is not a NoticeEntity is cast to ActiveEntity. Both detail screens are
            // started for a result so that returning reloads the list.
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof NoticeEntity) {
                NoticeEntity entry = (NoticeEntity) item;
                startActivityForResult(new Intent(NoticeActivitiy.this,
                        NoticeDetailActivitiy.class).putExtra(
                        NoticeDetailActivitiy.NOTICE_ID, entry.getNoticeId()),MSG_ACKBACK_REFRESH);
            } else {
                ActiveEntity entry = (ActiveEntity) item;
                startActivityForResult(new Intent(NoticeActivitiy.this,
                        ClassActDetailActivitiy.class).putExtra(
                        "ACT_ID", entry.getActiveId()),MSG_ACKBACK_REFRESH);
            }
        }
    };

    /**
     * Returns the pubTime of the first row for code 1 and of the last row for code 2. Returns 0
     * when the adapter does not exist yet, the list is empty or the code is neither.
     */
    private long obtainTimeStamp(int upOrDown){
        // Only activeData is read, which matches the pull handlers calling this just when type is
        // not 1.
        long refTime = 0;
        if (adatper == null) {
            return refTime;
        }
        if (1 == upOrDown) {
            LogUtil.d(TAG,"pull-to-refresh");
            if(adatper.getActiveData().size() > 0){
                refTime = adatper.getActiveData().get(0).getPubTime();
            }
        } else if (2 == upOrDown) {
            LogUtil.d(TAG,"pull-to-load-more");
            if(adatper.getActiveData().size() > 0){
                refTime = adatper.getActiveData().get(adatper.getActiveData().size() - 1).getPubTime();
            }
        }
        return refTime;
    }

    //下拉，刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Notices have no server paging, so both pull directions simply reload the local window.
        // For activities, pull-down sends the first row's pubTime with code 1.
        if(type == 1){
           loadData(false);
        }else{
            asyncShareListData(obtainTimeStamp(1),true);
        }
    }

    //上拉，加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(type == 1){
            loadData(false);
        }else{
            // Pull-up sends the last row's pubTime with code 2. With no rows, 0 is sent.
            asyncShareListData(obtainTimeStamp(2),false);
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Result code and data are ignored. Every return under MSG_ACKBACK_REFRESH reloads,
        // without a dialog, 1000 ms later.
        if (arg0 == MSG_ACKBACK_REFRESH) {
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData(false);
                }
            },1000);
        }else if(arg0 == MSG_CHOOSE_CHILD){
            // For activities, this reloads with the dialog and requests the server list from
            // timestamp 0 in direction 1, using the current userId.
            if(type == 5){
                LogUtil.printInfo(TAG," onActivityResult userId :" + userId);
                loadData(true);
                asyncShareListData(0,true);
            }
        }
    }

}
