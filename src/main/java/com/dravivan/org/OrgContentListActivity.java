/*
 * Hosts the content list of one organization in a single fragment. Both launchers pass the org id
 * and a needReq flag. When name or type are not given, initFragment looks them up through the
 * organize service by org id. The fragment is built and swapped into content_container on creation
 * and again on each new intent, after setIntent makes getIntent return the new extras.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.LogUtil;

/**
 * 组织号内容列表
 */
public class OrgContentListActivity extends SecondaryActivity {
    private static final String TAG = OrgContentListActivity.class.getSimpleName();
    /**
     * Intent extra keys. ORG_TYPE and ORG_NAME are optional and are looked up by org id when
     * absent.
     */
    public static final String ORG_ID = "ORG_ID";
    public static final String ORG_TYPE = "ORG_TYPE";
    public static final String ORG_NAME = "ORG_NAME";
    public static final String NEED_REQ = "NEED_REQ";

    /**
     * Short launcher that omits type and name, so initFragment queries both.
     */
    public static void actionLuanch(Activity activity, String id, boolean needReq) {
        activity.startActivity(new Intent(activity.getBaseContext(), OrgContentListActivity.class).putExtra(OrgContentListActivity.ORG_ID, id)
                .putExtra(OrgContentListActivity.NEED_REQ, needReq));
    }

    public static void actionLuanch(Activity activity, String id,int orgType,String orgName,boolean needReq) {
        activity.startActivity(new Intent(activity.getBaseContext(), OrgContentListActivity.class).putExtra(OrgContentListActivity.ORG_ID, id)
                        .putExtra(OrgContentListActivity.ORG_TYPE,orgType)
                        .putExtra(OrgContentListActivity.ORG_NAME,orgName)
                        .putExtra(OrgContentListActivity.NEED_REQ, needReq)
        );
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contentlist_layout);
        // The action bar is hidden for this screen.
        mActionBar.hide();
        initFragment();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initFragment, which reads every parameter through getIntent.
        setIntent(intent);
        initFragment();
    }

    private void initFragment() {
        // needReq defaults to false when the extra is missing.
        boolean needReq = getIntent().getBooleanExtra(NEED_REQ,false);
        final String orgId = getIntent().getStringExtra(ORG_ID);
        String orgName;
        if(getIntent().hasExtra(ORG_NAME)){
            orgName = getIntent().getStringExtra(ORG_NAME);
        }else{
            orgName = ServiceManager.getInstance().getIOrganizeService().queryOrgainzeName(orgId);
        }
        int orgType ;
        if(getIntent().hasExtra(ORG_TYPE)){
            orgType = getIntent().getIntExtra(ORG_TYPE,0);
        }else{
            orgType = ServiceManager.getInstance().getIOrganizeService().queryOrgainzeType(orgId);
        }
        LogUtil.printInfo(TAG,"orgContentList orgId:"+orgId+"  type:"+orgType +" needReq:"+needReq);
        OrgContentListBaseFragment orgContentListFragment;
        // The official list fragment is used for every org type; orgType is only passed along to
        // it as a parameter.
        orgContentListFragment = new OrgContentListOfficialFragment();
        if(orgContentListFragment == null){
            showTip("orgtype "+orgType+" is not supported");
        }else{
            orgContentListFragment.setOrgParams(orgId,orgType,orgName,needReq);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace swaps out any fragment added for an earlier intent, and the tag is the
            // container id as text.
            ft.replace(R.id.content_container, orgContentListFragment, String.valueOf(R.id.content_container))
                    .commit();
        }
    }
}
