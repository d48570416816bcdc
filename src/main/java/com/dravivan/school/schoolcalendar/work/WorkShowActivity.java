/*
 * Lists a user's homework in a pull-to-refresh list that loads in both directions. The user id
 * comes from the USER_ID extra. With a valid id, the screen first fills the list through
 * queryHomeworkByUid and at once asks refreshHomeworkJson to sync, passing HomeworkTable's
 * queryMaxHomeworkTimestemp value. Pulling down or up sends another sync keyed by the first or
 * last shown row's publish time. Sync replies come back through callback; on service 129, message
 * 2, it resets homework status and reloads the list, and that reload is what stops the refresh
 * spinner. Tapping a row opens its detail screen.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.List;

public class WorkShowActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,JBusiCallback{

    private static final String TAG = WorkShowActivity.class.getSimpleName();
    public static final String USER_ID = "USER_ID";
    private WorkShowAdapter adatper;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private TitleSecondModule titleModule;
    private int userId;


    protected static final int MSG_REFRESH_DONE = 0x01;

    /**
     * Handles only MSG_REFRESH_DONE. The isRefreshing check makes a reload that no pull started,
     * such as the first load, leave the list alone.
     */
    private Handler UIHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_DONE:
                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * The id travels as an int extra under USER_ID, which onCreate reads with -1 as the missing
     * value.
     */
    public static void actionLunch(Context context,int userId){
        context.startActivity(new Intent(context,WorkShowActivity.class).putExtra(USER_ID, userId));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historynew);
        mActionBar.hide();
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this,null);
        titleModule.setActionTitle(getString(R.string.str_title_work_history));
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        adatper = new WorkShowAdapter(this, listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adatper);
        // -1 is both the default and the error marker, so a caller passing -1 as a real id gets
        // the error tip and no data.
        userId = getIntent().getIntExtra(USER_ID, -1);
        LogUtil.printInfo(TAG,"oncreate userId->"+userId);
        if(userId == -1){
            showTip("userId is "+userId+",userId is error!");

        }else{
            loadData(true);
            asyncShareListData(HomeworkTable.getInstance().queryMaxHomeworkTimestemp(), true);

        }

    }


    private void loadData(boolean isShowWaitDialog) {
        if (isShowWaitDialog) {
            dismissProgress();
            showProgress(getString(R.string.load_wait));
        }
        
        // The adapter and the progress dialog are touched only inside runOnUiThread, so this works
        // whatever thread the service uses for its reply. The dialog is dismissed there even when
        // no dialog was shown.
        ServiceManager.getInstance().getISchoolService().queryHomeworkByUid(userId, new JBusiCallback() {

            @Override
            public void callback(Object object, int serviceID, int msgID, String errStr) {
                final List<Homework> works = (List<Homework>) object;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        // Stops a running pull spinner; pulls complete nowhere else.
                        UIHandler.obtainMessage(MSG_REFRESH_DONE).sendToTarget();
                        if (adatper != null) {
                            adatper.setDataSource(works);
                        }
                    }
                });
            }
        });

    }

    // direction true: refresh newest (1), false: load more (2)
    private void asyncShareListData(long timestamp, boolean direction) {
        // The activity itself is the callback, so replies land in callback below.
        ServiceManager.getInstance().getISchoolService().refreshHomeworkJson(userId, timestamp, direction?1:2, this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Reads the row through the list's own adapter and passes its homework id to the detail
        // screen as workId.
        Homework homeWork = (Homework) (parent.getAdapter().getItem(position));
        Intent intent = new Intent(this,WorkDetailNewActivity.class);
        intent.putExtra("workId", homeWork.getHomeworkId());
        startActivity(intent);

    }

    /**
     * Picks the sync reference time from the shown rows: 1 takes the first row's publish time and
     * 2 the last row's. With rows stamped "500", "400", "300", a pull down sends 500 and a pull up
     * sends 300. An empty or missing list gives 0. A row whose time is empty or the text "null"
     * also gives 0, since Long.parseLong would throw on those.
     */
    private long obtainTimeStamp(int upOrDown) {
        String refTime;
        List<Homework> data = adatper.getData();
        long timeStamp = 0;
        if (null != data && !data.isEmpty()) {
            refTime = "0";
            if (1 == upOrDown) {
                LogUtil.d(TAG, "pull-to-refresh");
                refTime = data.get(0).getPublishTimestamp();
            } else if (2 == upOrDown) {
                LogUtil.d(TAG, "pull-to-load-more");
                refTime = data.get(data.size() - 1).getPublishTimestamp();
            }
            if ("null".equals(refTime) || TextUtils.isEmpty(refTime)) {
                LogUtil.printInfo(TAG, "obtainTimeStamp refresh reftime is null");
                refTime = "0";
            }

            timeStamp = Long.parseLong(refTime);
        }
        return timeStamp;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        asyncShareListData(obtainTimeStamp(1), true);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        asyncShareListData(obtainTimeStamp(2), false);

    }

    @Override
    public void callback(Object object, int serviceID, int msgID, String errStr) {
        LogUtil.printInfo(TAG, "callback  serviceId:"+serviceID+"  funcId:"+msgID);
        // Only service 129 with message 2 triggers a reload; every other reply is just logged. The
        // reload passes false, so no wait dialog covers the list.
        if(129==serviceID
        		&& msgID == 2){
        	HomeworkTable.getInstance().updateStatus(-1L, -1L);
        	loadData(false);
        }

    }
}
