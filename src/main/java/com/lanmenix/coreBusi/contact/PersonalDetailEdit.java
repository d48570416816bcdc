/*
 * Fills the edit field with the current user name and puts the cursor at the end. The title's
 * right action trims the input, stores it in nickSent and sends it with modifyNickname. callback
 * takes only service 99, function 18. On success it writes nickSent to the in-memory self info and
 * ConfigTable and closes. On failure it shows a tip and keeps the screen open so the user can
 * retry.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * Editor for the signed-in user's nickname, on the same layout as the signature editor.
 */
public class PersonalDetailEdit extends SecondaryActivity implements JBusiCallback {

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), PersonalDetailEdit.class));
    }

    private EditText detailText;
    /**
     * Holds exactly what was sent, so later edits to the field don't change what is stored.
     */
    private String nickSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail_edit);
        mActionBar.hide();
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.user_nickname));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleModule.setActionRightText(getString(R.string.app_comple));
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNickname();
            }
        });

        detailText = (EditText) findViewById(R.id.info_detail_edit);
        // A nickname has no length counter.
        findViewById(R.id.fontNum).setVisibility(View.GONE);
        String name = ServiceManager.getInstance().getIAuthService().getSelfInfo().getUserName();
        detailText.setHint(R.string.user_nickname_hint);
        // A null name shows an empty field.
        detailText.setText(name == null ? "" : name);
        // The cursor goes to the end of the prefilled name.
        detailText.setSelection(detailText.length());
    }

    private void sendNickname() {
        // Newlines are removed before trimming, so " Ann\n " becomes "Ann"; inner spaces stay.
        String name = detailText.getText().toString().replace("\n", "").trim();
        // Blank input shows the hint text as a tip and sends nothing.
        if (name.length() == 0) {
            showTip(getString(R.string.user_nickname_hint));
            return;
        }
        nickSent = name;
        showProgress(getString(R.string.load_wait));
        ServiceManager.getInstance().getIFriendService().modifyNickname(name, this);
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final String errorDesc) {
        // Results of any other call reaching this callback are ignored.
        if (serviceId != 99 || funcId != 18) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (TextUtils.isEmpty(errorDesc)) {
                    UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
                    me.setUserName(nickSent);
                    // Head flag and phone are passed through unchanged, so only the name changes.
                    ConfigTable.getInstance().updateUserInfo(nickSent, me.getHeadFlag(), me.getCellPhone());
                    finish();
                } else {
                    // errorDesc is parsed as a string resource id; the field keeps its text.
                    showTip(getString(Integer.parseInt(errorDesc)));
                }
            }
        });
    }
}
