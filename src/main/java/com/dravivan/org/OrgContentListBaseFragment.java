/*
 * Shows an organization's content as a pull-to-refresh list whose rows come from a subclass
 * adapter. Loads go through the organize service with mCallBack, which turns each result into a
 * message for UIHandler. UIHandler merges the result into mData, hands mData to onDataLoadOk and
 * resets the pull mode. Pushed single items arrive through notify, are filtered by orgId and also
 * pass through UIHandler, so mData is changed in one place only. setOrgParams, setInFrontPage and
 * addLogoHead must be called before onCreateView, because the title, header, pull mode, publish
 * button and first load read those fields there.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.TitleModule;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class OrgContentListBaseFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		JBusiNotifier, View.OnClickListener {

	/**
	 * REQ_PUBLISH is the request code used when onClick opens the publish screen.
	 */
	public static final int REQ_CONTENT_DETAIL = 995;

	public static final int REQ_PUBLISH = 996;

	/**
	 * Extra keys set on the publish intent in onClick.
	 */
	public static final String PUB_TYPE = "PUB_TYPE";

	public static final String WORK_ID = "strWorkId";

	private static final String TAG = OrgContentListBaseFragment.class.getSimpleName();

	/**
	 * http请求失败
	 */
	protected static final int MSG_REFRESH_ERROR = 1015;
	/**
	 * Passed to every load and pull request and used by notify to filter pushed items; a null
	 * orgId makes notify drop every item.
	 */
	protected String orgId;

	protected String orgName;

	/**
	 * When true, the first load and both pull directions use the content-list service calls; when
	 * false, they use the push-content calls.
	 */
	protected boolean needReq;

	protected int orgType;

	protected MediaFileHelper mMediaFileHelper;

	protected PullToRefreshListView pullToRefreshListView;

	/**
	 * Only UIHandler changes this list, and the same instance is passed to onDataLoadOk. After
	 * single-item pushes, the list is re-sorted by OrganizeContent's natural ordering.
	 */
	protected List<OrganizeContent> mData = new ArrayList<OrganizeContent>();

	/**
	 * When true, pulling is always disabled, the title bar is hidden, canPub returns false and
	 * subclass adapters get hideFirst set.
	 */
	protected boolean mIsInFrontPage = false;

	protected ListView listView;

	protected TitleModule titlemodule;

	protected View emptyView;

	protected View publishView;

	/**
	 * Read once in initViews, so addLogoHead has an effect only if it is called before
	 * onCreateView.
	 */
	protected boolean homeLogo;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment. Each case handles one funcId forwarded by mCallBack or one notifyId
	 * forwarded by notify.
	 */
	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65617: {
				// For 65617 and 65619 the page is appended at the end with no duplicate check, and
				// the pull mode is then recomputed from the new last item.
				mData.addAll((List<OrganizeContent>) msg.obj);
				updateRefresh(mData);
				onDataLoadOk(mData);
				endRefresh();
				break;
			}
			case 65619: {
				mData.addAll((List<OrganizeContent>) msg.obj);
				updateRefresh(mData);
				onDataLoadOk(mData);
				endRefresh();
			}
				break;
			case 65618: {
				// For 65618 and 65620 the page is put at the front after checkMultiData has
				// removed, from the incoming list itself, items already held.
				List<OrganizeContent> result = (List<OrganizeContent>) msg.obj;
				// 去除多余的元素，防止出现重复情况
				checkMultiData(result);
				mData.addAll(0, result);
				onDataLoadOk(mData);
				endRefresh();
			}
				break;
			case 65597: {
				// indexOf relies on OrganizeContent.equals. An item that is already present is
				// ignored here, unlike case 6, which replaces it.
				int index = mData.indexOf(msg.obj);
				if (-1 == index) {
					mData.add((OrganizeContent) msg.obj);
					Collections.sort(mData);
					onDataLoadOk(mData);
				}
				break;
			}
			case 65620: {
				List<OrganizeContent> result = (List<OrganizeContent>) msg.obj;
				checkMultiData(result);
				mData.addAll(0, result);
				onDataLoadOk(mData);
				endRefresh();
			}
				break;
			// Unlike 65597, this case keeps the newer copy, so changed fields of an existing item
			// replace the old ones.
			case 6: {
				int index = mData.indexOf(msg.obj);
				// 已存在则先移除，再按排序插入
				if (-1 != index) {
					mData.remove(index);
				}
				mData.add((OrganizeContent) msg.obj);
				Collections.sort(mData);
				onDataLoadOk(mData);
				break;
			}
			// The error text is carried in msg.obj, but this case only stops the spinner and
			// resets the pull mode; mData is left unchanged.
			case MSG_REFRESH_ERROR: {
				endRefresh();
				break;
			}
			default:
				break;
			}
		}

	};
	/**
	 * Forwards download completions to the abstract onFileDownload, so subclasses can redraw rows
	 * after showPhoto has started a download.
	 */
	private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {

		@Override
		public void onFileDownload(MediaFileHelper.UiParams obj) {
			OrgContentListBaseFragment.this.onFileDownload(obj);
		}
	};

	protected JBusiCallback mCallBack = new JBusiCallback() {

		@Override
		public void callback(Object object, int serviceId, int funcId, String errorDesc) {
			LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId);
			// Callbacks from any service other than 32 are dropped.
			if (serviceId != 32) {
				return;
			}

			switch (funcId) {
			case 65617:
			case 65618:
			case 65619:
			case 65620: {
				Message msg;
				// A null or empty errorDesc counts as success and sends the result under its own
				// funcId. Otherwise MSG_REFRESH_ERROR is sent so the pull indicator still stops.
				// In both cases the list work runs on UIHandler, not on the calling thread.
				if (TextUtils.isEmpty(errorDesc)) {
					msg = UIHandler.obtainMessage(funcId);
					msg.obj = object;
				} else {
					msg = UIHandler.obtainMessage(MSG_REFRESH_ERROR);
					msg.obj = errorDesc;
				}

				msg.sendToTarget();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 检查多余的数据，并去除
	 * 
	 * @param addDatas
	 */
	private void checkMultiData(List<OrganizeContent> addDatas) {
		// With an empty mData nothing can be duplicated, so the method returns early. Example:
		// mData [A,B] and incoming [B,C,A]. B is removed and the index stays 0; C is kept and the
		// index moves to 1; A is removed, leaving [C]. The index advances only when nothing was
		// removed, so no element is skipped.
		if (null == addDatas || mData.isEmpty()) return;

		int indexAdd = 0;
		while (indexAdd < addDatas.size()) {
			OrganizeContent content = addDatas.get(indexAdd);
			if (mData.contains(content)) {
				addDatas.remove(indexAdd);
				continue;
			}

			indexAdd++;
		}
	}

	/**
	 * The pull mode depends on the last item's getIndex(). Any value other than 1 allows both
	 * directions; front-page mode overrides either result to DISABLED. Example: a last index of 12
	 * gives BOTH, and a last index of 1 gives PULL_FROM_START.
	 */
	private void updateRefresh(List<OrganizeContent> mData) {
		// 如果传入空的时候，就是本地没数据的时候，就只允许重新加载最新消息（下拉刷新）
		if(mData.isEmpty() || 1 == mData.get(mData.size() - 1).getIndex()){
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);	
			if (mIsInFrontPage) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			if (mIsInFrontPage) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	/**
	 * Stops the spinner only while a refresh is showing, then applies the same mode rule as
	 * updateRefresh. This means the prepend cases, which skip updateRefresh, still get the mode
	 * recomputed.
	 */
	private void endRefresh() {
		if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
			pullToRefreshListView.onRefreshComplete();
		}

		// 最后一条的序号为1时已无更早数据，只允许下拉刷新
		if(mData.isEmpty() || 1 == mData.get(mData.size() - 1).getIndex()){
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (mIsInFrontPage) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			if (mIsInFrontPage) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	public OrgContentListBaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for pushed ids 6 and 65597; onDestroy must unregister exactly these two ids.
		ServiceManager.getInstance().getIOrganizeService().registNotifier(6, this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(65597, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initViews must run before initData, because the load it starts ends in endRefresh, which
		// uses pullToRefreshListView.
		View root = inflater.inflate(R.layout.org_conlist_base, container, false);
		initTitle(root);
		initViews(root, inflater);
		initData();
		return root;
	}

	public void addLogoHead() {
		homeLogo = true;
	}

	private void initTitle(View rootView) {
		// setEvent(this) sends the title's icon clicks to onClick, which tells them apart by view
		// id. In front-page mode the container is hidden but still configured.
		titlemodule = new TitleModule(rootView.findViewById(R.id.title_container));
		if (mIsInFrontPage) {
			rootView.findViewById(R.id.title_container).setVisibility(View.GONE);
		}
		titlemodule.setActionTitle(orgName);
		titlemodule.setActionLeftIcon(R.drawable.icon_back);
		titlemodule.setActionRightIcon(R.drawable.icon_org_to_detail);
		titlemodule.setEvent(this);
	}

	private void initViews(View rootView, LayoutInflater inflater) {
		pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.act_list);
		pullToRefreshListView.setShowIndicator(false);
		// Both pull directions start enabled; the first loaded result narrows this through
		// updateRefresh or endRefresh.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		// listView is assigned before obtainAdapter runs, because subclass adapters are built with
		// listView.
		listView.setAdapter(obtainAdapter());
		// 此处添加HeadView
		if (homeLogo) {
			View head = inflater.inflate(R.layout.layout_home_logo, null, false);
			listView.addHeaderView(head);
		}
		emptyView = rootView.findViewById(R.id.empty_tip_txt);
		publishView = rootView.findViewById(R.id.next_item);
		publishView.setOnClickListener(this);
		rootView.findViewById(R.id.img_btn).setOnClickListener(this);
		checkPublishPermission();
		setItemEvent();
		if (mIsInFrontPage) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void checkPublishPermission() {
		// This method only ever shows the publish view; when canPub is false, the view keeps its
		// layout visibility.
		if (canPub()) {
			publishView.setVisibility(View.VISIBLE);
		}
	}

	protected boolean canPub() {
		boolean canPub = false;
		// Front-page mode always yields false. Otherwise the answer comes from the stored
		// organization entry, and a missing entry also yields false.
		if (mIsInFrontPage) {
			LogUtil.d(TAG, "mIsInFrontPage " + mIsInFrontPage);
		} else {
			OrganizeEntry oe = OrganizeTable.getInstance().queryOrgainze(orgId);
			LogUtil.printInfo(TAG, "checkPublishPermission orgId:" + orgId + "  org:" + oe);
			if (null != oe) {
				canPub = oe.canPub();
			}
		}
		return canPub;
	}

	private void initData() {
		mMediaFileHelper = new MediaFileHelper(getActivity());
		mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
		// Sets the stored content status of this organization to 1 before the first load; notify
		// does the same for each service-32 push.
		OrganizeContentTable.getInstance().updateContentStatus(orgId, 1);
		loadData(true);
	}

	@Override
	public void onClick(View v) {
		// Any click other than the two title icons, such as publishView or img_btn, opens the
		// publish screen for result REQ_PUBLISH, with PUB_TYPE 81 and WORK_ID set to orgId.
		if (v.getId() == R.id.left_img_event_layout) {
			Activity ack = getActivity();
			if(ack != null) {
				ack.finish();
			}

		}else if(v.getId() == R.id.right_img_event_layout) {
			OrgDetailActivity.actionLuanch(getActivity(), orgId);
		} else {
			try {
				// The publish activity is looked up by class name at run time; if that class
				// cannot be loaded, the click only logs the error.
				startActivityForResult(new Intent(getActivity(), Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"))
						.putExtra(PUB_TYPE, 81).putExtra(WORK_ID, orgId), REQ_PUBLISH);
			} catch (ClassNotFoundException e) {
				LogUtil.printError(TAG, e.toString());
			}
		}
	}
	
	/**
	 * Must run before onCreateView, since orgName feeds the title and orgId is used by canPub and
	 * the first load.
	 */
	protected void setOrgParams(String orgId, int orgType, String orgName, boolean needReq) {
		this.orgId = orgId;
		this.orgType = orgType;
		this.orgName = orgName;
		this.needReq = needReq;
	}

	protected void showPhoto(String userId, ImageView img, int index) {
		// When the photo file is missing, a download starts and img is left as is; the row is
		// redrawn once mFileDownLoadCallback reports through onFileDownload. An existing file is
		// shown rounded right away.
		boolean exist = FileUtil.photoExist(userId);
		if (!exist) {
			mMediaFileHelper.downloadFile(userId, 1, index, true);
		} else {
			mMediaFileHelper.showImgFileRound(userId, 1, img);
		}
	}

	protected void setItemEvent() {

	}

	protected void showEmptyTip(boolean isShow) {
		emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	protected abstract BaseAdapter obtainAdapter();

	/**
	 * isShowWait is not read. Results reach UIHandler through the funcIds that mCallBack forwards.
	 */
	public void loadData(boolean isShowWait) {
		if (needReq) {
			ServiceManager.getInstance().getIOrganizeService()
					.loadContentList(orgId, 1, mCallBack);
		} else {
			ServiceManager.getInstance().getIOrganizeService().loadPushContentList(orgId, 1, mCallBack);
		}
	}


	protected abstract void onDataLoadOk(List<OrganizeContent> data);

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId);
		// Every service-32 notification sets the stored content status of orgId to 1, even when
		// the item belongs to another organization or the id is neither 6 nor 65597.
		if (serviceId != 32) {
			return;
		}

		OrganizeContentTable.getInstance().updateContentStatus(orgId, 1);

		switch (notifyId) {
		case 6:
		case 65597: {
			OrganizeContent content = (OrganizeContent) object;
			// Null items, items of other organizations and a null orgId are all dropped before
			// reaching UIHandler.
			if (null != content && null != orgId && orgId.equals(content.getOrgnizeId())) {
				Message msg = UIHandler.obtainMessage(notifyId);
				msg.obj = object;
				msg.sendToTarget();
			}
			break;
		}
		default:
			break;
		}
	}

	protected abstract void onFileDownload(MediaFileHelper.UiParams obj);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down sends the first item's getIndex() as the start, or 0 when mData is empty;
		// pulling up sends the last item's index. Example: with a first index of 30 and a last
		// index of 21, this sends 30 and pull-up sends 21.
		int startIndex = 0;
		if (mData.size() > 0) {
			startIndex = mData.get(0).getIndex();
		}
		LogUtil.d(TAG, "onPullDownToRefresh startIndex:" + startIndex);
		if (needReq)
			ServiceManager.getInstance().getIOrganizeService()
					.onPullContentToRefreshUp(orgId, 1, startIndex, mCallBack);
		else
			ServiceManager.getInstance().getIOrganizeService()
					.onPullUpPushContentToRefresh(orgId, 1, startIndex, mCallBack);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		int startIndex = 0;
		if (mData.size() > 0) {

			startIndex = mData.get(mData.size() - 1).getIndex();
		}



		LogUtil.d(TAG, "onPullUpToRefresh startIndex:" + startIndex);

		if (needReq)
			ServiceManager.getInstance().getIOrganizeService()
					.onPullContentToRefreshDown(orgId, 1, startIndex, mCallBack);
		else
			ServiceManager.getInstance().getIOrganizeService()
					.onPullDownPushContentToRefresh(orgId, 1, startIndex, mCallBack);
	}

	@Override
	public void onDestroy() {
		// Removes the same two notifier ids that onCreate registered, and passes mCallBack to
		// cleanCallBack before the base teardown.
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(6, this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(65597, this);
		ServiceManager.getInstance().getIOrganizeService().cleanCallBack(mCallBack);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// obtainAdapter returns the adapter the subclass already built, so no new adapter is
		// created here.
		OrgConListCivilAdapter adapter = (OrgConListCivilAdapter) obtainAdapter();
		if (adapter != null) {
			adapter.stopAudioPlay();
		}
		super.onPause();
	}

	/**
	 * Must be called before onCreateView, and before obtainAdapter first runs, for hideFirst to
	 * take effect.
	 */
	public void setInFrontPage() {
		mIsInFrontPage = true;
	}

}
