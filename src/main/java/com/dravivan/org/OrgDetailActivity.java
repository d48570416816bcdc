/*
 * Opens the organization detail screen. Unless ProductConfig.isKCB() is true, it asks the organize
 * service for the organization named by the ORG_ID extra, with a null callback. The two-argument
 * launcher adds FLAG_ACTIVITY_NEW_TASK so it can start from any Context. The four-argument
 * launcher starts for a result and also passes the NotifyEntry under ORG_NOTIFY, with IS_AGREE set
 * to true.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;

public class OrgDetailActivity extends SecondaryActivity {
    public static final String ORG_ID = "ORG_ID"; 
    public static final String ORG_NOTIFY = "ORG_NOTIFY";
    public static final String IS_AGREE = "IS_AGREE";

    public static void actionLuanch(Context context, String orgId) {
        context.startActivity(new Intent(context, OrgDetailActivity.class).putExtra(ORG_ID, orgId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void actionLuanch(Activity context, String orgId, NotifyEntry milepostEntity, int reqCode) {
        // The caller gets the outcome in its onActivityResult under reqCode.
        context.startActivityForResult(new Intent(context, OrgDetailActivity.class).putExtra(ORG_ID, orgId)
                .putExtra(ORG_NOTIFY, milepostEntity).putExtra(IS_AGREE, true), reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_detail_layout);
        mActionBar.hide();
        // A missing ORG_ID extra reaches reqOrgService as null.
        if (!ProductConfig.isKCB()) {
            ServiceManager.getInstance().getIOrganizeService()
                    .reqOrgService(getIntent().getStringExtra(ORG_ID), null);
        }
    }



}
