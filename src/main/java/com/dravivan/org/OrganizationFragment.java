/*
 * Lists the pushed organisation contents stored on the device in a pull-to-refresh list and keeps
 * that list current. Loading reads OrganizeContentTable on a pool thread and hands the rows to the
 * adapter on the UI thread. It runs when the view is created, on every resume after the first, and
 * when the organize service notifies service 32 with id 6; the fragment registers for those
 * notifications in onCreate and unregisters in onDestroy. Pulling down starts RefreshTask only
 * while JBusiService reports a connection. Tapping an item opens its content list, and a long
 * press offers deletion.
 */
package com.dravivan.org;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.impl.BaseDataService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.List;

public class OrganizationFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, JBusiNotifier {

	private static final String TAG = OrganizationFragment.class.getSimpleName();

    /**
     * Message code that UIHandler answers by ending a pull that is still running.
     */
    protected static final int MSG_REFRESH_DONE = 0x01;
	private OrganizationAdatper adapter;

	
    private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * Stays false until the first onResume, which comes right after onCreateView's own load, so
	 * that resume does not load a second time; every later resume reloads.
	 */
	private boolean isNeedUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with id 6 here and removed with the same id in onDestroy, so notify reaches
		// the fragment only between the two.
		ServiceManager.getInstance().getIOrganizeService().registNotifier(6, this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_orgnization, container, false);

        initView(rootView);

		loadData(false);

		return rootView;
	}

	private void initView(View rootView){

        pullToRefreshListView = (PullToRefreshListView)rootView.findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        // Only pulling from the top is allowed, so onPullDownToRefresh is the one refresh callback
        // that fires and onPullUpToRefresh can stay empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        listView = pullToRefreshListView.getRefreshableView();
        adapter = new OrganizationAdatper(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refreshable list puts the pull-to-refresh header row ahead of the data, so
                // list position 1 is adapter item 0; only a non-null item opens its content list.
                OrganizeContent data = adapter.getItem(position-1);
                if (data != null) {
                    OrgContentListActivity.actionLuanch(getActivity(), data.getOrgnizeId(), false);
                }
            }
        });

		// 长按删除组织推送文章
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			@SuppressWarnings("ConstantConditions")
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Same one-row offset as the click handler; returning true below consumes the long
				// press so the ordinary item click does not fire as well.
				final OrganizeContent data = adapter.getItem(position - 1);
				if (data != null) {
					DialogUtil.showMenuDialog(getActivity(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row leaves the adapter at once, and then the service is told to
							// delete the same content id on its side.
							adapter.deletePushContent(data.getContentId());
							ServiceManager.getInstance().getIOrganizeService().deletePushContent(data.getContentId());
						}
					}, true, new String[]{getString(R.string.delete)});
				}
				return true;
			}
		});

        rootView.findViewById(R.id.search_view).setOnClickListener(this);
	}


    private void loadData(final boolean isShowWaitDialog){
        // With a dialog requested, any open progress dialog is dismissed first so that only one is
        // shown.
        if(isShowWaitDialog) {
            dismissProgress();
            showProgress(getString(R.string.load_wait));
        }
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                // The database query runs on the pool thread rather than on the UI thread.
                final List<OrganizeContent> contents = OrganizeContentTable.getInstance().queryPushContents();
                // Once the fragment is detached getActivity returns null and the result is
                // dropped, since there is no activity to post it to.
                Activity ack = getActivity();
                if (ack!=null){
                    ack.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // dismissProgress runs even when loadData was called without a dialog.
                            dismissProgress();
                            if (adapter!=null){
                                adapter.setDataSource(contents);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 重新刷新Oraganization的订阅数据
     */
    public void refreshSubscribe() {
            loadData(false);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_txt_event_layout){
			createOrganization();
		}
		else if(v.getId() ==R.id.left_img_event_layout){
			toOrganizationNotifyList();
		}else if (v.getId() == R.id.search_view) {
            SearchRssActivity.actionLuanch(getActivity());
        }

	}

	private void createOrganization() {
		CreateOrgActivity.actionLuanch(getActivity());
	}

	private void toOrganizationNotifyList() {
		OrgNotifyActivity.actionLuanch(getActivity());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a connection the pull is ended at once, so the refresh indicator does not stay
        // on screen.
        if (JBusiService.getInstance().isConnected()) {
            new RefreshTask().execute();
        } else {
            pullToRefreshListView.onRefreshComplete();
        }
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

    protected static final int REQ_CODE_CONLIST = 995;

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
        LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId);
        if (serviceId == 32) {
            switch (notifyId) {
                // Id 6 reloads from the database; loadData(false) posts its view work to the UI
                // thread itself, whatever thread notify runs on.
                case 6:
                    loadData(false);
                    break;
                case 11:
                case 14:
                case 16:
                case 17:
                case 25:
                case 28:
                case 29:
                    Activity ack = getActivity();
                    if (ack!=null){
                        ack.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                default:
                    break;
            }
        }


	}

	private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_DONE) {
                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        }
    };

    /**
     * Pull-down refresh: doInBackground calls refreshOfflineData off the UI thread, passing
     * listener for status reports, and onPostExecute, which runs on the UI thread, ends the pull.
     */
    class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            BaseDataService.getInstance().refreshOfflineData(listener);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pullToRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

	@Override
	public void onDestroy() {
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(6, this);
		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedUpdate) {
            loadData(false);
        }
        if (isNeedUpdate == false) {
            isNeedUpdate = true;
        }
    }

    /**
     * Status changes are handed to setStatusTitle on the UI thread, and only while isInvalid
     * reports the fragment usable, because getActivity is called here without a null check.
     */
    BaseDataService.StatusListener listener = new BaseDataService.StatusListener() {
        @Override
        public void onStatusChanged(final int curStatus) {

            if (!isInvalid()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatusTitle(curStatus);
                    }
                });
            }
        }
    };

    private void setStatusTitle(int curStatus){
        if (JBusiService.getInstance().isConnected())
            return;
    }
}
