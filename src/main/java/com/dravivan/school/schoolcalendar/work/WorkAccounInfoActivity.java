/*
 * Shows how long each student spent on one homework, with a header of average, fastest, slowest
 * and finished count. onCreate first draws what HomeWorkTimeLogTable holds for the homework id
 * from the intent, then asks the school service for the details. A successful callback for funcId
 * 14 posts a message that reloads from the table. Callbacks go through uiHandler and notifications
 * through runOnUiThread, so view changes happen on the main thread. The notifier registered in
 * onCreate is removed in onDestroy.
 */
package com.dravivan.school.schoolcalendar.work;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.HomeWorkTimeLogTable;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.List;

/**
 * @Description :作业提交用时界面(展示)
 */
public class WorkAccounInfoActivity extends BaseActivity implements JBusiCallback, JBusiNotifier {

    private static final String TAG = WorkAccounInfoActivity.class.getSimpleName();

    private TitleSecondModule titleModule;

    private ListView listView;

    private TextView averTimeView;

    private TextView fastTimeView;

    private TextView slowTimeView;

    private TextView countTimeView;

    private String homeWorkId;

    private WorkAccountingInfoAdatper adatper;

    /**
     * Intent extra key that carries the homework id.
     */
    public static final String WORK_ID = "workid";

    private static final int MSG_SHOW_TIP=1;

    private static final int MSG_REFRESH_DATA=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        setContentView(R.layout.activity_work_accountinginfo);

        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.str_title_accounting_detail));

        listView = (ListView) findViewById(R.id.list);
        View head = LayoutInflater.from(this).inflate(R.layout.header_accounting_info, null);

        averTimeView = (TextView) head.findViewById(R.id.item2);
        fastTimeView = (TextView) head.findViewById(R.id.item3);
        slowTimeView = (TextView) head.findViewById(R.id.item4);
        countTimeView = (TextView) head.findViewById(R.id.item5);
        adatper = new WorkAccountingInfoAdatper(this);
        // The header is added before setAdapter, the order older platform versions require for
        // list headers.
        listView.addHeaderView(head);
        listView.setAdapter(adatper);
        ServiceManager.getInstance().getIFriendService().registNotifier(11, this);

        // The cached table data is shown first, so the screen is filled before the request
        // returns.
        homeWorkId = getIntent().getStringExtra(WORK_ID);
        loadAccountingData();
        sendWorkAccounintRequest();
    }

    private void sendWorkAccounintRequest() {
        homeWorkId = getIntent().getStringExtra(WORK_ID);
        ServiceManager.getInstance().getISchoolService().reqWokeAccountingDetailJson(homeWorkId, this);
    }

    private void loadAccountingData() {
        // Reads the local table rather than the network; the refresh message runs this again after
        // a successful request.
        List<WorkTimeUseEntity> results = HomeWorkTimeLogTable.getInstance().queryHomeWorkUseTimeLog(homeWorkId);
        refreAccountingHeadInfo(results);
        adatper.setDataSource(results);
    }

    private void refreAccountingHeadInfo(List<WorkTimeUseEntity> results) {
        int personCount=0;
        int averTime=0;
        int fastTime=0;
        int slowTime=0;
        // Null or empty results leave every figure at zero. The average uses integer division,
        // e.g. use times 10, 20 and 25 give 55 / 3 = 18.
        if (results!=null&&!results.isEmpty()) {
            personCount= results.size();
            int allTime=0;
            for(WorkTimeUseEntity item:results)
            {
                allTime+=item.getUseTime();
            }
            averTime=allTime/personCount;
            // The last entry is shown as fastest and the first as slowest, so these figures hold
            // only when the list is ordered from longest to shortest use time.
            fastTime= results.get(personCount - 1).getUseTime();
            slowTime= results.get(0).getUseTime();
        }

        averTimeView.setText(getString(R.string.str_accounting_av,String.valueOf(averTime)));
        fastTimeView.setText(getString(R.string.str_accounting_fast,String.valueOf(fastTime)));
        slowTimeView.setText(getString(R.string.str_accounting_slow,String.valueOf(slowTime)));
        countTimeView.setText(getString(R.string.str_accounting_finish,personCount));
    }


    @Override
    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId + "  errorDesc:"
                + errorDesc + " object:" + object);

        // Only service 129 is handled: a non-empty errorDesc is a string resource id turned into a
        // tip, and on success only funcId 14 triggers a reload.
        if (serviceId == 129) {
            if (!TextUtils.isEmpty(errorDesc))
            {
                String tip=getString(Integer.parseInt(errorDesc));
                uiHandler.obtainMessage(MSG_SHOW_TIP,tip).sendToTarget();
            }
            else
            {
                if(funcId==14)
                {
                    uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
                }
            }
        }
    }

    /**
     * Created together with the activity, this handler runs its messages on the main thread, where
     * views may be touched.
     */
    private Handler uiHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            int msgCode=msg.what;
            if(msgCode==MSG_SHOW_TIP)
            {
                showTip(msg.obj.toString());
            }
            else if(msgCode==MSG_REFRESH_DATA)
            {
                loadAccountingData();
            }
        }
    };

    /**
     * 提交作业时间更新通知
     */
    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        // Only notification 11 from service 99 is handled, and it redraws the current data without
        // reloading the table.
        if(serviceId==99&&notifyId==11)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adatper!=null)
                    {
                        adatper.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the registration made in onCreate so the service stops calling this destroyed
        // activity.
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(11,this);
        super.onDestroy();
    }
}
