/*
 * Hosts the leave-message screen by setting its layout and hiding the stock action bar in favour
 * of a TitleModule bar whose left icon closes the activity.
 */
package com.lanmenix.coreBusi.talk;

import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * 留言列表界面
 */
public class LeaveMessageActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message);
        // mActionBar comes from SecondaryActivity and is hidden so that only the custom title bar
        // shows.
        mActionBar.hide();
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.leave_messge));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
