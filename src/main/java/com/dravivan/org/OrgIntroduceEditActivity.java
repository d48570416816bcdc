/*
 * Lets the user edit an organization's introduction, capped at MAX_SIGNATURE_LEN characters, and
 * send it to the organize service. actionLuanch packs the organization id and current text into
 * the intent. onCreate builds the title bar, attaches the length watcher and counter, then fills
 * the field from those extras. onTitleRightClick validates the text and sends the update request,
 * and callback reports the service's reply as a toast, closing the screen on success.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;

public class OrgIntroduceEditActivity extends SecondaryActivity
        implements View.OnClickListener, JBusiCallback {

    private static final String ORG_ID = "ord_id";
    private static final String ORG_INTRO = "org_intro";
    /** 简介的最大长度 */
    private static final int MAX_SIGNATURE_LEN = 300;

    private TitleSecondModule titleModule;
    private EditText detailText;
    private TextView fontNumText;

    private String orgId;
    private String orgIntro;


    /**
     * The two extras written here are the ones initData reads back, so the keys must stay in step
     * with it.
     */
    public static void actionLuanch(Activity from, String orgId, String introduce) {
        Intent intent = new Intent(from.getBaseContext(), OrgIntroduceEditActivity.class);
        intent.putExtra(ORG_ID, orgId);
        intent.putExtra(ORG_INTRO, introduce);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_subject_edit);
        mActionBar.hide();
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.str_org_introduce));

        titleModule.setRightLabel(getString(R.string.app_comple));
        // Components must be found before initData runs, because initData writes into detailText
        // and fontNumText.
        initCompenent();
        initData();

    }


    private void initCompenent() {
        this.detailText = (EditText) findViewById(R.id.info_detail_edit);
        this.fontNumText = (TextView) findViewById(R.id.fontNum);

        detailText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;  //变化后的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 最大还可输入的数量
                int number = MAX_SIGNATURE_LEN - s.length();
                fontNumText.setText(number + "/" + MAX_SIGNATURE_LEN);
                selectionStart = detailText.getSelectionStart();
                selectionEnd = detailText.getSelectionEnd();
                // Over the cap, the characters past it are removed before the cursor in one pass.
                // setText runs this watcher again, which redraws the counter, and setSelection puts
                // the cursor back where the removed text began.
                if (temp.length() > MAX_SIGNATURE_LEN) {
                    // For example, pasting that brings the text to 305 characters with the cursor
                    // at 305 gives excess 5, so characters 300 to 305 are deleted and the cursor
                    // returns to 300.
                    int excess = temp.length() - MAX_SIGNATURE_LEN;
                    s.delete(selectionStart - excess, selectionEnd);
                    int tempSelection = selectionStart - excess;
                    detailText.setText(s);
                    detailText.setSelection(tempSelection);
                }
            }
        });
    }

    private synchronized void initData() {
        Intent intent = getIntent();
        this.orgId = intent.getStringExtra(ORG_ID);
        this.orgIntro = intent.getStringExtra(ORG_INTRO);
        int siglen = 0;
        // An empty or missing introduction shows the hint and a counter of 300/300. Otherwise the
        // text is loaded with the cursor at its end, so 120 characters give 180/300.
        if (TextUtils.isEmpty(orgIntro)) {
            detailText.setHint(getResources().getString(R.string.create_org_content));
        } else {
            siglen = orgIntro.length();
            detailText.setText(orgIntro);
            detailText.setSelection(detailText.length());
        }

        // The watcher is already attached, so loading text also refreshes the counter. This
        // explicit update covers the hint case, where no text change fires.
        fontNumText.setText((MAX_SIGNATURE_LEN - siglen) + "/" + MAX_SIGNATURE_LEN);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void callback(final Object object, int serviceId, int funcId, final String errorDesc) {
        // Only one service and function pair is acted on, and every other reply is ignored. The
        // result is moved to the UI thread before a toast is shown or the screen is finished.
        if (serviceId == 32) {
            switch (funcId) {
                case 31:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(object, errorDesc);
                        }
                    });
                    break;
            }

        }
    }

    private void showToast(Object object, String errorMsg) {
        // A non-empty error description means the update failed and the screen stays open for
        // another try. An empty or null one counts as success and closes the activity.
        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(getBaseContext(), R.string.str_edit_org_intro_failed, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getBaseContext(), R.string.str_edit_org_intro_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    public void onTitleRightClick(View v) {
        EditBasicInfo();
    }

    private void EditBasicInfo() {
        orgIntro = detailText.getText().toString();
        // Only text of 1 to 300 characters is submitted, with this activity as the callback, so
        // the reply arrives in callback. Empty text gets a toast instead.
        if (orgIntro.length() > 0 && orgIntro.length() <= MAX_SIGNATURE_LEN){
            ServiceManager.getInstance().getIOrganizeService().reqUpdteOrgSubject(orgId, orgIntro, this);
        }else
            Toast.makeText(getBaseContext(), R.string.create_org_content, Toast.LENGTH_SHORT).show();
    }


}
