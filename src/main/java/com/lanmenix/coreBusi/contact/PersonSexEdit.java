/*
 * Marks the current sex from getSelfInfo and lets a tap change it. Tapping the value already
 * stored just closes the screen. Otherwise the new mark shows at once, a progress dialog appears
 * and modifySex is sent. callback takes only service 99, function 14. On success it writes sexSent
 * to the in-memory self info and ConfigTable and closes. On failure it restores the mark from the
 * unchanged self info and shows a tip. sexSent carries the value from the tap to the callback.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * Lets the signed-in user pick male or female. The choice is sent at once; the screen closes when
 * the server accepts it.
 */
public class PersonSexEdit extends SecondaryActivity implements View.OnClickListener, JBusiCallback {

    /**
     * The female flag value; the male value comes from UserEntity.SEX_MALE.
     */
    private static final int SEX_FEMALE = 2;

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), PersonSexEdit.class));
    }

    private ImageView imgMale;
    private ImageView imgFemale;
    private int sexSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_sex_edit);
        mActionBar.hide();
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.user_sex));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_male).setOnClickListener(this);
        findViewById(R.id.layout_female).setOnClickListener(this);
        imgMale = (ImageView) findViewById(R.id.img_male);
        imgFemale = (ImageView) findViewById(R.id.img_female);
        // The initial mark comes from the stored self info.
        showSex(ServiceManager.getInstance().getIAuthService().getSelfInfo().isMale());
    }

    private void showSex(boolean male) {
        // INVISIBLE keeps the hidden mark's space in the layout.
        imgMale.setVisibility(male ? View.VISIBLE : View.INVISIBLE);
        imgFemale.setVisibility(male ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
        // Only the two layouts register this listener, so any view other than layout_male means
        // female.
        sexSent = v.getId() == R.id.layout_male ? UserEntity.SEX_MALE : SEX_FEMALE;
        // For example, tapping male while the flag is already SEX_MALE closes the screen with no
        // request.
        if (sexSent == me.getSexFlag()) {
            finish();
            return;
        }
        // Shown before the server answers, and undone in callback on failure.
        showSex(sexSent == UserEntity.SEX_MALE);
        showProgress(getString(R.string.load_wait));
        ServiceManager.getInstance().getIFriendService().modifySex(me.getUserId(), sexSent, this);
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final String errorDesc) {
        // Results of any other call reaching this callback are ignored.
        if (serviceId != 99 || funcId != 14) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
                // A null or empty errorDesc means success.
                if (TextUtils.isEmpty(errorDesc)) {
                    me.setSexFlag(sexSent);
                    // Birthday and signature are passed through unchanged, so only the sex
                    // changes.
                    ConfigTable.getInstance().updateExtraInfo(me.getBirthday(), sexSent, me.getSignature());
                    finish();
                } else {
                    // Self info was not updated on failure, so isMale gives the previous choice.
                    showSex(me.isMale());
                    // errorDesc is parsed as a string resource id.
                    showTip(getString(Integer.parseInt(errorDesc)));
                }
            }
        });
    }
}
