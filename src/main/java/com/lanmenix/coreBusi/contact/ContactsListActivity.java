/*
 * Host activity for the contact list: actionLuanch starts it from any context, and onCreate sets
 * its layout and hides the action bar inherited from SecondaryActivity.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;
import com.lanmenix.coreBusi.R;

public class ContactsListActivity extends SecondaryActivity {


    public static void actionLuanch(Context context)
    {
        context.startActivity(new Intent(context, ContactsListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactslist_layout);
        mActionBar.hide();
    }
}
