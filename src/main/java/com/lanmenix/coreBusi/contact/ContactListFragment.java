/*
 * Shows the friend contact list inside a PinYingBaseFragment, feeding it a ContactListAdapter and
 * a shared friends list loaded from UserTable. onCreateView first registers for friend-service and
 * push-info notifications, then finds the pinyin fragment, then wires the adapter, pull-to-refresh
 * and click handling. That order matters because the later steps use mPinyingFragment.
 * Notifications and service callbacks may arrive off the main thread, so each reload is posted to
 * the UI thread. onResume and doRefresh also reload, and onDestroyView removes the four
 * registrations that addListener made.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.PushInfoService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends BaseFragment implements View.OnClickListener, JBusiCallback, JBusiNotifier {

    /**
     * Looked up in the activity's fragment manager first, and in the child fragment manager only
     * when that finds nothing; it must be non-null before initPinyinFragment runs.
     */
    PinYingBaseFragment mPinyingFragment;

    private ContactListAdapter mListAdapter;

    /**
     * A single list instance that each reload clears, refills in place and hands to setData again.
     */
    private List<UserEntity> friends = new ArrayList<UserEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_common_contact_list, container, false);

        addListener();

        mPinyingFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_pinyin);
        if (mPinyingFragment == null) {
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_pinyin);
        }

        initPinyinFragment();

        setFriendFragment();

        return rootView;
    }

    private void initPinyinFragment() {
        friends.clear();
        UserTable.getInstance().queryUsers(friends);
        // Style 101 keeps the selection checkbox hidden on user rows.
        mListAdapter = new ContactListAdapter(getActivity(), 101);
        mPinyingFragment.setPinyingAdapter(mListAdapter);
        mPinyingFragment.enableRefresh(new String[]{getString(R.string.relese_refresh_friend), getString(R.string.refresh_friend_ing), getString(R.string.pull_2_refresh_friend)},
                new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Each pull starts a new task; the task does not reload the adapter data
                        // itself and only ends the refresh indicator when it finishes.
                        new RefreshTask().execute();
                    }

                });
        mPinyingFragment.setData(friends);
        mPinyingFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Positions match ContactListAdapter's rows: 0 and 1 are its header rows, and from
                // 2 on getItem subtracts two to find the user.
                if (index == 0) {
                    if (ProductConfig.isKCB()) {
                        GroupListActivity.actionLuanch(getActivity());
                    } else {
                        getActivity().startActivity(new Intent(getActivity().getBaseContext(), DepartmentActivity.class));
                    }
                } else if (1 == index) {
                    // Row 1 opens the add-contact page unless ProductConfig.isKCB() is true, in
                    // which case it opens the invite list with an empty argument.
                    if (!ProductConfig.isKCB()) {
                        AddContactFrontPageActivity.actionLuanch(getActivity());
                    } else {
                        FriendInviteActivity.actionLuanch(getActivity(), "");
                    }
                } else {
                    UserEntity u = (UserEntity) mListAdapter.getItem(index);
                    ContactInfoActivity.actionLuanch(getActivity(), u);
                }
            }
        });

        // Reloads the list straight after the setData call above, through the same path that
        // invite notifications use.
        updateInviteCount();
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        // Returning false leaves every menu selection unhandled, so other handlers can still
        // process it.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListData();
    }

    @Override
    protected void doRefresh(Intent intent) {
        updateListData();
    }

    /**
     * Each registration here has a matching unRegistNotifier call in onDestroyView, so they must
     * be added or removed in pairs.
     */
    private synchronized void addListener() {
        ServiceManager.getInstance().getIFriendService().registNotifier(1, this);
        ServiceManager.getInstance().getIFriendService().registNotifier(3, this);
        ServiceManager.getInstance().getIFriendService().registNotifier(2, this);
        PushInfoService.getInstance().registNotifier(2, this);
    }

    @Override
    public void onDestroyView() {
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(1, this);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(3, this);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(2, this);
        PushInfoService.getInstance().unRegistNotifier(2, this);
        super.onDestroyView();
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final String errorDesc) {
        // Skips the work when the fragment is detached, because both the UI-thread post and the
        // toast need an activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty errorDesc counts as success and reloads the list; any text
                    // shows the delete-failure toast instead.
                    if (TextUtils.isEmpty(errorDesc)) {
                        updateListData();
                    } else {
                        Toast.makeText(getActivity(), R.string.delete_friend_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_friends) {
            setFriendFragment();
        }
    }

    /**
     * Only reloads the list; it is called once from onCreateView and again from the friends
     * button.
     */
    private void setFriendFragment() {
        updateListData();

    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        // Drops the notification once the fragment is no longer valid, before getActivity is used
        // below.
        if (isInvalid())
            return;

        // 99: friend service, 100: push info service
        if (serviceId == 99) {
            // For service 99, notify id 2 goes through updateInviteCount and every other id
            // through updateListData; both end in the same full reload.
            if (notifyId == 2) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateInviteCount();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateListData();
                    }
                });

            }
        } else if (serviceId == 100) {
            if (notifyId == 2) {
                // The payload here is a head id string, which is mapped to a photo file name; that
                // file's cache entry is deleted before the rows are redrawn.
                String headId = (String) object;
                String fileName = FileUtil.getPhotoName(headId);
                ImageCache.getInstance().deleteCache(fileName);
                // Checked again because the cache deletion runs between the first validity check
                // and the post.
                if (!isInvalid()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }


    /**
     * Only reloads the whole list; the row 1 badge is recomputed from FriendInviteTable when the
     * adapter rebinds that row.
     */
    private void updateInviteCount() {
        updateListData();
    }

    private void updateListData() {
        // Reloads from the local UserTable only; pull-to-refresh is the path that asks the friend
        // service.
        friends.clear();
        UserTable.getInstance().queryUsers(friends);
        mPinyingFragment.setTipText(R.string.no_friend);
        if (mPinyingFragment != null)
            mPinyingFragment.setData(friends);
    }

    class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread. The one-second sleep keeps the refresh indicator
            // visible at least that long before onPostExecute ends it on the main thread, and an
            // interrupt only shortens the wait.
            ServiceManager.getInstance().getIFriendService().queryFriends("");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPinyingFragment.endRefresh();
            super.onPostExecute(result);
        }
    }

}
