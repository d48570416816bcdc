/*
 * Hosts the department layout under a custom title bar. It hides the inherited action bar, sets
 * the department string as the TitleModule title, and makes the left icon close the activity.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

public class DepartmentActivity extends SecondaryActivity {


    private TitleModule titlemodule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_layoux);

        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.department));

        // Hidden because the TitleModule bar inside the layout takes its place.
        mActionBar.hide();

        this.titlemodule.showActionLeftIcon(true);

        this.titlemodule.setLeftEvent(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

}
