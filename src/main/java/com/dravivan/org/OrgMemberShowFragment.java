/*
 * Shows the members of one organization. doLoad builds an initial list from the member ids loaded
 * through the base class, then asks the organization service for page 1 of the member list. The
 * answer reaches callback, which hands it to onGetMembers on the UI thread. Member ids that match
 * no friend and no cached entry are sent in batches to the friend service. Its notifier fills
 * mUserNameChach and rebuilds the shown list from mMembers. onDestroy removes the callback and
 * notifier registered in doLoad.
 */
package com.dravivan.org;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class OrgMemberShowFragment extends OrgMembersBaseFragment {
	protected static final String TAG=OrgMemberShowFragment.class.getSimpleName();
	protected List<UserEntity> mMemberEntrys=new ArrayList<UserEntity>();
	/**
	 * Maps a user id to the entry received from the friend service. It is written from the
	 * notifier before its UI-thread hop and read by checkUserName on the UI thread, hence the
	 * synchronized wrapper.
	 */
	protected Map<Integer,UserEntity> mUserNameChach=Collections.synchronizedMap(new HashMap<Integer,UserEntity>());
	private OrganizeEntry mEntry;
	private UserEntity mCreaterEntry=new UserEntity();
	private int page;

    PullToRefreshBase.OnRefreshListener2 mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<View>(){
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Adapter items sit one position lower than list rows, so list position 1 is adapter
			// item 0.
			UserEntity u = (UserEntity) mGroupMemberAdapter.getItem(position -1);
			u.setSelected(!u.isSelected());

			if(u!=null)
			{
				try
				{
					// Only other users open the contact screen. Tapping your own row just toggles
					// its selection.
					if(u.getUserId() != ServiceManager.getInstance().getIAuthService().getSelfId())
					{
						// The activity class is looked up by name, so a missing class throws and
						// ends in the log call below.
						OrgMemberShowFragment.this.startActivity(new Intent(getActivity(), Class.forName("com.lanmenix.coreBusi.contact.ContactInfoActivity")).putExtra("USER",u));
					}
				}
				catch(Exception e)
				{
					LogUtil.d(TAG, "onItemClick e->" + e.toString());
				}
			}
		}
	};

    @Override
	protected void doLoad() {
		mGroupMemberAdapter.setType(101);
		mEntry=OrganizeTable.getInstance().queryOrgainze(orgId);
		loadFirend();//加载好友
		loadMemberFromDB(orgId);
		// Adds every id that already has an entry to mMemberEntrys and keeps the rest for the name
		// request.
		List<String> list=checkUserName(mMembers);
		if (!mMemberEntrys.isEmpty()) {
			tvTip.setVisibility(View.GONE);
		}
		getUserName(list);
		notifyShow(mMemberEntrys);
		// Page 1 makes callback clear both lists, so the server answer replaces what was built
		// from local data.
		ServiceManager.getInstance().getIOrganizeService().reqGetOrganizeUserList(orgId, 1, this);
		ServiceManager.getInstance().getIFriendService().registNotifier(1, mNotifier);
		registerForContextMenu(eListView.getRefreshableView());
		eListView.setOnItemClickListener(mOnItemClickListener);
		eListView.setOnRefreshListener(mOnRefreshListener2);
		eListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

    @Override
	protected void setCreater(int id) {
		mCreaterEntry.setUserId(id);
		if (id==0) {
			mCreaterEntry.setUserName(getActivity().getString(R.string.str_admin));
		}else if (ServiceManager.getInstance().getIAuthService().getSelfId()==id) {
			mCreaterEntry=ServiceManager.getInstance().getIAuthService().getSelfInfo();
		}else {
			UserEntity tmp = ServiceManager.getInstance().getIFriendService().getUserInfo(id);
			if (tmp!=null) {
				mCreaterEntry=tmp;
			}else {
				mCreaterEntry.setUserName(String.valueOf(id));
			}
		}
		mGroupMemberAdapter.setCreater(mCreaterEntry);
	}

    /**
     * Requests names in chunks of at most 50 ids. A list of 120 goes out as 50, 50 and 20. A list
     * of exactly 50 takes the loop path and makes one call with nothing left over.
     */
    private void getUserName(List<String> list) {
		//获取名字
		List<String> listTemp=new ArrayList<String>();
		if (list==null || list.isEmpty()) {
			return;
		}
		if (list.size()<50) {
			ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(list, true);
		}else {
			for (String string:list) {
				listTemp.add(string);
				if (listTemp.size()==50) {
					ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(listTemp, true);
					listTemp=new ArrayList<String>();
				}
			}
			if (listTemp.size()>0) {
				ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(listTemp, true);
			}
		}
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo cMenu=(AdapterView.AdapterContextMenuInfo) menuInfo;
		UserEntity entry=(UserEntity)mGroupMemberAdapter.getItem(cMenu.position-1);
		// Only the organization's creator gets the delete item, and never on the creator's own
		// row.
		if (isCreater() && entry.getUserId()!=getCreater()) {
			menu.add(0, 1, 0, R.string.org_del_member);
		}
	}

    @Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo cm=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Only one menu item is ever added, so any selection means delete the member under the
		// pressed row.
		UserEntity entry=(UserEntity)mGroupMemberAdapter.getItem(cm.position-1);
		ServiceManager.getInstance().getIOrganizeService().reqDeleteOrganizeUser(mEntry.getId(), entry.getUserId(), 3, this);
		return true;
	}

    private boolean isCreater() {
		return mEntry!=null && ServiceManager.getInstance().getIAuthService().getSelfId() == mEntry.getCreater();
	}

    @Override
	public void onDestroy() {
		ServiceManager.getInstance().getIOrganizeService().cleanCallBack(this);
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(1, mNotifier);
		super.onDestroy();
	}

    @Override
	public void doDone() {
		getActivity().finish();
	}

    @Override
	public void callback(Object object, int serviceId, int funcId, final String errorDesc) {
		// Drops replies from other services and any reply that arrives after isInvalid reports
		// true.
		if (serviceId!=32 || isInvalid()) {
			return;
		}
		if (funcId==21) {//组织成员
			if (TextUtils.isEmpty(errorDesc)) {
				@SuppressWarnings("unchecked")
				Pair<Integer, List<Integer>> pair=(Pair<Integer, List<Integer>>) object;
				if (1==pair.first) {
					onGetMembers(pair.first,pair.second,true);
				}else {
					onGetMembers(pair.first,pair.second,false);
				}
			}else {
				showGetMemberError();
			}
		}else if (funcId==24) {//删除成员
			if (TextUtils.isEmpty(errorDesc)) {
				@SuppressWarnings("unchecked")
				Pair<Integer, Integer> pair=(Pair<Integer, Integer>) object;
				final int uid=pair.second;
				// Boxing the id makes this remove that value rather than the element at index uid.
				mMembers.remove(Integer.valueOf(uid));
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (UserEntity entry:mMemberEntrys) {
							if (entry.getUserId()==uid) {
								// Stopping right after the removal keeps the for-each loop from
								// going on over a list it has just changed.
								mMemberEntrys.remove(entry);
								break;
							}
						}
						notifyShow(mMemberEntrys);
					}
				});
			}else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-empty error here is read as a string resource id.
						showAlertConfirmTip(getResources().getString(Integer.valueOf(errorDesc)),null);
					}
				});
			}
		}
	}

    private void showGetMemberError() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				eListView.onRefreshComplete();
				tvTip.setText(R.string.load_org_member_error);
			}
		});
	}

    private void onGetMembers(final int page,final Object object,final boolean clean) {
		// Stored off the UI thread, before the list update below runs.
		this.page=page;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				eListView.onRefreshComplete();
				// Only page 1 resets the lists. Other pages append to what is already shown.
				if (clean) {
					mMembers.clear();
					mMemberEntrys.clear();
				}
				@SuppressWarnings("unchecked")
				final List<Integer> result=(List<Integer>) object;
				mMembers.addAll(result);
				List<String> list=OrgMemberShowFragment.this.checkUserName(result);
				OrgMemberShowFragment.this.getUserName(list);
				notifyShow(mMemberEntrys);
				tvTip.setVisibility(View.GONE);
			}
		});
	}

    /**
     * Looks up each id first among friends, then in the name cache. Ids found in either place are
     * appended to mMemberEntrys, and unresolved ids come back as strings. Because it only appends,
     * callers that rebuild the list clear mMemberEntrys first.
     */
    private List<String> checkUserName(List<Integer> result) {
		List<String> list=new ArrayList<String>();
		for (final Integer integer:result) {
			UserEntity entry=findUser(integer);
			if (entry!=null) {
				mMemberEntrys.add(entry);
			}else {
				UserEntity entry2=mUserNameChach.get(integer);
				if (entry2!=null) {
					mMemberEntrys.add(entry2);
				}else {
					list.add(String.valueOf(integer));
				}
			}
		}
		return list;
	}

    private UserEntity findUser(Integer integer) {
		UserEntity entry=null;
		for (UserEntity userEntity:mFriends) {
			if (integer==userEntity.getUserId()) {
				entry=userEntity;
				break;
			}
		}
		return entry;
	}

    private JBusiNotifier mNotifier = new JBusiNotifier() {
		@SuppressWarnings("unchecked")
		@Override
		public void notify(Object object, int serviceId, int notifyId) {
			// Notify id 1 delivers user entries. They are cached here, the creator entry is
			// refreshed if it was among them, and then the whole shown list is rebuilt so that
			// resolved names replace the missing ones.
			if (1==notifyId && !isInvalid()) {//用户昵称
				List<UserEntity> list=(List<UserEntity>) object;
				for (final UserEntity userEntity:list) {
					mUserNameChach.put(userEntity.getUserId(),userEntity);
				}
				UserEntity entry=mUserNameChach.get(getCreater());
				if (entry!=null) {
					mCreaterEntry=entry;
					mGroupMemberAdapter.setCreater(mCreaterEntry);
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMemberEntrys.clear();
						checkUserName(mMembers);
						notifyShow(mMemberEntrys);
					}
				});
			}
		}
	};
}
