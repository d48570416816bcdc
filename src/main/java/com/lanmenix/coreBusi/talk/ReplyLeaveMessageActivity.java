package com.lanmenix.coreBusi.talk;

import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * Hosts ReplyLeaveMessageFragment under a custom title bar: the left icon closes the screen and
 * the right confirm text submits the reply. The fragment is declared in the layout and fetched by
 * id, so the layout's fragment id and class must match the cast.
 */
public class ReplyLeaveMessageActivity extends SecondaryActivity {
    private TitleModule titleSecond;
    private ReplyLeaveMessageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_leave_message);

        mActionBar.setTitle(getString(R.string.invate_group_member));
        // The framework action bar gets a title but is then hidden; TitleModule provides the
        // visible header.
        mActionBar.hide();
        titleSecond = new TitleModule(findViewById(R.id.title_container));
        titleSecond.setActionTitle(getString(R.string.leave_messge));
        titleSecond.showActionLeftIcon(true);
        titleSecond.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragment = (ReplyLeaveMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_reply_leave_message);
        titleSecond.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the fragment, which ignores blank replies.
                fragment.submitReply();
            }
        });
        titleSecond.setActionRightText(getString(R.string.confirm));
    }
}
