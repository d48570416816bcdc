/*
 * Offers a choice of what to publish and routes the choice. The cancel button closes the screen,
 * the notify and work images open a publish screen with a type code, and the diary image opens the
 * diary publisher. The current user is fetched from the school service at the end of onCreate and
 * stored in self. Both the click handlers and the enabling step read self, and clicks only arrive
 * after onCreate returns, so self is set by then. Parents and students get the three publish
 * images disabled; if a click still arrives, they see a no-permission alert that closes the screen
 * when dismissed.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.school.schoolcalendar.diary.WorkDiaryPublishActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

public class WorkPublishTypeActivity extends SecondaryActivity{

    private Button btCancel;

    private ImageView btNotify;

    private ImageView btWork;

    private ImageView btPay;

    private ImageView btDiary;

    private SchoolUser self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_type_layout);
        mActionBar.hide();
        TitleSecondModule titleModule = new TitleSecondModule(findViewById(R.id.title_container), this,null);
        titleModule.setActionTitle("发布类型");

        btCancel = (Button) findViewById(R.id.cancel);
        // Returning false leaves the event to the button's normal handling. The text turns white
        // on press and switches to another color on release, which also closes the screen.
        btCancel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btCancel.setTextColor(0xffdb3716);
                    finish();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btCancel.setTextColor(0xffffffff);

                }
                return false;
            }
        });

        btNotify = (ImageView)findViewById(R.id.btnotify);
        btWork = (ImageView)findViewById(R.id.btwork);
        btPay = (ImageView)findViewById(R.id.btpay);
        btDiary = (ImageView)findViewById(R.id.btdiary);
        btNotify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same permission check as the work image; only users who are neither parent nor
                // student reach toPublish.
                if(self.isParent()||self.isStudent()) {
                    showAlertTip(getString(R.string.pub_type_no_power), new DialogListener(){
                        @Override
                        public void onDialogClick(View dialogView) {
                            finish();
                        }

                    }, null);

                }else {
                    // The screen closes right after this call even if toPublish could not start
                    // anything.
                    toPublish(21);
                    finish();
                }
            }
        });

        btWork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(self.isParent()||self.isStudent()) {
                    showAlertTip(getString(R.string.pub_type_no_power), new DialogListener(){
                        @Override
                        public void onDialogClick(View dialogView) {
                            finish();
                        }

                    }, null);
                }else {
                    toPublish(10);
                    finish();
                }
            }
        });

        btPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        btDiary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WorkDiaryPublishActivity.actionLuanch(WorkPublishTypeActivity.this);
                finish();
            }
        });

        self= ServiceManager.getInstance().getISchoolService().getSelfInfo();

        if(self.isTeacher()) {
            LogUtil.d(this, "1111111");
        }else if(self.isParent()||self.isStudent()) {
            LogUtil.d(this, "222222");
            // Disabled views get no click callbacks, so the alert branches in the handlers act as
            // a second guard.
            btNotify.setEnabled(false);
            btWork.setEnabled(false);
            btPay.setEnabled(false);

        }
    }


    private void toPublish(int type) {
        try {
            // The publish screen is found by class name at run time, so this module needs no
            // compile-time reference to it. If the class can't be loaded, the exception is printed
            // and no screen starts. The type code travels as the PUB_TYPE int extra.
            Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
            intent.putExtra("PUB_TYPE",type);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
