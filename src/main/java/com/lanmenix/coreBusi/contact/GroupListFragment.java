/*
 * A deprecated list of the user's groups, held in mListData and filled from GroupTable. View
 * creation reads the local table first, then registers for group-service notifications 1, 2 and 3
 * and asks the service for the user's groups. Every reply, every notification and every onResume
 * goes through callback, which on the UI thread either reloads the list from the table or shows
 * the error. A long press offers delete, which closes the group if the user sponsored it and
 * leaves it otherwise. onDestroyView removes the three registrations.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.talk.GroupChatUI;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GroupListFragment extends BaseFragment implements View.OnClickListener, JBusiCallback, JBusiNotifier
{
    protected static final String TAG = GroupListFragment.class.getSimpleName();
    private static final int CONTEXTMENU_DELETEITEM = 1000;
    private ListView eListView;
    private IconTitleAdapter mListAdapter;
    
    /**
     * One list instance is given to the adapter for the fragment's life; callback clears and
     * refills it instead of replacing it.
     */
    List<GroupEntity> mListData = new ArrayList<GroupEntity>();
    
    /**
     * The user's own id from the auth service, compared with a group's sponsor id to choose
     * between close and exit.
     */
    private int myId;
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The position indexes mListData, the list handed to the adapter.
            GroupEntity groupEntity = mListData.get(position);
            GroupChatUI.actionLuanch(getActivity(), groupEntity.getGroupId(), groupEntity.getGroupName(),
                    groupEntity.getSponsorId());
        }
    };
    
    View.OnCreateContextMenuListener mOnCreateContextMenuListener = new View.OnCreateContextMenuListener()
    {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
            // Every row gets the same single delete item; the chosen row is recovered later from
            // the menu info.
            menu.add(0, CONTEXTMENU_DELETEITEM, 0, R.string.delete);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.add_friend_main_fragment, container, false);
        // The table is read before the adapter is built, so the first draw already shows stored
        // groups.
        initData();
        eListView = (ListView) rootView.findViewById(R.id.msg_list_view);
        mListAdapter = new IconTitleAdapter(getActivity());
        eListView.setAdapter(mListAdapter);
        mListAdapter.setData(mListData);
        eListView.setOnItemClickListener(mOnItemClickListener);
        eListView.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
        ServiceManager.getInstance().getIGroupService().registNotifier(1, this);
        ServiceManager.getInstance().getIGroupService().registNotifier(2, this);
        ServiceManager.getInstance().getIGroupService().registNotifier(3, this);
        // The service fetch answers through callback, which reloads from the table rather than
        // reading the reply object.
        ServiceManager.getInstance().getIGroupService().getMyGroups(this);
        return rootView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // A direct call with service 98 and no error reuses the reload path, so the list matches
        // the table each time the fragment resumes.
        callback(null, 98, 0, null);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem aItem)
    {
        boolean lResult = false;
        switch (aItem.getItemId())
        {
            case CONTEXTMENU_DELETEITEM:
                AdapterView.AdapterContextMenuInfo itemInfo =
                        (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
                // itemInfo.position is the long-pressed row, looked up in mListData.
                GroupEntity entry = mListData.get(itemInfo.position);
                // the sponsor closes the group, other members leave it
                if (myId == entry.getSponsorId())
                {
                    // The reply arrives in callback, which reloads the list from the table.
                    ServiceManager.getInstance().getIGroupService().closeGroup(myId, entry.getGroupId(), this);
                }
                else
                {
                    ServiceManager.getInstance().getIGroupService().exitGroup(myId, entry.getGroupId(), this);
                }
                lResult = true;
                break;
            
            default:
                break;
        }
        return lResult;
    }
    
    private synchronized void initData()
    {
        myId = ServiceManager.getInstance().getIAuthService().getSelfId();
        GroupTable.getInstance().queryGroups(mListData);
    }
    
    @Override
    public void callback(Object object, int serviceId, int funcId, final String errorDesc)
    {
        LogUtil.d(TAG, "callback errorDesc " + errorDesc);
        // isInvalid guards the getActivity() use below; when it reports true, nothing happens.
        if (!isInvalid())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A null or empty errorDesc means success. The same list object is cleared and
                    // refilled so the adapter keeps its reference, and then the adapter is told to
                    // redraw.
                    if (TextUtils.isEmpty(errorDesc))
                    {
                        mListData.clear();
                        GroupTable.getInstance().queryGroups(mListData);
                        mListAdapter.setData(mListData);
                        mListAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Otherwise errorDesc is a string resource id in text form, parsed and
                        // shown as a long toast.
                        Toast.makeText(getActivity(), Integer.parseInt(errorDesc), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
    }
    
    @Override
    public void onClick(View v)
    {
        
    }
    
    @Override
    public void notify(Object object, int serviceId, int notifyId)
    {
        LogUtil.printInfo(TAG, "notify..");
        // Notifications carry no error, so each one takes the reload path; notifyId is passed as
        // funcId, which callback ignores.
        callback(object, serviceId, notifyId, null);
    }
    

    @Override
    public void onDestroyView()
    {
        // Removes the same three notifier ids that onCreateView registered.
        ServiceManager.getInstance().getIGroupService().unRegistNotifier(1, this);
        ServiceManager.getInstance().getIGroupService().unRegistNotifier(2, this);
        ServiceManager.getInstance().getIGroupService().unRegistNotifier(3, this);
        super.onDestroyView();
    }

}
