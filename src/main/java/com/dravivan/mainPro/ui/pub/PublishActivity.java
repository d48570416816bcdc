/*
 * Hosts one publish form, chosen from the PUB_TYPE int extra, and sends through it. onCreate maps
 * the type to a PublishBaseFragment and a title string through createFragment. It then adds the
 * form to publish_container unless the fragment manager restored one, and builds the title bar
 * with that title and a send label. The title bar's right button calls send on the held form. An
 * unknown type is logged, and the activity finishes before the title bar is built.
 */
package com.dravivan.mainPro.ui.pub;

import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.module.baseUI.PublishBaseFragment.PubType;
import com.dravivan.circle.ShareCommentFragment;
import com.dravivan.circle.ShareForwardFragment;
import com.dravivan.circle.SharePublishFragment;
import com.dravivan.component.TitleModule;
import com.dravivan.mainPro.R;
import com.dravivan.org.PubOrgContentFragment;
import com.dravivan.school.schoolcalendar.act.PubActFragment;
import com.dravivan.school.schoolcalendar.act.PubImgFragment;
import com.dravivan.school.schoolcalendar.foot.FootPublishFragment;
import com.dravivan.school.schoolcalendar.milepost.PubMilepostFragment;
import com.dravivan.school.schoolcalendar.notice.NoticePubFragment;
import com.dravivan.school.schoolcalendar.work.PublishWorkFragment;
import com.dravivan.school.schoolcalendar.work.WorkCommandFragment;
import com.lanmenix.util.LogUtil;

/**
 * Publish screen of every module, started by class name. The "PUB_TYPE" extra (see PubType)
 * picks the form; the forms read their other extras from this activity's intent. The right
 * title button sends, and a form closes the screen itself once its request succeeds.
 */
public class PublishActivity extends SecondaryActivity implements View.OnClickListener {

    private static final String TAG = PublishActivity.class.getSimpleName();

    /**
     * Intent key for a PubType constant; it is read with a default of 0 when the caller leaves it
     * out.
     */
    public static final String PUB_TYPE = "PUB_TYPE";

    /**
     * The form on screen: the restored fragment after re-creation, otherwise the one built in
     * onCreate. onClick calls send on it.
     */
    private PublishBaseFragment mFragment;

    /**
     * Title string resource, written only as a side result of createFragment; it stays 0 when the
     * type is unknown.
     */
    private int mTitleRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        mActionBar.hide();
        int type = getIntent().getIntExtra(PUB_TYPE, 0);
        // createFragment runs even when a form will be restored, because it is also what sets
        // mTitleRes for the title below.
        PublishBaseFragment fragment = createFragment(type);
        if (fragment == null) {
            LogUtil.printError(TAG, "unknown PUB_TYPE:" + type);
            // The return skips the title setup, where getString would otherwise get the unset
            // mTitleRes.
            finish();
            return;
        }
        // After a re-creation the fragment manager has restored the form already.
        mFragment = (PublishBaseFragment) getSupportFragmentManager().findFragmentById(R.id.publish_container);
        if (mFragment == null) {
            mFragment = fragment;
            // commit runs later, but mFragment already points at the new form, so onClick does not
            // depend on when the transaction runs.
            getSupportFragmentManager().beginTransaction().add(R.id.publish_container, mFragment).commit();
        }

        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container), true);
        titleModule.setActionTitle(getString(mTitleRes));
        titleModule.setActionRightText(getString(R.string.act_pub));
        // Only the right button gets this listener, so onClick needs no check of which view was
        // clicked.
        titleModule.setRightEvent(this);
    }

    /**
     * The form for a type, and its title in mTitleRes; null for an unknown type.
     */
    private PublishBaseFragment createFragment(int type) {
        switch (type) {
            case PubType.TYPE_HWORK:
                mTitleRes = R.string.str_school_homework;
                return new PublishWorkFragment();
            case PubType.TYPE_HWORK_COMMENT:
                mTitleRes = R.string.pub_title_work_comment;
                return new WorkCommandFragment();
            // Both notice types share one form and one title.
            case PubType.TYPE_NOTICE_SCHOOL:
            case PubType.TYPE_NOTICE_CLASS:
                mTitleRes = R.string.str_school_notice;
                return new NoticePubFragment();
            case PubType.TYPE_FOOT:
                mTitleRes = R.string.pub_title_foot;
                return new FootPublishFragment();
            case PubType.TYPE_ACTIVE:
                mTitleRes = R.string.str_school_active;
                return new PubActFragment();
            case PubType.TYPE_IMG:
                mTitleRes = R.string.pub_img;
                return new PubImgFragment();
            case PubType.TYPE_MILEPOST:
                mTitleRes = R.string.pub_milepost_title;
                return new PubMilepostFragment();
            case PubType.TYPE_SHARE:
                mTitleRes = R.string.pub_title_share;
                return new SharePublishFragment();
            case PubType.TYPE_SHARE_COMMENT:
                mTitleRes = R.string.str_comment;
                return new ShareCommentFragment();
            // TYPE_ORG maps to the share forward form with the circle forward title.
            case PubType.TYPE_ORG:
                mTitleRes = R.string.str_circle_forward;
                return new ShareForwardFragment();
            case PubType.TYPE_ORG_CONTENT_PUB:
                mTitleRes = R.string.pub_title_org_content;
                return new PubOrgContentFragment();
            default:
                return null;
        }
    }

    @Override
    public void onClick(View v) {
        mFragment.send();
    }
}
