/*
 * Shows organisation members or lets the user pick friends, in one activity whose mode comes from
 * the int extra KEY_CREATE_ADD. actionLaunch starts it for a result from a fragment. onCreate puts
 * OrgMemberShowTitleFragment in frame_org_member for TYPE_SHOW, or when the extra is missing, and
 * InviteFragment otherwise. InviteFragment builds its candidates from the friends its base class
 * loads. Its done action either returns the chosen ids at once (create) or sends an invite request
 * and finishes on the service's reply (invite).
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Organisation members. Type 1 picks friends for a new organisation and returns their ids under
 * KEY_CREATE_ADD; type 2 invites friends who are not yet members; type 3 lists the members.
 */
public class InviteOrgMemberUI extends SecondaryActivity {

    /**
     * Request code for actionLaunch; the result comes back to the fragment passed in.
     */
    public static final int REQ_CODE = 1000;
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_INVITE = 2;
    public static final int TYPE_SHOW = 3;

    /**
     * users: the ids already chosen (type 1) or the current members (type 2); may be null.
     */
    public static void actionLaunch(Fragment from, String orgId, ArrayList<Integer> users, int type, int creater) {
        // KEY_CREATE_ADD carries the mode here, and the create mode's result reuses the same key
        // for the chosen id list.
        Intent intent = new Intent(from.getActivity(), InviteOrgMemberUI.class)
                .putExtra(OrgMembersBaseFragment.EXTRA_ORG_ID, orgId)
                .putExtra(OrgMembersBaseFragment.EXTRA_ORG_CREATER, creater)
                .putExtra(OrgMembersBaseFragment.KEY_CREATE_ADD, type)
                .putIntegerArrayListExtra(OrgMembersBaseFragment.KEY_CREATE_SELETED_USERS, users);
        from.startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_org_member);
        mActionBar.hide();
        // On re-creation the fragment manager restores the fragment, so a new one is added only on
        // first start.
        if (savedInstanceState == null) {
            int type = getIntent().getIntExtra(OrgMembersBaseFragment.KEY_CREATE_ADD, TYPE_SHOW);
            Fragment f = type == TYPE_SHOW ? new OrgMemberShowTitleFragment() : new InviteFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_org_member, f).commit();
        }
    }

    /**
     * Friend picker for types 1 and 2.
     */
    public static class InviteFragment extends OrgMembersBaseFragment {

        /**
         * Rows on screen, built in doLoad. doDone reads their selected flags, so it shares these
         * objects with the list shown by notifyShow.
         */
        private List<UserEntity> mCandidates = new ArrayList<UserEntity>();

        @Override
        protected void doLoad() {
            loadFirend();
            List<Integer> given = getActivity().getIntent()
                    .getIntegerArrayListExtra(KEY_CREATE_SELETED_USERS);
            int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
            // Cleared first so a second doLoad does not append duplicates.
            mCandidates.clear();
            for (UserEntity user : mFriends) {
                // Example: friends 4, 6 and 8 with given [6]. Invite shows 4 and 8, none selected;
                // create shows all three with 6 selected. The current user is skipped in both
                // modes.
                boolean listed = given != null && given.contains(user.getUserId());
                if (user.getUserId() == selfId || (type == TYPE_INVITE && listed)) {
                    continue;
                }
                // Set on every kept row each load, so earlier selections are reset to match the
                // given list.
                user.setSelected(type == TYPE_CREATE && listed);
                mCandidates.add(user);
            }
            notifyShow(mCandidates);
            // With no candidates the tip stays visible and shows the no-friend text.
            if (mCandidates.isEmpty()) {
                tvTip.setText(R.string.org_invite_no_friend);
            } else {
                tvTip.setVisibility(View.GONE);
            }
        }

        /**
         * The creator is already left out of the list by notifyShow.
         */
        @Override
        protected void setCreater(int creater) {
        }

        @Override
        public void doDone() {
            // Ids are collected in candidate order. In create mode an empty list is still
            // returned.
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (UserEntity user : mCandidates) {
                if (user.isSelected()) {
                    ids.add(user.getUserId());
                }
            }
            if (type == TYPE_CREATE) {
                getActivity().setResult(Activity.RESULT_OK, new Intent().putIntegerArrayListExtra(KEY_CREATE_ADD, ids));
                getActivity().finish();
            } else if (ids.isEmpty()) {
                showTip(getString(R.string.org_invite_choose_tip));
            } else {
                // A missing local org record sends empty name and logo strings instead of stopping
                // the invite.
                OrganizeEntry org = ServiceManager.getInstance().getIOrganizeService().queryOrgainze(orgId);
                String orgName = org == null ? "" : org.getName();
                String logo = org == null ? "" : org.getLogoId();
                showProgress(getString(R.string.org_invite_wait));
                // This fragment is passed as the callback, so the reply arrives in callback below.
                ServiceManager.getInstance().getIOrganizeService().reqInviteOrganize(orgId, orgName,
                        ServiceManager.getInstance().getIOrganizeService().getSelfNick(), 3, logo, ids, this);
            }
        }

        @Override
        public void callback(Object object, int serviceId, int funcId, final String errorDesc) {
            // Only the reply with service 32 and function 10 is handled, and none once isInvalid
            // reports true.
            if (serviceId != 32 || funcId != 10 || isInvalid()) {
                return;
            }
            // The progress dialog, alert and toast are all handled on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // An empty errorDesc means success: RESULT_OK is set without data, unlike the
                    // create result.
                    if (TextUtils.isEmpty(errorDesc)) {
                        Toast.makeText(getActivity(), R.string.org_invite_ok, Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        // Otherwise errorDesc holds a string resource id. The progress is
                        // dismissed and the screen stays open so the user can send again.
                        showAlertConfirmTip(getString(Integer.parseInt(errorDesc)), null);
                    }
                }
            });
        }

        @Override
        public void onDestroy() {
            // Passes this fragment, the callback given to reqInviteOrganize, to cleanCallBack
            // before teardown.
            ServiceManager.getInstance().getIOrganizeService().cleanCallBack(this);
            super.onDestroy();
        }
    }
}
