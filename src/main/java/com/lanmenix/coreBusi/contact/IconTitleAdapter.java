/*
 * Renders a mixed list of users, friend invitations and groups as rows that each show a head image
 * and a title. setData swaps in the backing list, and getView picks the name and head key by each
 * element's runtime type. getView inflates add_friend_list_item only when no recycled row is
 * offered, and caches the looked-up views in a ViewHolder stored as the row's tag. getData reads
 * raw elements, and cleanData empties the list and refreshes the view.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

public class IconTitleAdapter extends BaseAdapter{
	Context mContext;
	/**
	 * Holds elements of several entity types; it starts empty so getCount returns 0 before setData
	 * is called.
	 */
	private List mList = new ArrayList();
	private LayoutInflater mInflater;
	private MediaFileHelper fileHelper;
	public IconTitleAdapter(Context context){
		mContext = context;
		fileHelper=new MediaFileHelper(context);
		mInflater=LayoutInflater.from(context);
	}
	
	private List getDate(){
		return mList;
	}
	
	/**
	 * Stores the caller's list by reference and does not notify, so the list view redraws only
	 * when something else calls notifyDataSetChanged.
	 */
	public void setData(List list){
		mList =  list;
	}

	@Override
	public int getCount() {
		return getDate().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// cached in the tag for later reuse.
		if (view == null) {
			view = mInflater.inflate(R.layout.add_friend_list_item, null);
			holder = new ViewHolder();
			holder.icon = (HeadView) view.findViewById(R.id.head_view_small);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.friendStatus = (TextView) view.findViewById(R.id.friend_flag);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		// Elements of any other type fall through every branch, so a recycled row keeps the title
		// and head it showed before.
		Object obj = getDate().get(position);
		if(obj instanceof UserEntity){
			UserEntity UserEntity = (UserEntity)obj;
			holder.title.setText(UserEntity.getUserName());
			holder.icon.updateHead(UserEntity.getUserId(), UserEntity.getUserName(), true, false);
		}else if(obj instanceof FriendInvite){
			FriendInvite UserEntity = (FriendInvite)obj;
			holder.title.setText(UserEntity.getUserName());
			holder.icon.updateHead(UserEntity.getUserId(), UserEntity.getUserName(), true, false);
		}else if(obj instanceof GroupEntity){
			GroupEntity UserEntity = (GroupEntity)obj;
			holder.title.setText(UserEntity.getGroupName());
			// Group rows show the group name as title but the sponsor's head, keyed by sponsor id
			// and sponsor name.
			holder.icon.updateHead(UserEntity.getSponsorId(), UserEntity.getSponsorName(), true, false);
		}
		return view;
	}
	
	public final class ViewHolder {    
		public HeadView icon; 
		public TextView title;
		public TextView friendStatus;
    } 
	
	/**
	 * Returns the stored element as is; a position outside the list throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public Object getData(int position){
		return mList.get(position);
	}
	/**
	 * Clears the same list object passed to setData, so the caller's list is emptied too.
	 */
	public void cleanData(){
		mList.clear();
		notifyDataSetChanged();
	}
}
