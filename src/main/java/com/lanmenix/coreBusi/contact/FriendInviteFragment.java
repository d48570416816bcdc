/*
 * Shows the friend invitations stored in FriendInviteTable. Creating the view updates their read
 * status and registers for friend-service notification 2, which onDestroyView unregisters.
 * loadData rebuilds the list from the table on the UI thread. It runs on onStart, on every
 * notification, and after a reply with no error to function 7 of service 99.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

public class FriendInviteFragment extends BaseFragment implements JBusiCallback,
        JBusiNotifier
{
	
    private static final int CONTEXTMENU_DELETEITEM = 1000;
    private ListView eListView;
    private NotifyInviteAdapter mListAdapter;
    
    /**
     * loadData replaces this with a new list each time, and it stays null until the first load.
     * Item clicks index into it by list position.
     */
    List<FriendInvite> mListFriendInvite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.add_friend_msg_fragment, container, false);
        eListView = (ListView) rootView.findViewById(R.id.msg_list_view);
        mListAdapter = new NotifyInviteAdapter(getActivity(), this);
        eListView.setAdapter(mListAdapter);
        eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				FriendInvite invite=mListFriendInvite.get(position);
		        // Invites with status 1 are not opened; any other status launches
		        // ContactInfoActivity with the invite's user id and name.
		        if (invite.getStatus() != 1) {

				    ContactInfoActivity.actionLuanch(getActivity() ,
                            invite.getUserId() , invite.getUserName());
		        }

			}
		});
       // Sets the read status in the table to 1 each time the view is created.
       FriendInviteTable.getInstance().updateInviteReadStatus(1);
        addNotifier();
       
        return rootView;
    }
    
    private void addNotifier() {
        ServiceManager.getInstance().getIFriendService().registNotifier(2, this);
    }
    
    @Override
    public void onDestroyView()
    {
        delNotifier();
        super.onDestroyView();
    }
    private void delNotifier() {
    	ServiceManager.getInstance().getIFriendService().unRegistNotifier(2, this);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean lResult = false;
        switch (aItem.getItemId())
        {
        case CONTEXTMENU_DELETEITEM:
            lResult = true;
            break;
        
        default:
            break;
        }
        return lResult;
    }
    
    private void loadData() {
        // Skips the load when the fragment has no activity or is not added, because runOnUiThread
        // needs the activity.
        if(getActivity() == null || !isAdded())
        	return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each load builds a new list instead of clearing the old one, and the adapter
                // receives that new instance.
                mListFriendInvite = new ArrayList<FriendInvite>();
                FriendInviteTable.getInstance().queryInvites(mListFriendInvite);
                mListAdapter.setData(mListFriendInvite);
            }
        });
    }

    @Override
    public void callback(final Object object, int serviceId, int funcId, String errorDesc) {
        if(serviceId == 99)
        {
            switch(funcId)
            {
            case 7:
            	// errorDesc holds a string resource id as text; when it is empty, the table is
            	// simply reloaded.
            	if(!TextUtils.isEmpty(errorDesc))
            		showTip(getString(Integer.parseInt(errorDesc)));
            	else {
            		String str = (String) object;
                    loadData();
            	}
                break;
            }
        }
    }

    @Override
    public void onStart() {
    	super.onStart();
    	loadData();
    }



	/**
	 * Any notification, whatever its id or payload, triggers a full reload.
	 */
	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		loadData();
	}


}
