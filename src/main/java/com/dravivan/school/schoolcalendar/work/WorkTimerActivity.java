/*
 * Runs a stopwatch for a homework item and reports the elapsed time when it stops. The homework
 * and class ids come from the launching intent. The first tap on the button logs a START entry in
 * the local time table and starts a Timer. The timer's ticks are posted to a Handler that advances
 * hour, minute and second counters and redraws the display. A second tap, the title's left button
 * or back all go through endTime, which returns whole minutes as the "time" result, uploads an END
 * entry with the class id and closes the screen.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.HomeWorkTimeTable;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WorkTimerActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = WorkTimerActivity.class.getSimpleName();
    public static final String WORK_ID = "workid";
    public static final String CLASS_ID = "classID";
    private ImageView timeButton;
    private int countHour = 0;
    private int countMinute = 0;
    private int countSecond = 0;
    private TextView txtTime;
    private Timer timer;
    private static final String TAGSTART = "TAGSTART";
    private static final String TAGEND = "TAGEND";
    private static final int MSG_UPDATE = 1;
    private TitleSecondModule titleModule;

    private String homeWorkId;
    private String classId;

    /**
     * Created on the main thread, so messages from the timer thread run here, where the counters
     * and text view are touched. Each message adds one second, so 00:59:59 becomes 01:00:00. Hours
     * are not capped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countSecond++;
            if (countSecond == 60) {
                countSecond = 0;
                countMinute++;
                if(countMinute==60){
                    countMinute = 0;
                    countHour++;
                }

            }
            txtTime.setText(parseCountToTime());
        }

    };
    private int resultTime;


    /**
     * Only service 129 with message 11 reacts. The tip goes through runOnUiThread so it shows
     * whatever thread the reply uses, and finish is called after queueing it.
     */
    JBusiCallback mCallback = new JBusiCallback() {

        @Override
        public void callback(Object object, int serviceId, int msgType, String desc) {
            if(129 == serviceId && 11==msgType){
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showTip(getString(R.string.str_time_over));

                    }
                });
                finish();

            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        mActionBar.hide();
        // The activity is passed as the title's click listener, so the left title button reaches
        // onClick with id img_left.
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, this);
        titleModule.setActionTitle(getString(R.string.str_title_timer));


        txtTime = (TextView) findViewById(R.id.time);
        timeButton = (ImageView) findViewById(R.id.img_btn);
        // The tag holds the button's state: TAGSTART until the first tap and TAGEND after it. This
        // makes the START log and startTime run once.
        timeButton.setTag(TAGSTART);
        timeButton.setOnClickListener(this);
        txtTime.setText(parseCountToTime());

        Intent intent = getIntent();
        homeWorkId  = intent.getStringExtra(WORK_ID);
        classId  = intent.getStringExtra(CLASS_ID);

        LogUtil.printInfo(TAG, "onCreate:"+homeWorkId);
    }

    @Override
    public void onClick(View v) {
        if (v == timeButton) {
            if (TAGSTART.equals(v.getTag())) {
                v.setTag(TAGEND);
                timeButton.setImageResource(R.drawable.icon_timer_end);
                // 插入开始操作日志
                HomeWorkTimeTable.getInstance().insertOperationLog(obtainWorkEntity(WorkTimerEntity.WorkTimerOperation.START));
                startTime();

            } else {
                endTime();

            }

        }else if(v.getId() == R.id.img_left){
            endTime();
        }

    }

    private WorkTimerEntity obtainWorkEntity(WorkTimerEntity.WorkTimerOperation type){
        WorkTimerEntity we = new WorkTimerEntity();
        we.setHomeworkId(homeWorkId);
        we.setOperationTime(System.currentTimeMillis());
        we.setWorkTimerOperation(type);

        return we;
    }

    /**
     * Pads each counter below 10 with a leading zero, so 1 h 5 min 7 s shows as 01:05:07; values
     * of 100 or more are shown in full.
     */
    private String parseCountToTime() {
        String hour,minute,second;
        if(countHour < 10){
            hour = "0"+countHour;
        }else{
            hour = String.valueOf(countHour);
        }
        if(countMinute<10){
            minute = "0"+countMinute;
        }else {
            minute = String.valueOf(countMinute);
        }
        if(countSecond<10){
            second = "0"+countSecond;
        }else{
            second = String.valueOf(countSecond);
        }

        return hour +":"+minute+":"+second;
    }

    private void startTime() {
    	LogUtil.printInfo(TAG, "startTime");
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick comes after one second, then one per second. The task only posts a
        // message and leaves counting to the handler.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_UPDATE);

            }
        }, 1000, 1000);


    }

    private void endTime() {

        // If the timer was never started, nothing is recorded or uploaded and the screen just
        // closes without setting a result.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Only whole hours and minutes count and seconds are dropped, so 1:05:40 gives 65.
            resultTime = countHour*60+countMinute;
            setResult(RESULT_OK,getIntent().putExtra("time",resultTime ));
            WorkTimerEntity entry = obtainWorkEntity(WorkTimerEntity.WorkTimerOperation.END);
            ServiceManager.getInstance().getISchoolService().uploadWokeAccountingJson(entry, classId, mCallback);
            LogUtil.printInfo(TAG, "endTime ok");

        }
        finish();

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and clearing queued MSG_UPDATE messages keeps late ticks from
        // reaching the handler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(MSG_UPDATE);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through endTime, so leaving this way still reports and uploads a running
        // measurement.
        endTime();
    }


}
