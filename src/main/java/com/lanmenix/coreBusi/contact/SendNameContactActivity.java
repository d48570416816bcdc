/*
 * Screen opened for one user id passed in the USER_ID extra. It reads the id when created. Through
 * callback it closes itself on a result with no error, or shows the error as a long toast.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.LogUtil;

public class SendNameContactActivity extends SecondaryActivity implements JBusiCallback {
    private static final String TAG = SendNameContactActivity.class.getSimpleName();
    int mId;
    public static final String USER_ID="USER_ID";


    /**
     * strKey is the int user id stored under USER_ID.
     */
    public static void actionLuanch(Activity act,int strKey){
        act.startActivity(new Intent(act.getBaseContext(),SendNameContactActivity.class).
                putExtra(USER_ID,strKey));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_send_name_fragment);
        mActionBar.setTitle(R.string.add_friend_title);
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items so that the options menu is still displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    private synchronized void initData() {
        // A missing extra yields 0.
        mId= getIntent().getIntExtra(USER_ID,0);
        LogUtil.d(TAG, "initData id = "+mId);
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final String errorDesc) {
        LogUtil.d(TAG, "callback errorDesc " + errorDesc);
        // Result handling moves to the UI thread, where finish and the toast run. errorDesc must
        // be a numeric string resource id, or parseInt throws NumberFormatException.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(errorDesc)) {
                    finish();
                } else {
                    Toast.makeText(SendNameContactActivity.this, getString(Integer.parseInt(errorDesc)),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
