/*
 * Hosts the group list screen behind a TitleModule whose left icon finishes the activity and whose
 * right publish icon opens CreateGroupActivity.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.talk.CreateGroupActivity;

public class GroupListActivity extends SecondaryActivity
{
    /**
     * Starts the screen with an explicit intent that carries no extras.
     */
    public static void actionLuanch(Activity aActivity)
    {
        aActivity.startActivity(new Intent(aActivity.getBaseContext(), GroupListActivity.class));
    }
    
    private TitleModule titleSecond;
    
    @Override
    protected void onCreate(Bundle savedInstanceStater)
    {
        super.onCreate(savedInstanceStater);
 
        setContentView(R.layout.activity_group_list_layout);
        
        // The action bar is hidden because the title comes from TitleModule in
        // title_container_second.
        mActionBar.hide();
        
        titleSecond = new TitleModule(findViewById(R.id.title_container_second));
        titleSecond.setActionTitle(getString(R.string.group_chat_as));
        titleSecond.showActionLeftIcon(true);
        titleSecond.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleSecond.setActionRightIcon(R.drawable.icon_publish);
        titleSecond.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null for both of CreateGroupActivity's extra arguments.
                CreateGroupActivity.actionLuanch(GroupListActivity.this, null,null);
            }
        });
    }
}
