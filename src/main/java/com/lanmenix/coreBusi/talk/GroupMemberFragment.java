/*
 * Fetches the members of a group and shows them in a list, leaving click handling, check-box state
 * and what to do with the result to subclasses. onCreateView reads the group id from the host
 * activity's intent, binds MemberAdapter to mGroupMembers and asks the group service for members,
 * with this fragment as the callback. The callback hands the list to handleResult on the UI
 * thread. The adapter and the click listener only read mGroupMembers, so a subclass must fill that
 * list and notify mGroupMemberAdapter before any rows appear.
 */
package com.lanmenix.coreBusi.talk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表：按EXTRA_GROUP_ID向服务器取成员，点击与勾选由子类决定
 */
public abstract class GroupMemberFragment extends BaseFragment implements JBusiCallback {

	/**
	 * The key is read from the host activity's intent, not from fragment arguments, so the
	 * launching activity must put the group id there.
	 */
	public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

	protected List<UserEntity> mGroupMembers = new ArrayList<UserEntity>();
	protected BaseAdapter mGroupMemberAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_member, container, false);
		ListView list = (ListView) view.findViewById(R.id.lv_member);
		mGroupMemberAdapter = new MemberAdapter();
		list.setAdapter(mGroupMemberAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes mGroupMembers directly, which matches getItem because
				// getItemId is the position.
				doItemClick(mGroupMembers.get(position));
			}
		});
		String groupId = getActivity().getIntent().getStringExtra(EXTRA_GROUP_ID);
		// The request is sent each time the view is created, so recreating the view fetches the
		// members again.
		ServiceManager.getInstance().getIGroupService().getGroupMembers(groupId, this);
		return view;
	}

	protected abstract void doItemClick(UserEntity user);

	protected abstract void handleResult(List<UserEntity> result);

	protected abstract void setCheck(UserEntity user, CheckBox check);

	@SuppressWarnings("unchecked")
	@Override
	public void callback(final Object object, int serviceId, int funcId, String errorDesc) {
		// A response is dropped when the fragment is invalid, when funcId is anything other than
		// 5, or when no object arrived; errorDesc is never read.
		if (isInvalid() || funcId != 5 || object == null) {
			return;
		}
		// handleResult may touch views, so it is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleResult((List<UserEntity>) object);
			}
		});
	}

	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroupMembers.size();
		}

		@Override
		public UserEntity getItem(int position) {
			return mGroupMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.group_member_item, parent, false);
			}
			UserEntity user = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getUserName());
			// Recycled rows reuse the same CheckBox, so setCheck has to set its state on every
			// call, not only when the box should be checked.
			setCheck(user, (CheckBox) convertView.findViewById(R.id.check_member));
			return convertView;
		}
	}
}
