/*
 * Lets the signed-in user change their password. Pressing the title's right label reads three text
 * fields and checks them locally against length, against the password stored in ConfigTable and
 * against each other. Only input that passes all checks is sent to the friend service's
 * modifyPassword, with this activity as the callback. The reply reaches callback, which hands it
 * to the UI thread to drop the progress dialog and then either clear the fields on error or finish
 * on success. In onCreate the activity also registers as notifier 15 with the friend service, but
 * notify does nothing.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

public class EdiePsdActivity extends SecondaryActivity
        implements View.OnClickListener,JBusiCallback,JBusiNotifier {


    private static final String TAG = EdiePsdActivity.class.getSimpleName();

    /**
     * Starts the screen from any activity with an explicit intent that carries no extras.
     */
    public static void actionLuanch(Activity aActivity){
        aActivity.startActivity(new Intent(aActivity.getBaseContext(), EdiePsdActivity.class));
    }
    private TitleSecondModule titleModule;
    private EditText oldPsdText;
    private EditText newPsdText;
    private EditText ensureText;

    private String oldPsd;
    private String newPsd;
    private String ensurePsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_psd);
        // The title is drawn by TitleSecondModule inside title_container, so the action bar is
        // hidden, and the right label reads as the "complete" action.
        mActionBar.hide();
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.str_password_edit));
        titleModule.setRightLabel(getString(R.string.app_comple));
        // Views must be bound before EditPwd can read them; initData then registers this activity
        // for friend-service notifications.
        initCompenent();
        initData();

    }

    private synchronized  void initData(){
        ServiceManager.getInstance().getIFriendService().registNotifier
                (15,this);
    }

    private void initCompenent() {
        oldPsdText = (EditText) findViewById(R.id.login_psd_old);
        newPsdText = (EditText) findViewById(R.id.login_psd_new);
        ensureText = (EditText) findViewById(R.id.login_psd_sure);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: all three inputs need at least 6
     * characters, the old one must equal ConfigTable's stored password, and the new one must equal
     * the confirmation. For example, old "abc123", new "xyz789" and confirm "xyz78" fail at the
     * first step because the confirmation has 5 characters, so the length toast shows.
     */
    private void EditPwd(){
        oldPsd = oldPsdText.getText().toString();
        newPsd = newPsdText.getText().toString();
        ensurePsd = ensureText.getText().toString();
        if(oldPsd.length() >= 6 && newPsd.length() >= 6 && ensurePsd.length() >= 6 ) {
            if(oldPsd.equals(ConfigTable.getInstance().getConfig().getPassword())){
                if(!ensurePsd.equals(newPsd)) {
                    Toast.makeText(getBaseContext(), R.string.pass_len_unpro ,Toast.LENGTH_LONG).show();
                } else {
                    // The progress dialog stays up until callback receives funcId 15 and dismisses
                    // it.
                    showProgress(getString(R.string.modify_password_ing));
                    // The new password comes first and the old one second; the answer comes back
                    // through callback.
                    ServiceManager.getInstance().getIFriendService().modifyPassword(newPsd,oldPsd,this);
                }
            } else {
                Toast.makeText(getBaseContext(),  R.string.old_psd_wrong , Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getBaseContext() , R.string.edit_psdlen_len , Toast.LENGTH_SHORT).show();
        }

    }

    public void onTitleRightClick(View v){
        EditPwd();

    }
    @Override
    public void callback(final Object object, int serviceId, int funcId, final String errorDesc) {
        // Only service 99 is handled; other services and other function ids are ignored.
        if (serviceId == 99) {
            switch (funcId) {
                // result of modifyPassword
                case 15:
                    // Dialog and toast work is posted with runOnUiThread so it runs on the main
                    // thread whatever thread delivers the result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showDiaLog(object,errorDesc);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Any non-empty errorDesc counts as failure: a tip is shown and all three fields are cleared
     * so the user types them again. A null or empty errorDesc means success, which shows a toast
     * and closes the screen.
     */
    private void showDiaLog(Object object, String errorMsg){

        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(getBaseContext(), R.string.edit_psdlen_tip, Toast.LENGTH_SHORT).show();
            oldPsdText.setText("");
            newPsdText.setText("");
            ensureText.setText("");
        }else {
            Toast.makeText(getBaseContext(), R.string.edit_psd_complete, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
