/*
 * Lists organization notifications and friend invitations together in one list, merged from two
 * tables and sorted together. onCreate builds the title and list, starts a background load, marks
 * both kinds as read and registers for notifications from the organize and friend services, and
 * onDestroy unregisters the same ids. Service notifications and callbacks from service ids 32 or
 * 99 mark entries read again and reload without a progress dialog. A returning detail screen also
 * triggers a reload. Tapping a row opens contact details for an application or an invitee.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotifyActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,JBusiNotifier,JBusiCallback{
	private static final String TAG = NotifyActivity.class.getSimpleName();
	/**
	 * Handled by UIHandler to end a pull-to-refresh animation if one is running.
	 */
	protected static final int MSG_REFRESH_DONE = 1;
	/**
	 * Request code for the contact detail screen; any result for it triggers a reload.
	 */
	protected static final int REQ_CODE_CONDETAIL = 994;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private NotifyAdapter adapter;
	private TitleSecondModule titleModule; 

	public static void actionLuanch(Activity acti){
		Intent intent = new Intent(acti.getBaseContext(),NotifyActivity.class);
		acti.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_layout);
		initTitle();
		initView();
		loadData(true);
		OrganizeNotifyTable.getInstance().updateStatus(1);
		// Each id registered here must be unregistered in onDestroy; an id added here but not
		// there leaves the destroyed activity registered with the service.
		ServiceManager.getInstance().getIOrganizeService().registNotifier(25,this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(14,this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(11,this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(16,this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(29,this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(28,this);
		
		ServiceManager.getInstance().getIOrganizeService().registNotifier(17,this);
		
		ServiceManager.getInstance().getIFriendService().registNotifier(2,this);
		updateMessageRead();
	}
	private void updateMessageRead(){
		OrganizeNotifyTable.getInstance().updateStatus(1);
		FriendInviteTable.getInstance().updateInviteReadStatus(1);
	}
	private void initTitle() {
		mActionBar.hide();

		titleModule = new TitleSecondModule(findViewById(R.id.title_container),this,null);
		titleModule.setActionTitle(getString(R.string.str_orgnotify_title));
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
		pullToRefreshListView.setShowIndicator(false);
		// With pull-to-refresh disabled the user cannot pull, so the list changes only through
		// loadData.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new NotifyAdapter(NotifyActivity.this,this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is shifted by one from the adapter index, e.g. the first data
				// row arrives as position 1 and reads item 0.
				Object fri =adapter.getItem(position - 1);
				if(fri instanceof NotifyEntry){
					NotifyEntry notify=(NotifyEntry)fri;
					onOrgNotifyClick(notify);
				}else{
					// Anything that is not a NotifyEntry is cast to FriendInvite; invites with
					// status 1 open nothing.
					FriendInvite invite=(FriendInvite)fri;
					if(invite.getStatus()!=1){
					//跳转到通讯录个人信息
					ContactInfoActivity.actionLuanch(NotifyActivity.this,invite.getUserId(),invite.getUserName());
					}
				}
			}
		});
	}
	/**
	 * Only applications with ack 0 act. Type 11 opens the contact screen for a result, with the
	 * applicant's id, name and the whole entry. Type 20 only shows a tip when the organization is
	 * not stored locally and there is no network.
	 */
	private void onOrgNotifyClick(NotifyEntry nofity){
		ApplyEntry mApply=nofity.getApplyEntry();
		if(mApply != null){
			if (mApply.getAck() == 0) {
				if(mApply.getType()==11){
					try {

						// 通告呈查看详情
						Class<?> mcArray = Class.forName("com.lanmenix.coreBusi.contact.ContactInfoActivity");
						startActivityForResult(new Intent(this, mcArray).putExtra("INVITE_ID", mApply.getUserId()).putExtra("INVITE_NAME", mApply.getNickName())
								.putExtra("ORG_NOTIFY", nofity), REQ_CODE_CONDETAIL);
					} catch (Exception er) {
						LogUtil.printError(TAG, "to personInfoActivity error:" + er.toString());
					}
				}else if(mApply.getType()==20){
					if(!OrganizeTable.getInstance().exist(mApply.getOrgId())){
						if(!DeviceHelper.isNetConnect(getApplicationContext())){
							showTip(getString(R.string.system_error));
						}
					}
				}
			}
		}
	}

	private void loadData(boolean showDlg){
		// Any open progress dialog is dismissed first, so only one is shown.
		if(showDlg){
			dismissProgress();
			showProgress(getString(R.string.load_wait));
		}
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {

			@Override
			public void run() {

				// Both tables are queried on a worker thread, and the merged list is handed to the
				// adapter on the UI thread.
				List<INotifyEntry> list=new ArrayList<INotifyEntry>();
				OrganizeNotifyTable.getInstance().queryNotifysAll(list);

				List<INotifyEntry> temp=new ArrayList<INotifyEntry>();
				FriendInviteTable.getInstance().queryInvitesNotify(temp);


				list.addAll(temp);
				// Sorting uses the entries' own compareTo, which puts organization notifications
				// and invites into one order.
				Collections.sort(list);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The dialog is dismissed on every completion, including loads started
						// with showDlg false.
						dismissProgress();
						if(adapter!=null){
							adapter.setDataSource(list);
						}
					}
				});
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Created during field initialisation on the main thread, so its messages are handled there.
	 */
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_DONE:
				if(pullToRefreshListView != null){
					if(pullToRefreshListView.isRefreshing()){
						pullToRefreshListView.onRefreshComplete();
					}
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		LogUtil.d(TAG, "notify  serviceId:"+serviceId+"  notifyId:"+notifyId);
		// Events from other services are ignored; a matching notify id marks everything read again
		// and reloads quietly.
		if(serviceId==32||serviceId==99){
			switch(notifyId){
			case 2:
			case 11:
			case 14:
			case 16:
			case 17:
			case 25:
			case 28:
			case 29:
				updateMessageRead();
				loadData(false);
				break;
			}
		}
	}

	@Override
	public void callback(Object object, int serviceId, int funcId,
			String errorDesc) {
		LogUtil.d(TAG, "callback  serviceId:"+serviceId+"  funcId:"+funcId);
		if(serviceId==32||serviceId==99){
			switch(funcId){
			case 7:
				// An empty errorDesc means success. Otherwise errorDesc holds a string resource id
				// as decimal text, and non-numeric text would throw NumberFormatException.
				if(TextUtils.isEmpty(errorDesc)){
					loadData(false);
				}else{
					showTip(getString(Integer.parseInt(errorDesc)));
				}
				break;
			case 12:
			case 15:
				loadData(false);
				break;
			}
		}

	}
	@Override
	protected void onDestroy() {
		// Mirrors the registrations in onCreate, id for id, before the activity is torn down.
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(25,this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(14,this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(11,this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(16,this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(29,this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(28,this);
		
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(17,this);
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(2,this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for every result code, since the detail screen may have changed the entry's
		// state.
		if(requestCode==REQ_CODE_CONDETAIL){
			loadData(false);
		}
	}

}
