/*
 * Lists the homework for one day, read from the local homework table, and opens the detail screen
 * for a tapped entry. The day starts at the "starttime" extra, or now, and spans 24 hours.
 * loadData refreshes statuses and queries that window on a single background pool, then hands the
 * rows to the adapter on the UI thread and ends any pull-to-refresh through UIHandler. Reloads
 * come from pulls in either direction, from school service notifications 8 and 4, and from every
 * resume after the first. The notifications are registered in onCreate and removed in onDestroy.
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
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.work.WorkDetailNewActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业公共列表界面
 */

public class NotifyCommonActivity extends BaseActivity implements AdapterView.OnItemClickListener, JBusiNotifier,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = NotifyCommonActivity.class.getSimpleName();
    private TitleModule titleModule;
    private ListView listView;
    private NotifyCommonAdapter adatper;
    private PullToRefreshListView pullToRefreshListView;

    /**
     * False until the first onResume, so the resume that follows onCreate does not repeat the load
     * onCreate already started.
     */
    private boolean isNeedReload = false;

    private long startTime;
    private long endTime;

    public static final String TYPE = "TYPE";
    /**
     * Only the value 2 makes loadData query anything. onCreate overwrites this field from the
     * "type" extra, which defaults to 1.
     */
    private int type = 2;

    protected static final int MSG_REFRESH_DONE = 1;

    /**
     * Ends the pull-to-refresh spinner once a load has delivered its data. The isRefreshing check
     * leaves the view alone for loads that were not started by a pull.
     */
    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DONE:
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
        setContentView(R.layout.activity_notifycommon);
        mActionBar.hide();
        titleModule = new TitleModule(findViewById(R.id.title_container));

        type = getIntent().getIntExtra("type", 1);
        startTime = getIntent().getLongExtra("starttime", System.currentTimeMillis());
        // The window is half-open, [startTime, startTime + 86,400,000 ms); for example, a start of
        // 0 gives an end of 86,400,000.
        endTime = startTime + 24 * 3600 * 1000;

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        listView =  pullToRefreshListView.getRefreshableView();
        // isToday reads startTime and endTime, so the adapter must be built after both are set.
        adatper = new NotifyCommonAdapter(this, isToday(), listView);
        listView.setAdapter(adatper);
        listView.setOnItemClickListener(this);
        initTitleParams();
        loadData(true);
        // Registers for the two notification ids that notify() reacts to; onDestroy removes the
        // same pair.
        ServiceManager.getInstance().getISchoolService().registNotifier(8, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(4, this);
    }

    private void initTitleParams() {
        titleModule.setActionTitle(getString(R.string.str_school_homework));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData(boolean isShowDialog) {
        if (isShowDialog) {
            dismissProgress();
            showProgress(getString(R.string.load_wait));
        }
        // 作业类型
        if(type == 2){
            // The status update and the query run one after the other on the single pool, so the
            // query sees the updated statuses. The list is filled off the UI thread and only
            // handed to the adapter inside runOnUiThread.
            ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
                @Override
                public void run() {
                    final List<Homework> data = new ArrayList<Homework>();
                    HomeworkTable.getInstance().updateStatus(startTime, endTime);
                    HomeworkTable.getInstance().queryHomeworkByDay(data, startTime, endTime);
                    NotifyCommonActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            UIHandler.obtainMessage(MSG_REFRESH_DONE).sendToTarget();
                            adatper.setDataSource(data);
                        }
                    });
                }
            });
        }
    }

    private boolean isToday() {
        long curTimes = DateUtil.currentTime();
        LogUtil.printInfo(TAG, "isToday cur:" + curTimes + "  start:" + startTime + "  end:" + endTime);
        // True when the current time lies inside the half-open window. With startTime 1000 and
        // endTime 86,401,000, a time of 86,401,000 already counts as not today.
        return curTimes >= startTime && curTimes < endTime;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,  WorkDetailNewActivity.class);
        // The adapter item at the tapped position is cast to Homework, and its id is passed as
        // "workId".
        intent.putExtra("workId", ((Homework)parent.getAdapter().getItem(position)).getHomeworkId());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(8, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(4, this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedReload)
            loadData(false);
        isNeedReload = true;
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId + " object:" + object);
        // Only notifications 8 or 4 from school service 129 trigger a silent reload of the same
        // day.
        if (serviceId == 129
                && (notifyId == 8 || notifyId == 4)) {
            loadData(false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }
}
