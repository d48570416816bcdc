/*
 * Two-tab contact screen that switches between a DepartmentFragment and a pinyin-indexed friend
 * list using a pair of buttons. The department flag records which tab is showing; reloads and
 * notifications are ignored while it is true, and the two set methods keep the button styles and
 * fragment visibility in step with it. The friend list is set up as in ContactListFragment. A
 * context-menu delete sends the row's stored user id to the friend service, and the result comes
 * back through callback. Notifier registrations made in onCreateView are removed in onDestroyView.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.PushInfoService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.dravivan.component.TitleFragment;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表，视图类
 */
@Deprecated
public class ContactsListFragment extends TitleFragment implements View.OnClickListener, JBusiCallback, JBusiNotifier
{
    private Button				btnDepartment;
    private Button				btnFriends;

    PinYingBaseFragment mPinyingFragment;

    private ContactListAdapter	mListAdapter;

    private List<UserEntity>	friends = new ArrayList<UserEntity>();

    /**
     * Menu item id matched in onContextItemSelected; the delete item of the context menu must use
     * this id to be handled.
     */
    private static final int CONTEXTMENU_DELETEITEM = 1000;

    /**
     * True while the department tab shows; updateListData and notify both return early in that
     * state.
     */
    private boolean department = true;

    private DepartmentFragment departmentFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.contact_list_main, container, false);

        btnDepartment = (Button) rootView.findViewById(R.id.btn_department);
        btnDepartment.setOnClickListener(this);

        btnFriends = (Button) rootView.findViewById(R.id.btn_friends);
        btnFriends.setOnClickListener(this);

        addListener();

        // Uses the same lookup order as the pinyin fragment below: the activity's fragment manager
        // first, then the child manager.
        departmentFragment = (DepartmentFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_department);
        if(departmentFragment == null)
        {
            departmentFragment = (DepartmentFragment) getChildFragmentManager().findFragmentById(R.id.fragment_department);
        }

        mPinyingFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_pinyin);

        if (mPinyingFragment == null)
        {
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_pinyin);
        }

        initPinyinFragment();

        // Forced to true so that the guard in setFriendFragment passes, which means the view
        // always opens on the friend tab, even if an earlier view of this fragment left the flag
        // false.
        department = true;
        setFriendFragment();

        return rootView;
    }

    private void initPinyinFragment()
    {
        friends.clear();
        UserTable.getInstance().queryUsers(friends);
        mListAdapter = new ContactListAdapter(getActivity(), 101);
        mPinyingFragment.setPinyingAdapter(mListAdapter);
        mPinyingFragment.enableRefresh(new String[]{getString(R.string.relese_refresh_friend), getString(R.string.refresh_friend_ing), getString(R.string.pull_2_refresh_friend)},
                new PullToRefreshBase.OnRefreshListener<ListView>()
                {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView)
                    {
                        new RefreshTask().execute();
                    }

                });
        mPinyingFragment.setData(friends);
        mPinyingFragment.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
            {

                // Rows 0 and 1 are the adapter's two header rows: groups (departments in the person
                // product), then friend invites.
                if(index == 0)
                {
                    if (ProductConfig.isKCB())
                    {
                        GroupListActivity.actionLuanch(getActivity());
                    }
                    else
                    {
                        getActivity().startActivity(new Intent(getActivity().getBaseContext(), DepartmentActivity.class));
                    }
                }
                else if(1 == index)
                {
                    // Unlike ContactListFragment, row 1 here opens friend invites whatever
                    // ProductConfig.isKCB() returns.
                    FriendInviteActivity.actionLuanch(getActivity(), "");
                }
                else
                {
                    // From index 2 up, the adapter's minus-two offset maps the row to its user.
                    UserEntity u = (UserEntity) mListAdapter.getItem(index);
                    ContactInfoActivity.actionLuanch(getActivity(), u);
                }
            }
        });

        // Does nothing while department is true; in that case the list holds only what setData
        // above loaded until setFriendFragment reloads it.
        updateInviteCount();
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem)
    {
        boolean handled = false;
        switch (aItem.getItemId())
        {
            case CONTEXTMENU_DELETEITEM:

                // The cast needs the menu to come from an ExpandableListView row. The tag under
                // delet_friend_id_tag is the user id that ContactListAdapter stored in getView,
                // and it must be an Integer for the cast to succeed.
                ExpandableListView.ExpandableListContextMenuInfo itemInfo = (ExpandableListView.ExpandableListContextMenuInfo) aItem.getMenuInfo();
                // Passes this fragment as the callback, so success reloads the list and failure
                // shows the delete-error toast.
                ServiceManager.getInstance().getIFriendService().delFriend((Integer) itemInfo.targetView.getTag(R.id.delet_friend_id_tag), this);

                handled = true;
                break;
        }

        // Any other menu id returns false and is left to other handlers.
        return handled;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Has no effect while the department tab shows, because updateListData returns early.
        updateListData();
    }

    @Override
    protected void doRefresh(Intent intent)
    {
        updateListData();
    }

    /**
     * Each registration here is paired with an unRegistNotifier call in onDestroyView.
     */
    private synchronized void addListener()
    {
        ServiceManager.getInstance().getIFriendService().registNotifier(1, this);
        ServiceManager.getInstance().getIFriendService().registNotifier(3, this);
        ServiceManager.getInstance().getIFriendService().registNotifier(2, this);
        PushInfoService.getInstance().registNotifier(2, this);
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final String errorDesc)
    {
        if(getActivity()!=null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A null or empty errorDesc means success; even then the reload does nothing
                    // while the department tab shows.
                    if (TextUtils.isEmpty(errorDesc))
                    {
                        updateListData();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.delete_friend_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }


    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_department)
        {
            setDepartmentFragment();
        }
        else if (v.getId() == R.id.btn_friends)
        {
            setFriendFragment();
        }

    }

    /**
     * Acts only when switching away from the department tab. It styles the friends button as
     * pressed, swaps the visible fragment and reloads the list, because reloads were skipped while
     * the list was hidden.
     */
    private void setFriendFragment()
    {
        if (department)
        {
            department = false;
            btnFriends.setBackgroundResource(R.drawable.left_button_pressed);
            btnFriends.setTextColor(getResources().getColor(R.color.contact_switch_text_color));
            btnDepartment.setBackgroundResource(R.drawable.right_button_default);
            btnDepartment.setTextColor(getResources().getColor(R.color.white));
            // One transaction from the department fragment's manager hides and shows both
            // fragments, so both must belong to the same fragment manager.
            departmentFragment.getFragmentManager().beginTransaction().hide(departmentFragment).show(mPinyingFragment).commit();

            updateListData();
        }
    }

    private void setDepartmentFragment()
    {
        // Switching to departments needs no reload, because updateListData is ignored on this tab.
        if (!department)
        {
            department = true;
            btnDepartment.setBackgroundResource(R.drawable.right_button_pressed);
            btnDepartment.setTextColor(getResources().getColor(R.color.contact_switch_text_color));
            btnFriends.setBackgroundResource(R.drawable.left_button_default);
            btnFriends.setTextColor(getResources().getColor(R.color.white));
            departmentFragment.getFragmentManager().beginTransaction().hide(mPinyingFragment).show(departmentFragment).commit();
        }
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId)
    {
        if (isInvalid())
            return;

        // Every notification is dropped while the department tab shows, including the photo cache
        // deletions below.
        if (department)
        {
            return;
        }

        // 99: friend service, 100: push info service
        if (serviceId == 99)
        {
            if (notifyId == 2)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateInviteCount();
                    }
                });
            }
            else
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateListData();
                    }
                });

            }
        }
        else if (serviceId == 100)
        {
            if (notifyId == 2)
            {
                // The payload is a head id string, mapped to a photo file name whose cache entry
                // is removed before the rows are redrawn.
                String headId = (String) object;
                String fileName = FileUtil.getPhotoName(headId);
                ImageCache.getInstance().deleteCache(fileName);
                if (!isInvalid())
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }


    private void updateInviteCount()
    {
        updateListData();
    }

    /**
     * Refills the shared list from UserTable, and only on the friend tab.
     */
    private void updateListData()
    {
        if (department)
            return;

        friends.clear();
        UserTable.getInstance().queryUsers(friends);
        if (mPinyingFragment != null)
            mPinyingFragment.setData(friends);
    }

    class RefreshTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs on a background thread; the one-second sleep keeps the indicator visible before
            // onPostExecute ends it on the main thread.
            ServiceManager.getInstance().getIFriendService().queryFriends("");
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            mPinyingFragment.endRefresh();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Removes the four registrations that addListener made.
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(1, this);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(3, this);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(2, this);
        PushInfoService.getInstance().unRegistNotifier(2, this);
        super.onDestroyView();
    }

}
