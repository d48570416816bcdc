/*
 * Activity that lists organization notifications stored in OrganizeNotifyTable. onCreate builds
 * the title and list, loads rows on a background thread and hands them to OrgNotifyAdapter on the
 * UI thread, sets the table status to 1, and registers this activity on the organize service for
 * seven notify ids; onDestroy unregisters the same seven. A service-32 notify with one of those
 * ids, a service-32 callback for func 12 or 15 (the adapter passes this activity as its callback),
 * and any return from a detail screen each reload the list. Tapping a still-pending row opens
 * contact info or organization detail depending on its type.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class OrgNotifyActivity extends SecondaryActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, JBusiNotifier, JBusiCallback {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;

	private OrgNotifyAdapter adapter;
	protected static final int MSG_REFRESH_DONE = 1;
	private TitleSecondModule titleModule;
	/**
	 * Shared request code for both detail screens; onActivityResult reloads the list whenever it
	 * comes back.
	 */
	protected static final int REQ_CODE_CONDETAIL = 994;
	private static final String TAG = OrgNotifyActivity.class.getSimpleName();

	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_DONE:
				// Completes the pull animation only when one is running, so calling
				// onRefreshComplete on an idle list is avoided.
				if (pullToRefreshListView != null
						&& pullToRefreshListView.isRefreshing()) {
					pullToRefreshListView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static launcher that starts this activity with an explicit Intent.
	 */
	public static void actionLuanch(Activity ctxt) {
		ctxt.startActivity(new Intent(ctxt.getBaseContext(),
				OrgNotifyActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orgnotify_layout);
		initTitle();
		initView();
		loadData(true);
		// Sets the status via OrganizeNotifyTable as soon as the screen opens; notify does the
		// same again for every matching event.
		OrganizeNotifyTable.getInstance().updateStatus(1);

		// Each registration here has a matching unRegistNotifier in onDestroy; adding an id means
		// updating onDestroy and the switch in notify too.
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(25, this);
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.registNotifier(14, this);

		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.registNotifier(11, this);

		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.registNotifier(16, this);

		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.registNotifier(29, this);

		ServiceManager
		.getInstance()
		.getIOrganizeService()
		.registNotifier(28, this);
		
		ServiceManager
		.getInstance()
		.getIOrganizeService()
		.registNotifier(17, this);
	}

	private void initTitle() {
		mActionBar.hide();
		titleModule = new TitleSecondModule(findViewById(R.id.title_container),
				this, null);
		titleModule.setActionTitle(getString(R.string.str_orgnotify_title));
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
		pullToRefreshListView.setShowIndicator(false);
		// Pull gestures are disabled, so the empty onPullDownToRefresh and onPullUpToRefresh
		// handlers are not reached by user pulls.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();

		// Passing this activity as JBusiCallback sends the results of the adapter's agree requests
		// to callback, which reloads the list.
		adapter = new OrgNotifyAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// PullToRefreshListView puts a header row at position 0 of its inner ListView, so
				// subtracting 1 turns the clicked position into an adapter index.
				NotifyEntry bean = adapter.getItem(position - 1);
				ApplyEntry itemEntity = bean.getApplyEntry();
				// Only entries that have an apply entry and ack 0 open anything; answered or bare
				// notifications ignore taps.
				if (itemEntity == null || itemEntity.getAck() != 0) {
					return;
				}
				// Type 11 opens the contact screen by class name through reflection; if the class
				// cannot be loaded, the exception is only logged.
				if (itemEntity.getType() == 11) {
					try {
						Intent intent = new Intent(OrgNotifyActivity.this,
								Class.forName("com.lanmenix.coreBusi.contact.ContactInfoActivity"))
								.putExtra("INVITE_ID", itemEntity.getUserId())
								.putExtra("INVITE_NAME", itemEntity.getNickName())
								.putExtra("ORG_NOTIFY", bean);
						OrgNotifyActivity.this.startActivityForResult(
								intent, REQ_CODE_CONDETAIL);
					} catch (Exception e) {
						LogUtil.printError(TAG, "to personInfoActivity error:"
								+ e.toString());
					}
				} else if (itemEntity.getType() == 20) {
					// Type 20 opens organization detail unless the org is missing from the local
					// table and there is no network, in which case an error tip is shown.
					if (!OrganizeTable.getInstance().exist(itemEntity.getOrgId())
							&& !DeviceHelper
									.isNetConnect(getApplicationContext())) {
						showTip(getString(R.string.system_error));
						return;
					} else {
						OrgDetailActivity.actionLuanch(OrgNotifyActivity.this,
								itemEntity.getOrgId(), bean,
								REQ_CODE_CONDETAIL);
					}
				}
			}

		});
	}

	/**
	 * Reloads all notifications; isShowWaitDialog is true only for the first load from onCreate,
	 * and later reloads update silently.
	 */
	private void loadData(boolean isShowWaitDialog) {
		if (isShowWaitDialog) {
			// Dismissing first keeps a second progress dialog from stacking on one already
			// showing.
			dismissProgress();
			showProgress(getString(R.string.load_wait));
		}
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				// A fresh list per load means the adapter never sees a list that the background
				// query is still filling.
				final List<NotifyEntry> contents = new ArrayList<NotifyEntry>();
				OrganizeNotifyTable.getInstance().queryNotifys(contents);

				// Adapter changes must happen on the UI thread, so the result is posted back with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						if (adapter != null) {
							adapter.setDataSource(contents);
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

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:"
				+ notifyId);
		switch (serviceId) {
		case 32:
			switch (notifyId) {
			case 11:
			case 14:
			case 16:
			case 17:
			case 25:
			case 28:
			case 29:
				OrganizeNotifyTable.getInstance().updateStatus(1);
				loadData(false);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void callback(Object object, int serviceId, int funcId,
			String errorDesc) {
		LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:"
				+ funcId);
		switch (serviceId) {
		case 32:
			switch (funcId) {
			case 12:
			case 15:
				// 刷新列表
				loadData(false);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the service stops calling into this finishing
		// activity.
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.unRegistNotifier(25, this);
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.unRegistNotifier(14,
						this);
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.unRegistNotifier(11, this);
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.unRegistNotifier(16, this);
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.unRegistNotifier(29,
						this);
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.unRegistNotifier(28, this);
		
		ServiceManager
		.getInstance()
		.getIOrganizeService()
		.unRegistNotifier(17, this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_CONDETAIL) {
			//从详情界面返回，重新查询数据库
			loadData(false);
		}
	}
}
