/*
 * Base settings screen for a chat: a five-column member grid, toggles for pinning and
 * do-not-disturb, a chat background picker, clearing history and a delete button. Subclasses
 * supply the setting type, the grid cell count through adapterCount, and the kick, delete and
 * clear actions. Grid cells past the member list are extra cells: the first is an add cell
 * reported as a null member to the MemberClickInterface, and any later one toggles edit mode.
 * initData writes into the checkboxes, so it needs onCreateView to have run first.
 */
package com.lanmenix.coreBusi.talk;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.photo.PhotoFragment;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天设置界面Fragment
 */
public abstract  class ChatSettingFragment extends PhotoFragment implements View.OnClickListener,FHttpCallback{

	protected String chatId;
	private GridView gridMember;
	protected PullToRefreshScrollView pullScroll;
	protected MemberAdapter adapter;
	protected List<UserEntity> members = new ArrayList<UserEntity>();
	private CheckBox topBox;
	private CheckBox nobotherBox;
	protected Button btnDelete;
	/**
	 * While true, tapping a member kicks it and member cells show their delete badge.
	 */
	private boolean editMode = false;
	protected boolean isTop = false;
	private UserEntity delUser;//点击的需要删除的成员
	private boolean noBother = false;
	/**
	 * May be null, in which case member and add clicks do nothing.
	 */
	private MemberClickInterface memberclick;// 类似于点击事件
	
	public static final String ACTION_CLOSE_CHAT = "com.dravivan.basePro.module.chat.ACTION_CLOSE_CHAT";
	public static final String ACTION_CLEAR_CHAT = "com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT"; 
	
	
	/**
	 * callback hands this to runOnUiThread so the adapter is refreshed on the UI thread.
	 */
	private Runnable postRefresh = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_setting_fragment, container, false);
		
		gridMember = (GridView) view.findViewById(R.id.grid_member);
		initMemberView();
		
		view.findViewById(R.id.frame_top_msg).setOnClickListener(this);
		view.findViewById(R.id.frame_nobother_msg).setOnClickListener(this);
		view.findViewById(R.id.frame_set_chat_background).setOnClickListener(this);
		view.findViewById(R.id.frame_clear_chat_record).setOnClickListener(this);
		
		btnDelete = (Button)view.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);
		// Runs after btnDelete is assigned so a subclass can set its text or visibility.
		setDeleteButton();
		
		topBox = (CheckBox)view.findViewById(R.id.check_top_msg);
		nobotherBox = (CheckBox)view.findViewById(R.id.check_nobother_msg);
		pullScroll = (PullToRefreshScrollView)view.findViewById(R.id.scrollView1);
		setPullScroll();
		return view;
	}
	
	/**
	 * Pull-to-refresh is off by default; subclasses can override this to enable it.
	 */
	protected void setPullScroll() {
		pullScroll.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	// Activity实现接口，接口用来操作类似于点击事件等
	public void setMemberClickInterface(MemberClickInterface membercli) {
		memberclick = membercli;
	}

	private void initMemberView(){
		gridMember.setNumColumns(5);
		gridMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 编辑模式下点击成员即删除该成员
				if (editMode) {
					// With 3 members and adapterCount 5: positions 0 to 2 are members, 3 is the
					// add cell and 4 is the toggle cell.
					if (position < members.size()) {// 点击了成员
						delUser = adapter.getItem(position);
						kickMember(delUser.getUserId());
					} else if (position == members.size()) {// 点击了添加成员
						if (memberclick != null){
							memberclick.onMemberClick(null);
						}
					} else{
						// In edit mode, tapping the toggle cell only leaves edit mode.
						editMode = false;
						adapter.notifyDataSetChanged();
					}
				} else {
					// This includes the add cell, whose getItem is null, so the listener gets the
					// same add request as in edit mode.
					if (position <= members.size()) {
						if (memberclick != null) {
							memberclick.onMemberClick(adapter.getItem(position));
						}
					} else {
						editMode = !editMode;
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		adapter = new MemberAdapter();
		gridMember.setAdapter(adapter);
	}
	
	/**
	 * 刷新成员
	 * @param members
	 */
	public void updateMember(List<UserEntity> members) {
		this.members.clear();
		this.members.addAll(members);
		
		int columns = 5;
		// Ceiling division of the cell count into rows of 5: 6 cells give (6 + 4) / 5 = 2 rows, so
		// the grid is 2 * 60dp tall.
		int rows = (adapter.getCount() + columns - 1) / columns;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth(), rows
				* dp2px(60));
		gridMember.setLayoutParams(params);
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void initData(String chatId) {
		this.chatId = chatId;
		isTop = ServiceManager.getInstance().getIImService().isChatTop(chatId,getSettingType());
		setTopMessageView();
		noBother = ServiceManager.getInstance().getIImService().isNobother(chatId,getSettingType());
		setNobotherView();
	}
	
	protected void topMessage() {
		// Pinning stores the current time as the chat's top timestamp, and unpinning stores an
		// empty string; isTop still holds the old state here, so it decides which.
		ServiceManager.getInstance().getIImService().updateTopTimestamp(isTop?"":String.valueOf(DateUtil.currentTime()),chatId);
		isTop = !isTop;
		setTopMessageView();
	}
	
	protected void noBother() {
		// The flag flips before saving, so the stored value is the new state.
		noBother = !noBother;
		ServiceManager.getInstance().getIImService().updateNobother(noBother, chatId, getSettingType());
		setNobotherView();
	}
	
	private void setTopMessageView() {
		topBox.setChecked(isTop);
	}
	
	private void setNobotherView() {
		nobotherBox.setChecked(noBother);
	}
	
	protected void setChatBackground() {
		showMemu(new String[]{getString(R.string.choose_picture), getString(R.string.clear_background)}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Option 0 starts photo picking, which ends in onCropComplete; option 1 deletes
				// the background file under the same name.
				if(which == 0){
					choosePhoto();
				}else if(which == 1){
					String newPath = FileUtil.getPhotoName(getBgFileName());
					FileUtil.delFile(newPath);
				}
			}
		});
	}
	
	@Override
	protected void onCropComplete() {
		// The cropped image is moved to the background file name, the same path that clearing the
		// background deletes.
		String path = getInitPath();
		String newPath = FileUtil.getPhotoName(getBgFileName());
		FileUtil.renameFile(path, newPath);
	}
	
	//调用相机，选择图片后需要保存图片的名称
	protected String getBgFileName(){return "";}
	

	
	/**
	 * The setting type goes with the chat id when reading and writing the pin and do-not-disturb
	 * state.
	 */
	protected abstract int getSettingType();
	protected abstract String getDeleteTip();
	protected abstract void setDeleteButton();
	protected abstract int adapterCount();
	protected abstract void kickMember(int userId);
	protected abstract void delete();
	protected abstract void clearChatRecord();
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.frame_top_msg){
			topMessage();
		}else if(v.getId() == R.id.frame_nobother_msg){
			noBother();
		}else if(v.getId() == R.id.frame_set_chat_background){
			setChatBackground();
		}else if(v.getId() == R.id.frame_clear_chat_record){
			// Clearing history and deleting both run only when the user confirms the alert.
			showAlertTip(getString(R.string.clear_msg_tip), new DialogListener() {
				@Override
				public void onDialogClick(View view) {
					clearChatRecord();
				}
			}, null);
		}else if(v.getId() == R.id.btn_delete){
			showAlertTip(getDeleteTip(), new DialogListener() {
				@Override
				public void onDialogClick(View view) {
					delete();
				}
			}, null);
		}
	}
	
	@Override
	public void callback(boolean upload, String fileId, String errorDesc) {
		// Upload errors are ignored, and so is a callback after the fragment has left its
		// activity.
		if(!TextUtils.isEmpty(errorDesc) || getActivity() == null){
			return;
		}
		getActivity().runOnUiThread(postRefresh);
	}
	
	class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return adapterCount();
		}

		@Override
		public UserEntity getItem(int position) {
			// The extra cells have no member and return null.
			return position < members.size() ? members.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity().getBaseContext())
						.inflate(R.layout.chat_setting_member_item, parent,false);

				ViewHolder vh = new ViewHolder();
				vh.imgDel = (ImageView) convertView.findViewById(R.id.img_del);
				vh.headView = (HeadView) convertView.findViewById(R.id.head_view);
				convertView.setTag(vh);
			}

			ViewHolder vh = (ViewHolder) convertView.getTag();
			// Set on every bind because recycled views keep their previous state.
			vh.imgDel.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
			if (position < members.size()) {
				UserEntity user = members.get(position);
				vh.headView.updateHead(user.getUserId(), user.getUserName(),false, false);
			} else {
				// Extra cells never show the delete badge, even in edit mode.
				vh.imgDel.setVisibility(View.GONE);
				if (position == members.size()) {
				    vh.headView.setDefaultImage(R.drawable.icon_add_circle);
				} else {
					vh.headView
							.setDefaultImage(R.drawable.icon_delete_circle);
				}
			}

			return convertView;
		}

		class ViewHolder {
			HeadView headView;
			ImageView imgDel;
		}
	}
	
	///////异步任务-list刷新
	class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			List<UserEntity> users = new ArrayList<UserEntity>();
			users.addAll(members);
			members.clear();
			members.addAll(users);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	
}
