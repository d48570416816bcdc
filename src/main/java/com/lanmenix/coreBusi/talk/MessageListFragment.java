/*
 * Shows the chat list: a pull-to-refresh list with a search header, fixed entry rows supplied by
 * the adapter, and one row per chat box. updateListData rebuilds the shared mListData by clearing
 * it, filling it from the IM service, sorting it, and under KCB putting a subscription box first,
 * then hands it to the adapter along with the friend-invite count. Service notifications
 * registered in initData arrive in notify, which moves to the UI thread and either patches rows in
 * place or reloads the list. The connection observer and status listener keep the offline banner
 * and the title text current. Everything registered in onCreateView is released in onDestroyView.
 */
package com.lanmenix.coreBusi.talk;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.ConnectObserver;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.database.LeaveMessageTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.impl.BaseDataService;
import com.dravivan.basePro.service.impl.PushInfoService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleFragment;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.coreBusi.contact.GroupListActivity;
import com.lanmenix.coreBusi.contact.NotifyActivity;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListFragment extends TitleFragment implements View.OnClickListener, JBusiCallback, JBusiNotifier, BaseDataService.StatusListener {

	/**
	 * Positions reported by the inner ListView include two header rows ahead of the adapter rows,
	 * so click and context-menu handlers subtract 2 from them.
	 */
	protected PullToRefreshListView eListView;

	protected MsgAdapter mListAdapter;

	private ImageView imgAddView;

	private PopupWindow mPopupWindow;

	private static final String TAG = MessageListFragment.class.getSimpleName();
	
	View layoutView;
	
	/**
	 * Backing list shared with the adapter through setData. updateListData refills it, and notify
	 * edits entries in place. Under KCB, index 0 holds the subscription box.
	 */
	List<ChatBox> mListData = new ArrayList<ChatBox>();

	/**
	 * Menu item id that onContextItemSelected checks for before deleting a chat.
	 */
	private static final int CONTEXTMENU_DELETEITEM = 1000;
	
	private TextView tvNetStatus;
	
	private View searchView;
	
	private TitleModule titleModule;
	
	/**
	 * Set on JBusiService in onCreateView and cleared in onDestroyView. It reads isConnected again
	 * instead of using the parameter, and moves to the UI thread because it touches views.
	 */
	private ConnectObserver connectObserver = new ConnectObserver() {
		
		@Override
		public void onConnectStatusChanged(boolean connected) {
			if(!MessageListFragment.this.isInvalid()){
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 未连接网络
						if (tvNetStatus != null) {
							if (JBusiService.getInstance()
									.isConnected()) {
								tvNetStatus.setVisibility(View.GONE);
								setStatusTitle(BaseDataService.getInstance().getCurStatus());
							} else {
								tvNetStatus.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Reloads the list from the local store; it does not contact the server.
	 */
	protected void doRefresh() {
		updateListData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_msg_list, container, false);

		rootView.findViewById(R.id.search_view).setOnClickListener(this);
		titleModule = new TitleModule(rootView.findViewById(R.id.title_container));
		// Only KCB gets the fifth action flag and the add icon. Both builds route right-side
		// clicks to onClick.
		if(ProductConfig.isKCB()){
			titleModule.initActionMode(false, false, true, false,true);
			titleModule.setActionRightIcon(R.drawable.icon_func_add);
		}else{
			titleModule.initActionMode(false, false, true, false,false);
		}
		titleModule.setActionTitle(getString(R.string.tab_message));
		titleModule.setRightEvent(this);
		imgAddView  = (ImageView)rootView.findViewById(R.id.img_right);
			imgAddView.setOnClickListener(this);
			
		eListView = (PullToRefreshListView) rootView.findViewById(R.id.msg_list_view);
		eListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_2_refresh_message));
		eListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.relese_refresh_message));
		eListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refresh_message_ing));
		eListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		eListView.setShowIndicator(false);
		// Only starts a server refresh when connected. Otherwise it ends the refresh at once so
		// the pull indicator does not stay spinning.
		eListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(JBusiService.getInstance().isConnected()){
					new RefreshTask().execute();
				}
				else{
					eListView.onRefreshComplete();
				}
			}
		});
		// Long-pressing a row of the inner ListView leads to onCreateContextMenu below.
		eListView.getRefreshableView().setOnCreateContextMenuListener(this);
		// Added as a list header, not a separate view, so it scrolls with the rows and counts as
		// one of the two positions skipped by the handlers.
		searchView = inflater.inflate(R.layout.include_search_layout, null);
		
		TextView tvSearchHint = (TextView) searchView.findViewById(R.id.search_hint);
		tvSearchHint.setText(R.string.search_chat_hint);
		
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchActivity.actionLuanch(getActivity());
			}
		});
		
		eListView.getRefreshableView().addHeaderView(searchView);
		// The adapter must exist before initData and updateListData run, since both notify paths
		// and the reload use it.
		mListAdapter = new MsgAdapter(getActivity());
		
		// The first fill is unsorted and has no subscription box; the updateListData call further
		// down replaces it.
		doInitData();
		int inviteCount = FriendInviteTable.getInstance().queryInviteCount();
		mListAdapter.setData(mListData,inviteCount);
		eListView.setAdapter(mListAdapter);

		eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// skip the two list header views
				int i = position - 2;
				// Fixed entry rows: i 0, 1 and 2 open leave messages, notifications and groups,
				// and i == titleCount - 2 opens the share screen. Any other fixed row does
				// nothing. For example, position 3 gives i = 1, which opens notifications.
				if(i < mListAdapter.getTitleCount()){
					if(i == 0){
						getActivity().startActivity(new Intent(getActivity().getBaseContext(), LeaveMessageActivity.class));
					}else if(i == 1){
						NotifyActivity.actionLuanch(getActivity());
					}else if(i == 2){
						GroupListActivity.actionLuanch(getActivity());
					}else if (i == mListAdapter.getTitleCount() - 2)
					{
						Class<?> pushlist = null;
						// Loaded by name, so a build without this class logs the exception and
						// starts nothing.
						String aname = "com.dravivan.circle.ShareMainActivity";
						try {
							pushlist = Class.forName(aname);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						if (pushlist != null) {
							getActivity().startActivity(
									new Intent(getActivity().getBaseContext(), pushlist));
						}
					}
				}else{
					// Chat rows start after the fixed rows. With titleCount 4, position 7 gives i
					// 5 and data index 1. The unread badge is cleared locally before the next
					// screen opens.
					ChatBox u =  mListAdapter.getData(i - mListAdapter.getTitleCount());
					u.setUnreadCounte(0);
					mListAdapter.notifyDataSetChanged();
					
					// Type 4 matches the box built by rssBox and type 5 matches leavemessagebox.
					// Type 1 opens a one-to-one chat, and any other type is treated as a group
					// chat.
					if(u.getChatType() == 4)
					{
						Class<?> pushlist = null;
						String aname = "com.dravivan.org.OrgPushListActivity";
						try {
							pushlist = Class.forName(aname);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						if (pushlist != null) {
							getActivity().startActivity(
									new Intent(getActivity().getBaseContext(), pushlist));
						}
					}
					else if(u.getChatType() == 5){
						getActivity().startActivity(new Intent(getActivity().getBaseContext(), LeaveMessageActivity.class));
					}
					else if(u.getChatType() == 1){
						ServiceManager.getInstance().getIImService()
								.setMessageReadByChatId(u.getChatId(), 1);
						// The chat id is parsed as an int, so a non-numeric id throws
						// NumberFormatException here.
						ChatUI.actionLuanch(getActivity(), Integer.parseInt(u.getChatId()), u.getChatTitle());
					}else{
						ServiceManager.getInstance().getIImService()
								.setMessageReadByChatId(u.getChatId(), 2);
						
						// Looks up the group by chat id to get its name and sponsor for the group
						// chat screen.
						GroupEntity group = GroupTable.getInstance().queryGroupEntry(u.getChatId());
						
						GroupChatUI.actionLuanch(getActivity(), group.getGroupId(), group.getGroupName(),group.getSponsorId());
					}
					
				}	
					
			}
		});

		// Registration comes after the adapter is set, so notifications always have an adapter to
		// update. updateListData then produces the sorted list and the KCB box.
		initData();
		updateListData();
		
		// 未连接网络
		tvNetStatus = (TextView) rootView.findViewById(R.id.tv_net_status);
		// Sets the starting state of the banner; connectObserver keeps it current afterward.
		if (JBusiService.getInstance().isConnected()) {
			tvNetStatus.setVisibility(View.GONE);
		} else {
			tvNetStatus.setVisibility(View.VISIBLE);
		}
		JBusiService.getInstance().setConnectObser(connectObserver);
		setStatusTitle(BaseDataService.getInstance().getCurStatus());
		BaseDataService.getInstance().setStatusListener(this);
		return rootView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Positions count the two list headers, so the first chat row is titleCount + 2. Under KCB
		// the cutoff is fixed at 2, which also spares the subscription box at index 0.
		int count = mListAdapter.getTitleCount() + 1;
		if(ProductConfig.isKCB()){
			count = 2;
		}
		// The comparison is strict. With titleCount 3, count is 4, so only position 5 and later
		// get the delete entry.
		if(itemInfo.position>count){
			menu.add(0, CONTEXTMENU_DELETEITEM, 0, 
					getString(R.string.delete_chat));
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onDestroyView() {
		// Undoes every registration from onCreateView so services stop calling into a fragment
		// whose views are gone.
		unregistNotifier();
		JBusiService.getInstance().setConnectObser(null);
		BaseDataService.getInstance().setStatusListener(null);
		super.onDestroyView();
	}

	/**
	 * Must mirror initData id for id. Any notifier added there needs a matching removal here.
	 */
	private void unregistNotifier() {
		ServiceManager.getInstance().getIImService().unRegistNotifier(256, this);
		ServiceManager.getInstance().getIImService().unRegistNotifier(512, this);

		ServiceManager.getInstance().getIGroupService().unRegistNotifier(1, this);
		ServiceManager.getInstance().getIGroupService().unRegistNotifier(2, this);
		ServiceManager.getInstance().getIGroupService().unRegistNotifier(3, this);
		ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(2, this);
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(5, this);
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(2, this);
		PushInfoService.getInstance().unRegistNotifier(1, this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(6, this); 
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(25, this); 
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(14, this); 
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(11, this); 
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(16, this); 
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(29, this); 
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(17, this); 
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(28, this); 
	}

	/**
	 * Fills mListData through the IM service. updateListData clears the list first so entries are
	 * not duplicated.
	 */
	protected void doInitData() {
		ServiceManager.getInstance().getIImService().queryChatbox(mListData,0);
	}

	@Override
	public void onResume() {
		// Reloads each time the fragment returns, then broadcasts an intent whose action is the
		// main activity's class name. If that class is absent, the broadcast is skipped but the
		// title is still refreshed.
		super.onResume();
		updateListData();	
		Class<?> cls;
		try {
			cls = Class.forName("com.dravivan.mainPro.ui.main.MainActivity");
			getActivity().sendBroadcast(new Intent(cls.getName()));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		setStatusTitle(BaseDataService.getInstance().getCurStatus());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		switch(aItem.getItemId()){
		case CONTEXTMENU_DELETEITEM:
			// The data index is the position minus the fixed rows minus the two headers. With
			// titleCount 3, position 6 maps to index 1. It deletes the chat, also deletes the
			// group for type 2, then reloads and broadcasts.
			AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo)aItem.getMenuInfo();
			int count = 2;
			ChatBox chatBox = mListData.get(itemInfo.position - mListAdapter.getTitleCount() - count);
			ServiceManager.getInstance().getIImService().delChatById(chatBox.getChatId(),chatBox.getChatType());
			if(chatBox.getChatType() == 2){
				ServiceManager.getInstance().getIGroupService().delGroupById(chatBox.getChatId());
			}
			updateListData();
			getActivity().getApplicationContext().sendBroadcast(new Intent("com.dravivan.mainPro.ui.main.MainActivity"));
			return true;
		}
		return false;
	}

	/**
	 * Each service/id pair registered here is routed in notify and removed in unregistNotifier.
	 */
	private synchronized void initData() {
		ServiceManager.getInstance().getIImService().registNotifier(512, this);
		ServiceManager.getInstance().getIImService().registNotifier(256, this);
		ServiceManager.getInstance().getIFriendService().registNotifier(5, this);
		ServiceManager.getInstance().getIFriendService().registNotifier(2, this);
		ServiceManager.getInstance().getIGroupService().registNotifier(1, this);
		ServiceManager.getInstance().getIGroupService().registNotifier(2, this);
		ServiceManager.getInstance().getIGroupService().registNotifier(3, this);
		ServiceManager.getInstance().getIDepartmentService().registNotifier(2, this);
		PushInfoService.getInstance().registNotifier(1, this);	
		
		ServiceManager.getInstance().getIOrganizeService().registNotifier(6, this); 
		ServiceManager.getInstance().getIOrganizeService().registNotifier(25, this); 
		ServiceManager.getInstance().getIOrganizeService().registNotifier(14, this); 
		ServiceManager.getInstance().getIOrganizeService().registNotifier(11, this); 
		ServiceManager.getInstance().getIOrganizeService().registNotifier(16, this); 
		ServiceManager.getInstance().getIOrganizeService().registNotifier(29, this); 
		ServiceManager.getInstance().getIOrganizeService().registNotifier(17, this); 
		ServiceManager.getInstance().getIOrganizeService().registNotifier(28, this); 
	}

	/**
	 * Handles only service 99, function 21. addFriendPass in onActivityResult passes this fragment
	 * as its callback. An empty errorDesc means success; anything else shows the error toast.
	 */
	@Override
	public void callback(Object object, int serviceId, int funcId,
			final String errorDesc) {
		if(!isInvalid()){
			if (serviceId == 99
					&& funcId == 21) {
				HandlerUtil.getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(
								getActivity(),
								TextUtils.isEmpty(errorDesc) ? R.string.add_friend_success_pass
										: R.string.add_friend_error,
										Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both the image button and the title's right-side event layout toggle the add pop-up.
		if (v == imgAddView || v.getId() == R.id.right_img_event_layout) {
			showSearchAddPop();
		}else if(v.getId() == R.id.search_view){
			SearchActivity.actionLuanch(getActivity());
		}
	}

	/**
	 * When the pop-up is showing, it is dismissed and discarded, so the next tap rebuilds it.
	 * Otherwise it is built if needed and dropped down under imgAddView.
	 */
	private void showSearchAddPop() {

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {

			if (mPopupWindow == null) {
				initPopuptWindow();
			}
			mPopupWindow.showAsDropDown(imgAddView);
		}
	}

	/**
	 * Configures the pop-up window shown under the add button.
	 */
	private void initPopuptWindow() {
			View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.msg_add_popup, null, false);
			popupView.findViewById(R.id.tv_create_group).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CreateGroupActivity.actionLuanch(getActivity(), null, null);
					mPopupWindow.dismiss();
				}
			});
			// The background drawable together with outside-touchable and focusable lets a tap
			// outside the window dismiss it.
			mPopupWindow = new PopupWindow(popupView);
			mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		LogUtil.d(TAG, "notify..");
		if (!isInvalid()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Group rename: if the chat is listed, only its title is changed and the list
					// redrawn; otherwise the whole list reloads.
					if (serviceId == 98 && notifyId == 3) {
						GroupEntity gp = (GroupEntity) object;
						boolean ret = false;
						for (int i = 0; i < mListData.size(); i++) {
							if (gp.getGroupId().equals(mListData.get(i).getChatId())) {

								mListData.get(i).setChatTitle(gp.getGroupName());
								ret = true;
								break;
							}
						}
						if (ret) {
							mListAdapter.notifyDataSetChanged();
						}else{
							updateListData();
						}
					}else if (serviceId == 99) {
						// User rename updates the first chat whose numeric id equals the user id,
						// skipping rows with a null id. Every service-99 notification then reloads
						// the invite count into the adapter.
						if (notifyId == 5) {
							UserEntity ue = (UserEntity) object;
							for (int i = 0; i < mListData.size(); i++) {
								if (mListData.get(i).getChatId() != null && ue.getUserId() == Integer.parseInt(mListData.get(i).getChatId())) {
									mListData.get(i).setChatTitle(ue.getUserName());
									break;
								}
							}
						}

						int inviteCount = FriendInviteTable.getInstance().queryInviteCount();
						mListAdapter.setData(mListData,inviteCount);
						mListAdapter.notifyDataSetChanged();
					}
					else if(serviceId == 32 &&
							notifyId == 6){
						updateRss();
					}
					else if(serviceId == 32 &&
							(notifyId == 25 ||
							notifyId == 14 ||
							notifyId == 11 ||
							notifyId == 16 ||
							notifyId == 29 ||
							notifyId == 17 ||
							notifyId == 28)){
						// These organize notifications need only a redraw of the rows already
						// held.
						mListAdapter.notifyDataSetChanged();
					}
					else {
						
						// All other notifications reload the list and broadcast to the main
						// activity; service 97, id 512 also resets the title text.
						if(serviceId == 97
								&& notifyId == 512){
							titleModule.setActionTitle(getString(R.string.tab_message));
						}
						updateListData();
						getActivity().sendBroadcast(new Intent("com.dravivan.mainPro.ui.main.MainActivity"));
					}
				}
			});
		}
	}
	
	/**
	 * Order matters: clear, fill, then sort, and only then prepend the subscription box, so it
	 * stays at index 0 instead of being sorted with the chats. The sort relies on ChatBox's
	 * natural ordering.
	 */
	private void updateListData() {
		mListData.clear();
		doInitData();
		Collections.sort(mListData);
		int inviteCount = FriendInviteTable.getInstance().queryInviteCount();
		if(ProductConfig.isKCB()){
			addRss();
		}
		
		mListAdapter.setData(mListData,inviteCount);
		
	
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Inserts the leave-message box at index 0, shifting every other entry down by one.
	 */
	protected void addLeavemessage() {
		mListData.add(0,leavemessagebox()); 
	}	
	
	protected void addRss() {
		mListData.add(0,rssBox()); 
	}	
	
	/**
	 * Returns early unless KCB and both the list and the adapter hold rows. It relies on
	 * updateListData having put the subscription box at index 0.
	 */
	private void updateRss(){
		if(!ProductConfig.isKCB()){
			return;
		}
		if(mListData == null || mListData.isEmpty()){
			return;
		}
		
		if(mListAdapter == null || mListAdapter.isEmpty()){
			return;
		}
		
		ChatBox newBox = rssBox();
		
		ChatBox cacheRssBox = mListData.get(0);
		resetRssValues(cacheRssBox, newBox);
		
		// Updates both the list's entry and the adapter's item 0, so either copy shows the new
		// values.
		ChatBox showRssBox = mListAdapter.getData(0);
		resetRssValues(showRssBox, newBox);
		
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the subscription row with chat id "0" and type 4. Content and timestamp are set only
	 * when a last push exists. The unread value is a flag of 1 or 0, not a count.
	 */
	private ChatBox rssBox(){
		ChatBox chatbox = new ChatBox();
		chatbox.setChatId("0");
		chatbox.setChatTitle(getString(R.string.rss_no));
		chatbox.setChatType(4);
		OrganizeContent content = ServiceManager.getInstance()
				.getIOrganizeService().queryLastPushContent();
		if (content != null) {
			chatbox.setChatContent(content.getName());
			chatbox.setTimestamp(content.getTimeStamp());
		}
		
		boolean hasUnread = ServiceManager.getInstance()
				.getIOrganizeService().hasUnReadContent();
		chatbox.setUnreadCounte(hasUnread ? 1 : 0);
		return chatbox;
	}
	
	/**
	 * Builds the leave-message row with chat id "1" and type 5; its unread count is the number of
	 * unhandled messages.
	 */
	private ChatBox leavemessagebox(){
		ChatBox chatbox = new ChatBox();
		chatbox.setChatId("1");
		chatbox.setChatTitle(getString(R.string.leave_messge));
		chatbox.setChatType(5);
		chatbox.setUnreadCounte(LeaveMessageTable.getInstance().queryUnHandledMessageCount());
		return chatbox;
	}
	
	/**
	 * Copies only content, timestamp and unread count, so the old box keeps its id, title and
	 * type.
	 */
	private void resetRssValues(ChatBox oldBox, ChatBox newBox){
		oldBox.setChatContent(newBox.getChatContent());
		oldBox.setTimestamp(newBox.getTimestamp());
		oldBox.setUnreadCounte(newBox.getUnreadCounte());
	}
	
	/**
	 * Ignores the request and result codes and acts only on a non-empty "result" extra. A positive
	 * friend id opens the contact if known, otherwise sends addFriendPass. Other text opens as a
	 * URL when it is one, or is shown in a dialog whose button does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(data != null){
			String text = data.getStringExtra("result");
			if(!TextUtils.isEmpty(text)){
				int id = ResourceUtil.getFriendId(getActivity(), text);
				if(id > 0){
					UserEntity user = UserTable.getInstance().queryUserDetail(id);
					if(user != null){
						ContactInfoActivity.actionLuanch(getActivity(), user);
					}else{
						ServiceManager.getInstance().getIFriendService().addFriendPass(id, this);
					}
					
				}else{
					if(StringCommonUtil.isUrl(text)){
						Uri uri = Uri.parse(text);  
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
						startActivity(intent);  
					}else{
						showAlertConfirmTip(text, new DialogListener() {
							
							@Override
							public void onDialogClick(View view) {
							}
						});
					}
				}
			}
		}
		
		
	}

	/**
	 * Status changes may arrive off the main thread, so the title update is posted to the UI
	 * thread.
	 */
	@Override
	public void onStatusChanged(final int curStatus) {
		if(!isInvalid()){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setStatusTitle(curStatus); 
				}
			});
		}
	}
	
	/**
	 * Changes the title only while connected and only for the three listed states. Any other
	 * status leaves the current title.
	 */
	private void setStatusTitle(int curStatus){
		if(JBusiService.getInstance().isConnected()){
			if(curStatus == BaseDataService.STATUS_INIT){
				titleModule.setActionTitle(getString(R.string.tab_message)); 
			}else if(curStatus == BaseDataService.STATUS_RECEIVING){
				titleModule.setActionTitle(getString(R.string.message_receive_ing)); 
			}else if(curStatus == BaseDataService.STATUS_REFRESHING){
				titleModule.setActionTitle(getString(R.string.message_refresh_ing));
			}
		}
		
	}
	
	/**
	 * Runs the offline-data refresh in the background with this fragment as the callback.
	 * onPostExecute runs on the UI thread and ends the pull-to-refresh animation.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			BaseDataService.getInstance().refreshOfflineData(MessageListFragment.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			eListView.onRefreshComplete();
			super.onPostExecute(result);
		}
		
	}
	
}
