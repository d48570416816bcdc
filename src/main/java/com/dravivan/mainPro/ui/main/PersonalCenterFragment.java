/*
 * Shows the signed-in user's own page. It has a header fragment with the user's details, entries
 * for sharing, organizations and settings, a QR scanner entry outside the KCB product, and tips
 * for unread circle posts and an available update. onCreateView wires the views, initData asks the
 * friend service once per user for extra profile material, and updateView fills the header and
 * tips. onResume refreshes again and registers for circle notifications until onPause. Service
 * callbacks and the notifier move onto the UI thread with runOnUiThread before touching views.
 */
package com.dravivan.mainPro.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.circle.ShareMainActivity;
import com.dravivan.component.TitleModule;
import com.dravivan.config.ConfigRuntime;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.setting.SettingActivity;
import com.dravivan.org.OrgDetailActivity;
import com.dravivan.org.OrgListUI;
import com.lanmenix.coreBusi.contact.ContactHeaderFragment;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.coreBusi.contact.PersonalInfoActivity;
import com.lanmenix.util.StringCommonUtil;
import com.rm.zbar.scan.ZBarCaptureActivity;

/**
 * @ClassName: PersonalCenterFragment
 * @Description: 个人中心
 */
public class PersonalCenterFragment extends BaseFragment implements
		FHttpCallback, OnClickListener, JBusiCallback, JBusiNotifier {
	private View viewQRcode;
	/**
	 * Request code passed when the scanner activity is started from onClick.
	 */
	private static final int REQUEST_CODE_SCAN = 200;

	// 个人信息显示
	private ContactHeaderFragment fragmentHeader;

	// 新版本提醒
	private View viewNewVersionTip;

	// 自己分享
	private View viewShare;
	private View viewShareTip;

	// 设置
	private View viewSet;

	// 标题栏
	private TitleModule tb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_center,
				container, false);

		tb = new TitleModule(view.findViewById(R.id.title_container));
		tb.setActionTitle(getString(R.string.tab_mine));

		// The header is declared in the inflated layout; it is looked up in the activity's manager
		// first and then in the child manager. The lines below dereference it, so one of the two
		// lookups must find it.
		fragmentHeader = (ContactHeaderFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_contact_header);

		if (fragmentHeader == null) {
			fragmentHeader = (ContactHeaderFragment) getChildFragmentManager()
					.findFragmentById(R.id.fragment_contact_header);
		}
		// The click goes on the header fragment's root view, which belongs to that fragment rather
		// than to this layout.
		fragmentHeader.getView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalInfoActivity.actionLuanch(getActivity());
			}
		});
		viewQRcode = view.findViewById(R.id.qrcode);
		viewQRcode.setOnClickListener(this);

		// The scanner entry exists only outside the KCB product; onClick still handles its id
		// either way.
		if(ProductConfig.isKCB()){
			viewQRcode.setVisibility(View.GONE);
		}else{
			viewQRcode.setVisibility(View.VISIBLE);
		}
		viewShare = view.findViewById(R.id.my_share);
		viewShare.setOnClickListener(this);
		viewSet = view.findViewById(R.id.my_set);
		viewSet.setOnClickListener(this);
		view.findViewById(R.id.my_org).setOnClickListener(this);

		viewShareTip = view.findViewById(R.id.share_tip);
		viewNewVersionTip = view.findViewById(R.id.new_version_tip);
		// initData runs before updateView, so the first render uses cached data and the fetch's
		// success callback renders again.
		initData();
		updateView();

		return view;
	}

	/**
	 * The fetched flag lives in a preferences file named after the user id plus "EXTRA", keyed by
	 * the id as a string. For example, id 1024 gives file "1024EXTRA" and key "1024". Only a
	 * successful callback sets it, so a failed fetch is retried the next time the view is created.
	 */
	private void initData() {
		final int myId = ServiceManager.getInstance().getIAuthService()
				.getSelfId();
		SharedPreferences sp = getActivity().getSharedPreferences(myId + "EXTRA", 0);
		boolean extraFetched = sp.getBoolean(""+myId, false);
		if(!extraFetched)
		{
			ServiceManager.getInstance().getIFriendService().getExtraMaterial(myId, this);
		}
	}
	private void updateView() {

		UserEntity myInfo = ServiceManager.getInstance().getIAuthService()
				.getSelfInfo();
		fragmentHeader.updateHeaderView(myInfo);

		updateCircleTip();

		// 更新蒙层
		boolean update = ServiceManager.getInstance().getIAccessService()
				.hasUpdate(getActivity().getBaseContext());
		viewNewVersionTip.setVisibility(update ? View.VISIBLE : View.INVISIBLE);
	}

	private void updateCircleTip() {
		// 更新分享新朋友提醒
		boolean hasUnread = ConfigRuntime.getInstance().getCirclePush();
		// Every call also broadcasts an intent whose action is MainActivity's class name. This
		// happens whether or not the tip changed.
		viewShareTip.setVisibility(hasUnread ? View.VISIBLE : View.INVISIBLE);
		getActivity()
				.getApplicationContext()
				.sendBroadcast(new Intent(MainActivity.class.getName()));
	}

	@Override
	public void onResume() {
		// The view is refreshed and the host's "my center" badge updated before super.onResume.
		// The badge is only updated when the host is a MainActivity.
		updateView();
		Activity parent = getActivity();
		if (parent != null && parent instanceof MainActivity) {
			((MainActivity) parent).updateMycenterNew();
		}
		super.onResume();
		// Registration for circle notify id 3 is paired with the unregister in onPause, so circle
		// notifications only reach this fragment while it is resumed.
		ServiceManager.getInstance().getICircleService()
				.registNotifier(3, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ServiceManager.getInstance().getICircleService()
				.unRegistNotifier(3, this);
	}

	@Override
	public void callback(boolean upload, String fileId, String errorDesc) {
		if (getActivity() != null && TextUtils.isEmpty(errorDesc)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateView();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selflayout:
			PersonalInfoActivity.actionLuanch(getActivity());
			break;
		case R.id.my_share:
			ShareMainActivity.actionLuanch(getActivity());
			break;
		case R.id.my_org:
			OrgListUI.actionLaunch(getActivity());
			break;
		case R.id.qrcode:
			Intent intent = new Intent(getActivity(), ZBarCaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SCAN);
			break;
		case R.id.my_set:
			SettingActivity.actionLuanch(getActivity());
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanned text is tried in order as a friend id, then an organization id, then a URL,
		// and finally shown as plain text. Empty results end it here.
		if (data != null) {
			String value = data.getStringExtra("result");
			if(TextUtils.isEmpty(value)) {
				return;
			}
			int friendId = ResourceUtil.getFriendId(getActivity(), value);
			// A positive friend id opens the contact page if the user is stored locally. Otherwise
			// a friend request is sent, and its reply comes back through callback(Object, int,
			// int, String).
			if (friendId > 0) {
				// 默认认为是好友的id
				UserEntity userEntity = UserTable.getInstance()
						.queryUserDetail(friendId);
				if (userEntity != null) {
					ContactInfoActivity.actionLuanch(getActivity(), userEntity);
				} else {
					ServiceManager.getInstance().getIFriendService()
							.addFriendPass(friendId, this);
				}
			} else {
				final String orgId = ResourceUtil.getOrgId(getActivity(), value);
				if (!TextUtils.isEmpty(orgId)) {
					OrganizeEntry organizeEntry = OrganizeTable.getInstance()
							.queryOrgainze(orgId);
					if (organizeEntry != null) {
						OrgDetailActivity.actionLuanch(getActivity(), orgId);
					} else {
						// 向服务器请求组织ID信息
						ServiceManager.getInstance().getIOrganizeService()
								.reqSubOrganize(orgId, this);
					}
				} else {
					// Text that is neither a friend nor an organization is opened as a URL through
					// ACTION_VIEW, or else shown in a confirm dialog whose button does nothing
					// more.
					if(StringCommonUtil.isUrl(value)){
						Uri uri = Uri.parse(value);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}else{
						showAlertConfirmTip(value,new DialogListener() {

							@Override
							public void onDialogClick(View view) {
							}
						} );
					}
				}
			}
		}
	}

	@Override
	public void callback(Object object, int serviceId, int funcId,
			String errorCode) {
		final Activity act = getActivity();
		// Any successful response while attached marks the extra material as fetched. It uses
		// commit, which writes synchronously, and then refreshes the views on the UI thread.
		if (TextUtils.isEmpty(errorCode) && act != null) {
			final int myId = ServiceManager.getInstance().getIAuthService()
					.getSelfId();
			SharedPreferences sp = act.getSharedPreferences(
					myId + "EXTRA", 0);
			sp.edit().putBoolean("" + myId, true).commit();
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateView();
				}
			});
		}
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		// Only circle service 34 with notify id 3 (the id registered in onResume) refreshes the
		// tip; everything else is ignored.
		if (serviceId == 34
				&& notifyId == 3) {
			final Activity ack = getActivity();
			if (ack != null) {
				ack.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateCircleTip();
					}
				});
			}
		}
	}
}
