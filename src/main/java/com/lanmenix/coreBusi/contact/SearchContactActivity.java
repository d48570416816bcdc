/*
 * Hosts the friend-search screen: it hides the action bar and shows its own title bar with a back
 * icon that finishes the activity. The search text travels in the SEARCH_KEY extra.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

public class SearchContactActivity extends SecondaryActivity {
    public static final String SEARCH_KEY = "SEARCH_KEY";
    private TitleModule titlemodule;

    /**
     * Starts this activity with strKey stored under SEARCH_KEY, which SearchContactFragment reads
     * from its activity's intent.
     */
    public static void actionLuanch(Activity act,String strKey){
          act.startActivity(new Intent(act.getBaseContext(),SearchContactActivity.class).
                  putExtra(SEARCH_KEY,strKey));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend_layout);
        mActionBar.setTitle(R.string.add_friend_title);
        // Hidden so that only the TitleModule title bar is shown.
        mActionBar.hide();

        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.add_friend_title));
        titlemodule.showActionLeftIcon(true);

        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
