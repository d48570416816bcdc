/*
 * Hides the action bar and uses a TitleModule whose left icon closes the page. The search button
 * passes a trimmed, non-empty key to SearchContactActivity. The QR entry opens MyQRCodeActivity
 * with a code built from a fixed prefix and the user's own id.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * Start page for adding a contact: search users by phone number or name, or show one's own QR
 * code for others to scan.
 */
public class AddContactFrontPageActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * Starts the page from any activity; it needs no extras.
     */
    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), AddContactFrontPageActivity.class));
    }

    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_front);
        mActionBar.hide();
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.add_friend_title));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.layout_my_qrcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            // Trimming means a key of only spaces counts as empty and shows the hint tip instead
            // of starting a search.
            String key = etSearch.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                showTip(getString(R.string.contact_search_hint));
                return;
            }
            SearchContactActivity.actionLuanch(this, key);
        } else if (v.getId() == R.id.layout_my_qrcode) {
            // The code text is str_qrcode_add followed directly by the self id, with no separator.
            MyQRCodeActivity.actionLuanch(this, getString(R.string.str_qrcode_add)
                    + ServiceManager.getInstance().getIAuthService().getSelfId());
        }
    }
}
