/*
 * Hosts the milepost list screen with a custom title bar whose right icon opens the shared publish
 * screen. childId comes from the "id" extra. When that extra is missing or 0, it falls back to the
 * K12 user id from the school service.
 */
package com.dravivan.school.schoolcalendar.milepost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

public class MileListActivity extends BaseActivity {
    private final static String TAG = MileListActivity.class.getSimpleName();
    public static final String ID = "id";
    public static final String TYPE = "type";
    int childId;
    private TitleSecondModule titleModule;

    /**
     * The id is passed under ID. Passing 0 makes onCreate use the K12 user id instead.
     */
    public static void actionLuanch(Activity activity, int id) {
        activity.startActivity(new Intent(activity.getBaseContext(), MileListActivity.class).putExtra(MileListActivity.ID, id));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milelist);
        mActionBar.hide();
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.pub_milepost_title));
        titleModule.setActionRightIcon(R.drawable.meli_pub);
        childId = getIntent().getIntExtra(ID, 0);
        if (childId == 0) {
            childId = ServiceManager.getInstance().getISchoolService().getK12UserId();
        }
    }

    public void onTitleRightClick(View v) {
        try {
            // The publish activity is looked up by class name at run time. If the class is
            // missing, the click does nothing beyond logging.
            Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
            intent.putExtra("PUB_TYPE", 60);
            // The child id is sent as a string under strWorkId, with publish type 60.
            intent.putExtra("strWorkId", String.valueOf(childId));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, e);
        }
    }


}
