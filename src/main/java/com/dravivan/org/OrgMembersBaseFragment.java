/*
 * Abstract fragment for choosing organization members. onCreateView inflates the layout, sets up
 * the title bar, finds the pinyin list fragment and gives it a FilterUserAdapter. It then reads
 * the org id, creator id and mode from the launching Intent, and only after that calls the
 * subclass hooks doLoad and setCreater. Subclasses fill mFriends and mMembers through loadFirend
 * and loadMemberFromDB, then pass a user list to notifyShow, which drops the creator before
 * display. Tapping a row toggles that user's selected flag, and the title's confirm button calls
 * doDone.
 */
package com.dravivan.org;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.component.PinYingBaseFragment;
import com.dravivan.component.SelectedUserLayout;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.contact.FilterUserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群成员界面
 * */
public abstract class OrgMembersBaseFragment extends BaseFragment implements
		JBusiCallback {
	protected static final String TAG = OrgMembersBaseFragment.class
			.getSimpleName();

	protected PinYingBaseFragment mPinyingFragment;
	protected FilterUserAdapter mGroupMemberAdapter;
	protected HorizontalScrollView mHorizontalScrollView;
	/**
	 * Org id from EXTRA_ORG_ID, set in loadData; null until then or when the Intent lacks it.
	 */
	protected String orgId;
	/**
	 * Mode read from KEY_CREATE_ADD, defaulting to 0 when the extra is absent.
	 */
	protected int type = 0;
	/**
	 * Creator user id from EXTRA_ORG_CREATER; stays 0 before loadData runs or when the extra is
	 * missing.
	 */
	protected int orgCreaterId;

	public static final String EXTRA_ORG_CREATER = "EXTRA_ORG_CREATER";
	public static final String KEY_CREATE_ADD = "KEY_CREATE_ADD";
	public static final String EXTRA_ORG_ID = "EXTRA_ORG_ID";
	protected PullToRefreshListView eListView;
	
	protected SelectedUserLayout mGallery;
	/**
	 * Filled from UserTable by loadFirend, which clears it first so repeated loads do not
	 * duplicate users.
	 */
	protected List<UserEntity> mFriends = new ArrayList<UserEntity>();
	/**
	 * Member ids filled by loadMemberFromDB from OrganizeUserTable.
	 */
	protected List<Integer> mMembers = new ArrayList<Integer>();
	protected TextView tvTip;

	public static final String KEY_CREATE_SELETED_USERS = "KEY_CREATE_SELETED_USERS";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);
		
		initTitleView(view);
		
		// Looks in the activity's fragment manager first, because the list fragment may be
		// declared in the activity layout.
		mPinyingFragment = (PinYingBaseFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_group_style_list);

		// Falls back to this fragment's child manager for the case where the list fragment is
		// nested inside this fragment's own layout.
		if (mPinyingFragment == null) {
			mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager()
					.findFragmentById(R.id.fragment_group_style_list);
		}
		
		mGallery = (SelectedUserLayout)view.findViewById(R.id.selected_use_gallery);

		mHorizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.selected_user);
		
		mPinyingFragment.setTipText(R.string.load_org_member_wait);
		
		tvTip = (TextView) view.findViewById(R.id.tv_tip);
		tvTip.setText(R.string.load_org_member_wait);
		tvTip.setOnClickListener(mOnClickListener);
		
		eListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mPinyingFragment.setOnItemClickListener(mOnItemClickListener);
		
		mGroupMemberAdapter = new FilterUserAdapter(getActivity(), 100);
		
		mPinyingFragment.setPinyingAdapter(mGroupMemberAdapter);
		
		// Order matters: loadData must run before doLoad and setCreater, since getCreater returns
		// orgCreaterId and subclasses need orgId, and both are only set from the Intent in
		// loadData.
		loadView(view);
		loadData();
		doLoad();
		setCreater(getCreater());
		
		return view;
	}
	
	/**
	 * Builds the title bar: the left icon finishes the hosting activity and the right "confirm"
	 * text calls the subclass's doDone.
	 */
	private void initTitleView(View view) {
		TitleModule titleSecond = new TitleModule(view.findViewById(R.id.title_container));
		titleSecond.setActionLeftIcon(R.drawable.icon_back);
		titleSecond.setLeftEvent(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		titleSecond.setActionRightText(getString(R.string.confirm));
		titleSecond.setActionTitle(getString(R.string.invate_org_member));
		titleSecond.setRightEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doDone();
			}
		});
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};
	
	/**
	 * Subclasses may supply another layout, but it must still contain every view id looked up in
	 * onCreateView.
	 */
	protected int getLayout(){
		return R.layout.fragment_org_member;
	}
	
	protected void loadView(View v){
		
	}

	/**
	 * Overridable source of the creator id used by notifyShow and passed to setCreater.
	 */
	protected int getCreater() {
		return orgCreaterId;
	}
	
	private void loadData() {
		tvTip.setText(R.string.load_org_member_wait);
		orgId = getActivity().getIntent().getStringExtra(EXTRA_ORG_ID);
		orgCreaterId = getActivity().getIntent().getIntExtra(EXTRA_ORG_CREATER, 0);
		type = getActivity().getIntent().getIntExtra(KEY_CREATE_ADD, 0);
	}
	
	protected void loadFirend() {
		mFriends.clear();
		UserTable.getInstance().queryUsers(mFriends);
	}
	
	/**
	 * Mutates the caller's list before handing it to the list fragment. Example: users with ids
	 * [5, 7] and creator 7 give index 1, so only user 5 is shown.
	 */
	protected void notifyShow(List<UserEntity> list) {
		int i = findCreater(list, getCreater());
		if (-1 != i) {
			list.remove(i);
		}
		mPinyingFragment.setData(list);
	}
	
	/**
	 * Linear scan that returns the first index whose user id equals creater, or -1 when none
	 * matches or the list is empty.
	 */
	private int findCreater(List<UserEntity> list, int creater) {
		for (int i = 0; i < list.size(); i++) {
			if (creater == list.get(i).getUserId()) {
				return i;
			}
		}

		return -1;
	}

	protected void loadMemberFromDB(String orgId) {
		OrganizeUserTable.getInstance().queryOrgainzeIds(orgId, mMembers);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int groupPosition, long id) {
			// The list fragment passes adapter positions, so they are used directly as indices.
			if (groupPosition >= 0) {
				UserEntity u = (UserEntity) mGroupMemberAdapter
						.getItem(groupPosition);
				// Flips the flag on the adapter's own entity, then notifies so the row redraws
				// with its new selection state.
				u.setSelected(!u.isSelected());
				mGroupMemberAdapter.notifyDataSetChanged();
			}
		}

	};
	
	/**
	 * Subclass load step, called once orgId, orgCreaterId and type have been read from the Intent.
	 */
	protected abstract void doLoad();

	/**
	 * Receives getCreater()'s value at the end of onCreateView.
	 */
	protected abstract void setCreater(int creater);

	/**
	 * Invoked when the title's right "confirm" action is tapped.
	 */
	public abstract void doDone();

}
