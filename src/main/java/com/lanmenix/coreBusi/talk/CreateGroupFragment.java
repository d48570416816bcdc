/*
 * Lets the user pick contacts for a new group or edit the members of an existing one. Contacts
 * come from UserTable into a pinyin-indexed list. Tapping a row toggles its selected flag and
 * mirrors it into a horizontal strip of chips, and tapping a chip undoes that selection. On
 * confirm the host calls createGroup or updateMembers. Service replies reach callback, which moves
 * to the UI thread and reads funcId 1 as the created group and funcId 5 as the current member
 * list, the baseline updateMembers diffs against.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.module.baseUI.SelectedUserAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.dravivan.component.SelectedUserLayout;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.FilterUserAdapter;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupFragment extends BaseFragment implements JBusiCallback {

	protected static final String TAG = CreateGroupFragment.class.getSimpleName();
	
	private FilterUserAdapter adapter;
	
	private SelectedUserLayout mGallery;
	
	private EditText groupNameEt;
	
	private SelectedUserAdapter mSelectedAdapter;
	
	private TextView tvTip;
	
	private PullToRefreshListView eListView;
	
	private String mGroupId;
	
	private int mSelfId;
	
	/**
	 * Filled from the funcId 5 reply. In create mode it stays empty, so updateMembers would treat
	 * every chip as an addition.
	 */
	private List<UserEntity> mSrcList = new ArrayList<UserEntity>();
	
	private HorizontalScrollView mHorizontalScrollView;
	
	protected PinYingBaseFragment mPinyingFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.create_group_layout, container, false);
		mGallery = (SelectedUserLayout) rootView.findViewById(R.id.selected_use_gallery);
		groupNameEt = (EditText) rootView.findViewById(R.id.searchEt123);
		
		mSelectedAdapter = new SelectedUserAdapter(getActivity());
		// The list fragment may sit in the activity layout or be nested in this one, so the
		// activity's manager is tried first and the child manager second.
		mPinyingFragment = (PinYingBaseFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_group_style_list);
		if (null == mPinyingFragment) {  
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_group_style_list);
        }
		adapter = new FilterUserAdapter(getActivity(), 100);
		mPinyingFragment.setPinyingAdapter(adapter);
		mHorizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.selected_user);
		mPinyingFragment.setTipText(R.string.load_group_member_ing);
		tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
		tvTip.setText(R.string.load_group_member_ing);
		eListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		mPinyingFragment.setOnItemClickListener(mOnItemClickListener);
		adapter = new FilterUserAdapter(getActivity(), 100);
		mPinyingFragment.setPinyingAdapter(adapter);
		mGallery.setAdapter(mSelectedAdapter);
		mSelectedAdapter.setOnItemClickListener(onItemClickListener);
		mGroupId = getActivity().getIntent().getStringExtra(CreateGroupActivity.GROUP_ID);
		if(mGroupId != null){
			// Only member mode asks for the existing members; the reply is handled under funcId 5
			// in callback.
			ServiceManager.getInstance().getIGroupService().getGroupMembers(mGroupId, this);
		}
		
		mSelfId = ServiceManager.getInstance().getIAuthService().getSelfId();
		doLoad();
		return rootView;
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> v, View view, int groupPosition, long id) {
			// The row's own selected flag decides the outcome, and the strip is made to match it.
			UserEntity u = (UserEntity) adapter.getItem(groupPosition);
			u.setSelected(!u.isSelected());
			adapter.notifyDataSetChanged();
			if(u.isSelected()){
				mSelectedAdapter.addObject(u);
				// The scroll waits 5 ms so the new chip is laid out before the first chip's width
				// is measured. Scrolling to count times that width brings the end of the strip
				// into view; for example, 4 chips of 60 px give scrollTo(240).
				mHorizontalScrollView.postDelayed(new Runnable() {

		            @Override
		            public void run() {
		                int i = mGallery.getChildAt(0)
		                        .getMeasuredWidth();
		                LogUtil.d(TAG, "i=" + i);
		                mHorizontalScrollView.scrollTo(mSelectedAdapter
		                        .getCount() * i, 0);

		            }
		        }, 5);
			}else{
				mSelectedAdapter.removeObject(u);
			}
			setSeletedUserVisiable();
		}
	};

	

	/**
	 * Strip taps only deselect: the user leaves the strip and its flag is cleared. The contact
	 * list is then refreshed so its row no longer shows as selected.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            LogUtil.d(TAG, "onItemClick =" + position);
            UserEntity entry = mSelectedAdapter.getItem(position);
            entry.setSelected(false);
            mSelectedAdapter.removeObject(entry);
            setSeletedUserVisiable();
            adapter.notifyDataSetChanged();
        }

    };
	
	/**
	 * The strip is hidden whenever it holds no chips and shown as soon as it holds one.
	 */
	private void setSeletedUserVisiable() {
		if (mSelectedAdapter.getCount() > 0) {
			mHorizontalScrollView.setVisibility(View.VISIBLE);
		} else {
			mHorizontalScrollView.setVisibility(View.GONE);
		}
	}
	
	private List<UserEntity> friends = new ArrayList<UserEntity>();

	/**
	 * Loads contacts only while friends is empty, so repeat calls after a successful load do
	 * nothing. If the table still yields no users, both tip views switch to the no-friends text.
	 */
	protected void doLoad() {
		if (friends.isEmpty()) {
			UserTable.getInstance().queryUsers(friends);
			mPinyingFragment.setData(friends);
			if (friends.isEmpty()) {
				tvTip.setText(R.string.str_no_friends);
				mPinyingFragment.setTipText(R.string.str_no_friends);
			}
		}
	}

	/**
	 * Checks run in order: first a blank name after trimming, then an empty selection. Each
	 * failure shows a toast and sends nothing. The request names this fragment as its reply
	 * target, so success is handled in callback under funcId 1.
	 */
	public void createGroup(JBusiCallback callback){
		mGroupName = groupNameEt.getText().toString().trim();
		if(TextUtils.isEmpty(mGroupName)){
			Toast.makeText(getActivity(), R.string.no_group_name, Toast.LENGTH_SHORT).show();
			return;
		}
		hideSoftKeyboard();
		if(mSelectedAdapter.getIds().isEmpty()){
			Toast.makeText(getActivity(), R.string.no_selected_member, Toast.LENGTH_SHORT).show();
			return;
		}
		// The creator's own id and name go with the group name and the selected ids.
		int id = ServiceManager.getInstance().getIAuthService().getSelfId();
		String name = ServiceManager.getInstance().getIAuthService().getSelfName();
		showProgress(getString(R.string.create_group_ing));
		ServiceManager.getInstance().getIGroupService()
				.createGroup(id, name, mGroupName, mSelectedAdapter.getIds(), this);
	}
	
	private String mGroupName = "groupname";
	
	/**
	 * Compares the strip with the members loaded at start, using UserEntity equality. Each match
	 * is removed from a copy of mSrcList, so what remains are deselected members, and each one is
	 * kicked with its own request; the added users are invited in one request. mSrcList itself
	 * stays the baseline for the next call.
	 */
	public void updateMembers(JBusiCallback callback){
		List<UserEntity> targetlist = mSelectedAdapter.getData();
		List<Integer> addList = new ArrayList<Integer>();
		List<UserEntity> kickList = new ArrayList<UserEntity>(mSrcList);
		// Example: baseline A, B, C and strip B, C, D give addList [D] and leave kickList [A].
		for(UserEntity userEntity : targetlist){
			if(!kickList.contains(userEntity)){
				addList.add(userEntity.getUserId());
			}else{
				kickList.remove(userEntity);
			}
		}
		
		// Each removed member gets its own kick request. All additions share one invite request,
		// which is skipped when nothing was added.
		for(UserEntity userEntity : kickList){
			ServiceManager.getInstance().getIGroupService()
			.kickGroupMember(mGroupId, mSelfId, userEntity.getUserId(), callback);
		}
		if(!addList.isEmpty()){
			ServiceManager.getInstance().getIGroupService().inviteMembers(mSelfId, mGroupId,
					getActivity().getIntent().getStringExtra(CreateGroupActivity.TITLE), addList, callback);
		}
	}

	@Override
	public void callback(final Object object, final int serviceId, final int funcId, final String errorDesc) {
		final Activity activity = getActivity();
		// A reply that arrives after the fragment has left its activity is dropped.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Checked again because the fragment can detach between posting the runnable and
				// running it.
				if (getActivity() == null) {
					return;
				}
				if(TextUtils.isEmpty(errorDesc)){
					if (1 == funcId) {
						dismissProgress();
						// On success the new group's chat opens with its id and name, and the host
						// activity finishes so it is no longer on the back stack.
						GroupEntity entry = (GroupEntity) object;
						GroupChatUI.actionLuanch(getActivity(), entry.getGroupId(), entry.getGroupName(), 
								ServiceManager.getInstance().getIAuthService().getSelfId());
						getActivity().finish();
					} else if (5 == funcId) {
						// The reply replaces the baseline list. Each member is matched by
						// UserEntity equality against friends, so the selected flag lands on the
						// object given to the contact list. Members who are not contacts fall back
						// to the reply's own object.
						mSrcList = (List<UserEntity>)object;
						List<UserEntity> members = new ArrayList<UserEntity>();
						for (UserEntity u : mSrcList) {
							int i = friends.indexOf(u);
							UserEntity m = i >= 0 ? friends.get(i) : u;
							m.setSelected(true);
							members.add(m);
						}
						mSelectedAdapter.addObjects(members);
						adapter.notifyDataSetChanged();
						setSeletedUserVisiable();
					}
				}else{
					// Only a failed create is reported, after its progress dialog is closed;
					// failures for other funcIds change nothing on screen.
					if (1 == funcId){
						CreateGroupFragment.this.dismissProgress();
						Toast.makeText(CreateGroupFragment.this.getActivity().getBaseContext(),
								R.string.create_group_error, Toast.LENGTH_LONG).show();
					}
				}
				
			}
		});
		
		
	}
}
