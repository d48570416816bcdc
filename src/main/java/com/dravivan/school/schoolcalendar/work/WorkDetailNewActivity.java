/*
 * Homework detail screen that lists the homework and its comments in a pull-to-refresh list backed
 * by WorkDetailNewAdapter. The homework is read from HomeworkTable by the workId extra, and then a
 * time-accounting request and a comment refresh are sent. Comment callbacks reload comments from
 * the school service into the adapter, and every path ends the refresh spinner. The action button
 * opens the comment publisher for teachers and WorkTimerActivity for everyone else, and both
 * return through onActivityResult. Notifiers on the friend and school services, registered in
 * onCreate and removed in onDestroy, redraw the list.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description :获取作业数据
 */
public class WorkDetailNewActivity extends BaseActivity implements View.OnClickListener, JBusiCallback, JBusiNotifier,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Horizontal space in dp taken off the screen width given to the adapter.
     */
    private static final int PADDLEFT = 60;

    private static final String TAG = WorkDetailNewActivity.class.getSimpleName();

    private TitleSecondModule titleModule;

    private PullToRefreshListView refreshView;

    private ListView listView;

    private WorkDetailNewAdapter adatper;

    private Homework homeWork;

    private MediaFileHelper mediaFileHelper;

    /**
     * Request codes for the timer screen and the comment publisher, matched in onActivityResult.
     */
    public static final int MSG_MY_TIME = 10000;

    public static final int MSG_COMMENT = 10001;

    private boolean isTeacher = false;

    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width in pixels minus PADDLEFT dp converted to pixels, e.g. 1080 px at density 3
        // gives 1080 - 180 = 900.
        width = (getResources().getDisplayMetrics().widthPixels - (int) (PADDLEFT * getResources().getDisplayMetrics
                ().density));
        mActionBar.hide();
        LogUtil.printInfo(TAG, "onCreate init pic width:" + width);
        setContentView(R.layout.activity_detailnew);
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.str_title_work_detail));

        refreshView = (PullToRefreshListView) findViewById(R.id.list);
        //列表刷新控件的初始化
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setShowIndicator(false);
        refreshView.setOnRefreshListener(this);
        listView = refreshView.getRefreshableView();
        findViewById(R.id.next_item).setOnClickListener(this);

        ImageView button = (ImageView) findViewById(R.id.img_btn);
        isTeacher = ServiceManager.getInstance().getISchoolService().getSelfInfo().isTeacher();
        LogUtil.printInfo(TAG, "onCreate is teacher:" + isTeacher);
        button.setOnClickListener(this);
        // Teachers get the comment icon; everyone else keeps the layout's default image.
        if (isTeacher) {
            button.setImageResource(R.drawable.icon_comment);
        }

        ServiceManager.getInstance().getIFriendService().registNotifier(11, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(12, this);

        initData();

    }

    private void initData() {
        mediaFileHelper = new MediaFileHelper(this);
        String id = getIntent().getStringExtra("workId");
        LogUtil.printInfo(TAG, "initData->id:" + id);
        homeWork = HomeworkTable.getInstance().queryHomeworkById(id);
        // The adapter is created only once and takes the homework, so the table lookup has to come
        // first.
        if (adatper == null) {
            adatper = new WorkDetailNewAdapter(this, listView, width, homeWork);
            listView.setAdapter(adatper);
        }
        sendWorkAccounintRequest();
        sendCommentRequest();
    }

    @Override
    public void onClick(View v) {
        // The image button and next_item trigger the same action; audio is stopped before leaving
        // the screen.
        if (v.getId() == R.id.img_btn || v.getId() == R.id.next_item) {
            stopAudioPlay();
            if(isTeacher){
                try {
                    // The publish screen is looked up by class name, so if it is absent only the
                    // exception is printed; the strWorkId extra matches
                    // WorkCommandFragment.WORK_ID.
                    Intent intent = new Intent(WorkDetailNewActivity.this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                    intent.putExtra("PUB_TYPE", 11);
                    intent.putExtra("strWorkId", homeWork.getHomeworkId());
                    startActivityForResult(intent, MSG_COMMENT);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }else{
                Intent intent = new Intent(this, WorkTimerActivity.class);
                intent.putExtra("workid", homeWork.getHomeworkId());
                intent.putExtra("classID", homeWork.getClassId());
                startActivityForResult(intent, MSG_MY_TIME);
            }

        }
    }

    private void loadCommentsData() {
        // The school service fills this fresh list with stored comments, which then replace the
        // adapter's data before the refresh ends.
        List<HomeworkComment> comments = new ArrayList<HomeworkComment>();
        ServiceManager.getInstance().getISchoolService().queryHomeWorkComments(comments, homeWork.getHomeworkId());
        adatper.setDataSource(comments);
        completeRefresh();
    }

    private void sendWorkAccounintRequest() {
        int userId = ServiceManager.getInstance().getISchoolService().getSelfInfo().getUserId();
        ServiceManager.getInstance().getISchoolService().reqWokeAccountingJson(homeWork.getHomeworkId(),
                String.valueOf(userId), this);
    }

    private void sendCommentRequest() {
        LogUtil.printInfo(TAG, "sendCommentRequest:" + homeWork.getHomeworkId());
        // Uses type 1 with the first timestamp, or 0 while the list is empty, the same request as
        // pull-down.
        ServiceManager.getInstance().getISchoolService().refreshHomeworkCommentJson(homeWork.getHomeworkId(), 1,
                getTimeStamp(1), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAudioPlay();
        if (adatper != null) {
            adatper.stopAudioPlay();
        }
    }

    @Override
    public void callback(final Object object, int serviceId, int funcId, final String errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId + "  errorDesc:"
                + errorDesc + " object:" + object);
        // funcId 10 and 13 are both handled as comment results on the UI thread: a non-empty list
        // reloads comments from the service, and every other outcome just ends the refresh.
        if (serviceId == 129) {
            switch (funcId) {
                case 10:
                case 13:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(errorDesc)) {
                                List<HomeworkComment> comments = (List<HomeworkComment>) object;
                                if (comments != null && !comments.isEmpty()) {
                                    loadCommentsData();
                                } else {
                                    completeRefresh();
                                }
                            } else {
                                completeRefresh();
                            }
                        }
                    });
                    break;
            }
        }

    }

    private void completeRefresh() {
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }

    }

    protected void stopAudioPlay() {
        adatper.stopAudioPlay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the timer redraws the list, and a return from the publisher re-requests
        // comments for teachers; resultCode is not checked.
        if (requestCode == MSG_MY_TIME) {
            adatper.notifyDataSetChanged();
        } else if (requestCode == MSG_COMMENT&&isTeacher) {
            sendCommentRequest();
        }
    }

    @Override
    public void notify(Object object, final int serviceId, final int notifyId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Notifications 99/11 and 129/12 only redraw; any other notification first
                // refreshes nicknames in the adapter.
                if (serviceId == 99 && notifyId == 11) {
                    adatper.notifyDataSetChanged();
                } else if (serviceId == 129 && notifyId == 12) {
                    adatper.notifyDataSetChanged();
                } else {
                    if (adatper != null) {
                        adatper.refreNickName();
                        adatper.notifyDataSetChanged();
                    }
                }
            }

        });

    }

    /**
     * Returns 0 for a missing or empty adapter, otherwise the first timestamp for type 1 and the
     * last for any other type.
     */
    private long getTimeStamp(int type) {
        if (adatper == null || adatper.isEmpty()) {
            return 0;
        }
        return 1 == type ? adatper.getFirstTimestamp() : adatper.getLastTimestamp();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        ServiceManager.getInstance().getISchoolService().refreshHomeworkCommentJson(homeWork.getHomeworkId(), 1,
                getTimeStamp(1), this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        ServiceManager.getInstance().getISchoolService().refreshHomeworkCommentJson(homeWork.getHomeworkId(), 2,
                getTimeStamp(2), this);
    }

    @Override
    protected void onDestroy() {
        // Removes both registrations made in onCreate.
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(
                11, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(
                12, this);
        super.onDestroy();
    }
}
