/*
 * Shows the detail screen for one organization, whose id comes from the "ORG_ID" intent extra. It
 * first fills mEntry and mUsers from the local tables, then asks the organize service for fresh
 * detail. Every service reply reaches mCallBack, which turns the funcId and errorDesc into a
 * Message for mHandler, so all view updates run on the handler's thread. The actor bitmask in
 * mEntry (bit 1 subscribed, bit 4 member, 0 unknown) decides which button and which popup menu
 * updateMenus and showMemu present, and each successful action rewrites that mask. Pushed changes
 * arrive through mNotify, which is registered in onCreateView and removed in onDestroy, and the
 * latest location fix is kept for sign-in requests.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.ExpandableText;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.dravivan.org.fileshare.ShareFileListActiviity;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMMapManager;
import com.lanmenix.coreBusi.contact.MyQRCodeActivity;
import com.lanmenix.coreBusi.talk.ChatUI;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the location callback so onReceiveLocation can keep the newest fix; registration
 * happens in onCreateView and is cleared in onDestroy.
 */
public class OrgDetailFragment extends BaseFragment implements RMMapManager.IRMLocationCallBack {
	private static final String TAG = OrgDetailFragment.class.getSimpleName();
	/**
	 * Intent extra key; publishContent always puts 81 under it.
	 */
	public static final String PUB_TYPE = "PUB_TYPE";
	/**
	 * Intent extra key under which publishContent passes mOrgId to the publish screen.
	 */
	public static final String WORK_ID = "strWorkId";// 群组id
	private View mRootView;

	/**
	 * Shows the trimmed subject; written by viewData and by the notifier with id 31.
	 */
	private ExpandableText mContant;
	private String mOrgId;
	/**
	 * Null until a local table row or a server detail reply supplies it; every role check
	 * (isCreater, isUser, isSubed, isUnKnow) returns false while it is null.
	 */
	private OrganizeEntry mEntry;

	private UserImgAdapter mUserImgAdapter;
	private GridView mGridView;
	private Button mButAdd;
	private View orgAgreelayout;
	private RelativeLayout mRelOrgShowHistory;
	private LinearLayout mLinOrgMember;
	private TextView mTitle;
	private TextView mAuth;
	private ImageView mImg_logo;
	private MediaFileHelper mediaFileHelper;

	/**
	 * From the IS_AGREE extra; when true, onCreateView swaps the subscribe button for the
	 * accept/reject layout and hides the right title icon.
	 */
	private boolean isAgree = false;
	/**
	 * Notification passed in the ORG_NOTIFY extra. When it is non-null, updateMenus only hides the
	 * subscribe button, processOrgAgree reads its apply entry, and a "not exist" detail error
	 * acknowledges it.
	 */
	private NotifyEntry milepostEntity;

	/**
	 * Latest fix from onReceiveLocation; null until the first callback, and sign-in is refused
	 * until it carries a non-empty address.
	 */
	protected RMLocation location;

	private TitleModule titlemodule;

	/**
	 * Full member list, shared by loadUserFromDB, the UPDATE_INFO handler, reMoveMeber and
	 * inviteMber; the grid adapter copies at most three entries from it.
	 */
	private ArrayList<OrganizeMemberEntry> mUsers = new ArrayList<OrganizeMemberEntry>();

	/**
	 * Handler message codes. Each error code is its success code plus one (10/11, 20/21, 30/31,
	 * 40/41, and so on), and error messages carry a string resource id in arg1.
	 */
	protected static final int UPDATE_INFO = 10;
	protected static final int UPDATE_INFO_ERROR = 11;

	protected static final int UPDATE_SUBSCRIPTION = 20;
	protected static final int UPDATE_SUBSCRIPTION_ERROR = 21;

	protected static final int UPDATE_UN_SUBSCRIPTION = 22;
	protected static final int UPDATE_UN_SUBSCRIPTION_ERROR = 23;
	protected static final int UPDATE_APPLY = 30;
	protected static final int UPDATE_APPLY_ERROR = 31;

	protected static final int UPDATE_QUIT = 32;
	protected static final int UPDATE_QUIT_ERROR = 33;

	protected static final int UPDATE_DEL_ORG = 40;
	protected static final int UPDATE_DEL_ORG_ERROR = 41;

	/**
	 * Not a handler code: it is passed as the ack value when the incoming notification is marked
	 * after the organization proves missing.
	 */
	protected static final int NOTIFY_USER_IOCN = 50;

	protected static final int UPDATE_ORG_ACTOR = 60;

	protected static final int ANSER_ORG_OK = 70;
	protected static final int ANSER_ORG_ERROR = 71;

	protected static final int SIGN_OK = 90;
	protected static final int SIGN_ERROR = 91;

	protected static final int GET_ORG_MEMBER_OK = 80;

	/**
	 * Redraws the member grid when a file finishes downloading. viewData replaces this callback
	 * with a logo-only one each time it renders, so after the first render this one no longer
	 * fires.
	 */
	private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
		@Override
		public void onFileDownload(final MediaFileHelper.UiParams obj) {
			mUserImgAdapter.notifyDataSetChanged();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The extras are read before loadUserFromDB so the cached entry and member list exist
		// before any view is bound.
		mOrgId = getActivity().getIntent().getStringExtra("ORG_ID");
		isAgree = getActivity().getIntent().getBooleanExtra("IS_AGREE", false);
		milepostEntity = (NotifyEntry) getActivity().getIntent().getSerializableExtra("ORG_NOTIFY");
		// Runs before inflation; it may already set mEntry, but viewData is called only after
		// every findViewById below has run.
		loadUserFromDB(mOrgId);
		mRootView = inflater.inflate(R.layout.org_detail, container, false);
		initTitle(mRootView);
		mediaFileHelper = new MediaFileHelper(getActivity());
		LogUtil.d(getClass().getSimpleName(), "onCreateView..");

		mRootView.findViewById(R.id.img_org_code).setOnClickListener(mOnClickListener);
		mImg_logo = (ImageView) mRootView.findViewById(R.id.img_org_logo);
		mImg_logo.setOnClickListener(mOnClickListener);
		mTitle = (TextView) mRootView.findViewById(R.id.txt_org_title);
		mAuth = (TextView) mRootView.findViewById(R.id.txt_org_auth);
		mContant = (ExpandableText) mRootView.findViewById(R.id.txt_org_subject);
		mGridView = (GridView) mRootView.findViewById(R.id.img_org_users);
		mLinOrgMember = (LinearLayout) mRootView.findViewById(R.id.lin_org_member);
		mButAdd = (Button) mRootView.findViewById(R.id.but_org_sub);
		orgAgreelayout = mRootView.findViewById(R.id.org_layout);
		orgAgreelayout.findViewById(R.id.btn_argee).setOnClickListener(mOnClickListener);
		orgAgreelayout.findViewById(R.id.btn_reject).setOnClickListener(mOnClickListener);
		mRelOrgShowHistory = (RelativeLayout) mRootView.findViewById(R.id.rel_org_show_history);
		mUserImgAdapter = new UserImgAdapter(getActivity());
		mLinOrgMember.setOnClickListener(mOnClickListener);
		mRelOrgShowHistory.setOnClickListener(mOnClickListener);
		// The KCB product configuration hides the extend panel and the VIP history row.
		if (ProductConfig.isKCB()) {
			mRootView.findViewById(R.id.extend_panel).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rel_org_show_vip_history).setVisibility(View.GONE);
		}

		mRootView.findViewById(R.id.tv_org_share_file).setOnClickListener(mOnClickListener);
		mRootView.findViewById(R.id.tv_org_refer).setOnClickListener(mOnClickListener);
		mRootView.findViewById(R.id.tv_org_sign).setOnClickListener(mOnClickListener);

		mButAdd.setOnClickListener(mOnClickListener);
		// This must come after initTitle, because titlemodule is only created there.
		if (isAgree) {
			mButAdd.setVisibility(View.GONE);
			orgAgreelayout.setVisibility(View.VISIBLE);
			titlemodule.showActionRightIcon(false);
		}
		// Renders the cached entry right away with reqRight true, so an unknown role (actor 0)
		// triggers an actor query before the fresh detail arrives.
		if (mEntry != null) {
			viewData(mEntry);
			updateMenus(true);
		}

		// The progress dialog opened by getOrgDetail is closed by whatever message mHandler
		// handles first, since handleMessage always dismisses progress.
		getOrgDetail();
		// Registers one notifier for organize ids 17, 31, 16 and 29 and friend id 11; onDestroy
		// removes exactly these five, so any id added here needs a matching removal there.
		ServiceManager.getInstance().getIOrganizeService().registNotifier(17, mNotify);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(31, mNotify);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(16, mNotify);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(29, mNotify);
		ServiceManager.getInstance().getIFriendService().registNotifier(11, mNotify);
		mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
		// The callback is registered before location starts, so the first fix already reaches
		// onReceiveLocation.
		RMMapManager.getInstance().registLocatioCallBack(this);
		RMMapManager.getInstance().startLocation();
		return mRootView;
	}

	/**
	 * Builds the title bar: the right icon opens showMemu and the left icon finishes the host
	 * activity.
	 */
	private void initTitle(View rootView) {
		titlemodule = new TitleModule(rootView.findViewById(R.id.title_cont));
		titlemodule.setActionTitle(getString(R.string.org_label_title));
		titlemodule.setActionLeftIcon(R.drawable.icon_back);
		titlemodule.setActionRightIcon(R.drawable.more);
		titlemodule.setEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.right_img_event_layout) {
					showMemu();
				} else if (v.getId() == R.id.left_img_event_layout) {
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Undoes every registration made in onCreateView: the five notifiers, the location callback
	 * (by setting it to null) and the location updates.
	 */
	@Override
	public void onDestroy() {

		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(17, mNotify);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(31, mNotify);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(16, mNotify);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(29, mNotify);
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(11, mNotify);
		RMMapManager.getInstance().registLocatioCallBack(null);
		RMMapManager.getInstance().stopLocation();
		super.onDestroy();
	}

	/**
	 * Returning from any launched screen reloads the entry and members from the local tables, but
	 * only while no entry is loaded; once mEntry exists the result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mEntry == null) {
			loadUserFromDB(mOrgId);
			mUserImgAdapter.setData(mUsers);
		}

	}

	/**
	 * Receives pushed service events. The isInvalid guard drops them once the fragment is no
	 * longer usable, and each branch moves its view work to the main thread through runOnUiThread
	 * or the main handler.
	 */
	private JBusiNotifier mNotify = new JBusiNotifier() {

		@Override
		public void notify(final Object object, int serviceId, int notifyId) {

			if (isInvalid()) {
				return;
			}
			// Id 31 carries the new subject string. It is shown trimmed and copied into mEntry, so
			// the creator menu's edit action passes the current text.
			if (serviceId == 32 && notifyId == 31) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						String subject = (String) object;
						mContant.setText(obtainSubject(subject));
						if(mEntry != null) {
							mEntry.setSubject(subject);
						}
					}
				});

			} else if (serviceId == 32 && notifyId == 17) {
				// Id 17 carries a pair of organization id and new actor mask. The mask is set on
				// the calling thread, and menus are refreshed on the main handler with reqRight
				// false, so no new actor query is sent.
				Pair<String, Integer> p = (Pair<String, Integer>) object;
				if (mOrgId.equals(p.first) && mEntry != null) {
					mEntry.setActor(p.second.intValue());
					HandlerUtil.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							updateMenus(false);
						}
					});
				}
			} else if (serviceId == 32 && (notifyId == 16 || notifyId == 29)) {
				// Ids 16 and 29 carry an ApplyEntry; events for other organizations are ignored.
				// mEntry is reloaded from the table and may become null if there is no row, after
				// which all role checks return false.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ApplyEntry org = (ApplyEntry) object;
						if (!mOrgId.equals(org.getOrgId())) {
							return;
						}
						mEntry = OrganizeTable.getInstance().queryOrgainze(org.getOrgId());
						updateMenus(false);
					}
				});
			} else if (serviceId == 99 && notifyId == 11) {
				// Friend id 11 only redraws the grid, so getView re-reads names and heads from the
				// friend service.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mUserImgAdapter.notifyDataSetChanged();
					}
				});
			}
		}

	};

	/**
	 * which is the row index in org_detail_menu_creater: 0 opens OrgIntroduceEditActivity with the
	 * current subject, 1 deletes after a confirmation, 2 publishes and 3 opens sign-in. The array
	 * order must match these cases.
	 */
	DialogInterface.OnClickListener mCreaterListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case 0:
					OrgIntroduceEditActivity.actionLuanch(getActivity(), mOrgId, mEntry.getSubject());
					break;
				case 1:
					showAlertTip(getString(R.string.del_org_tip),
							new DialogListener() {
								@Override
								public void onDialogClick(View view) {
									delOrg();
								}
							}, null);
					break;
				case 2:
					publishContent();
					break;
				case 3:
					showSign();
					break;
			}
		}
	};

	/**
	 * Each menu listener maps item1..item4 to the rows of the string array that showMemu pairs it
	 * with; this one serves org_detail_menu_init.
	 */
	View.OnClickListener mInitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				applyOrg();
			} else if (v.getId() == R.id.item2) {
				subOrg();
			}
		}
	};

	/**
	 * Serves org_detail_menu_sub_user: quit, unsubscribe, publish, sign-in.
	 */
	View.OnClickListener mSubUserListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				quitOrg();
			} else if (v.getId() == R.id.item2) {
				unSubOrg();
			} else if (v.getId() == R.id.item3) {
				publishContent();
			} else if (v.getId() == R.id.item4) {
				showSign();
			}
		}
	};



	/**
	 * Serves org_detail_menu_sub: apply, unsubscribe, sign-in.
	 */
	View.OnClickListener mSubListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				applyOrg();
			} else if (v.getId() == R.id.item2) {
				unSubOrg();
			} else if (v.getId() == R.id.item3) {
				showSign();
			}
		}
	};


	/**
	 * Serves org_detail_menu_user: quit, publish, subscribe, sign-in.
	 */
	View.OnClickListener mUserListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				quitOrg();
			} else if (v.getId() == R.id.item2) {
				publishContent();
			} else if (v.getId() == R.id.item3) {
				subOrg();
			} else if (v.getId() == R.id.item4) {
				showSign();
			}
		}
	};
	View.OnClickListener mOfficeSubListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				unSubOrg();
			} else if (v.getId() == R.id.item2) {
				showSign();
			}
		}
	};

	View.OnClickListener mOfficeInitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				subOrg();
			}
		}
	};

	/**
	 * Handles every clickable view in the layout. The QR code check is a separate if, so after it
	 * runs, the else-chain still executes and ends in processOrgAgree, which returns for any id
	 * other than accept or reject.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_org_code) {
				if (mEntry == null) {
					return;
				}
				// The QR payload is a string resource prefix followed directly by the organization
				// id.
				MyQRCodeActivity.actionLuanch(getActivity(), mEntry.getLogoId(), mEntry.getName(), getString(R.string.str_qrcode_org_sub) + mOrgId);
			}
			if (v.getId() == R.id.tv_org_share_file) {
				if (mEntry == null) {
					return;
				}
				// Tells the file list whether the current user is the creator and passes the raw
				// actor mask.
				ShareFileListActiviity.actionlunch(getActivity(), mOrgId,
						ServiceManager.getInstance().getIAuthService().getSelfId() == mEntry.getCreater(), mEntry.getActor());
			} else if (v.getId() == R.id.tv_org_refer) {
				// Opens a chat with the service user if one is known. Otherwise, outside KCB, a
				// service request is sent with a null callback, so no reply comes back to this
				// screen.
				UserEntity user = ServiceManager.getInstance().getIOrganizeService().getServiceUser(mOrgId);
				if (user != null) {
					ChatUI.actionLuanch(getActivity(), user.getUserId(), user.getUserName());
				} else {
					if (!ProductConfig.isKCB()) {
						ServiceManager.getInstance().getIOrganizeService().reqOrgService(mOrgId, null);
					}
				}
			} else if (v.getId() == R.id.tv_org_sign) {
				// Sign-in requires being the creator or having the member bit (4) set.
				if (!(isCreater() || isUser())) {
					showAlertConfirmTip(getString(R.string.no_right_sign), null);
					return;
				}
				if (location != null && !TextUtils.isEmpty(location.getAddress())) {
					// The position is sent as "latitude,longitude", e.g. "31.2,121.5", together
					// with the address; the reply comes back as funcId 44 and is shown as a toast.
					ServiceManager.getInstance().getIOrganizeService().reqSign(mOrgId, location.getLatitude() + "," + location.getLongitude(), location.getAddress(), mCallBack);
				} else {
					showAlertConfirmTip(getString(R.string.no_location), null);
				}
			} else if (v.getId() == R.id.but_org_sub) {

				// Toggles on the subscribed bit: actor 5 unsubscribes, actor 4 subscribes.
				if (isSubed()) {
					unSubOrg();
				} else {
					subOrg();
				}
			} else if (v.getId() == R.id.rel_org_show_history) {
				// Falls back to type 0 and an empty name while the entry is not loaded.
				int type = mEntry == null ? 0 : mEntry.getType();
				String name = mEntry == null ? "" : mEntry.getName();
				OrgContentListActivity.actionLuanch(getActivity(), mOrgId, type, name, true);
			} else if (v.getId() == R.id.lin_org_member) {

				// Opens the member screen in mode 3 with no id list, passing the creator id or 0
				// if the entry is not loaded.
				InviteOrgMemberUI.actionLaunch(OrgDetailFragment.this, mOrgId, null, 3, mEntry == null ? 0 : mEntry.getCreater());
			} else if (v.getId() == R.id.iv_org_mber_picture) {//跳转到邀请界面

				// The id of the head view inside the member grid items.
				inviteMber();
			} else if (v.getId() == R.id.img_org_logo) {
				// Opens the logo full-screen as a one-item list, starting at index 0.
				if (mEntry != null) {
					ArrayList<String> files = new ArrayList<>();
					files.add(mEntry.getLogoId());
					PhotoDisplayActivity.actionLuanch(getActivity(),
							0, files, String.valueOf(2));
				}
			} else {
				// Any other view goes to processOrgAgree, which acts only on the accept and reject
				// buttons.
				processOrgAgree(v);
			}
		}
	};

	/**
	 * Replies from service 32 only. For each funcId, an empty errorDesc means success; otherwise
	 * errorDesc is expected to hold a string resource id in decimal, which is parsed into arg1 for
	 * the handler to resolve with getString.
	 */
	JBusiCallback mCallBack = new JBusiCallback() {
		@Override
		public void callback(Object object, int serviceId, int funcId, String errorDesc) {
			if (serviceId != 32 || isInvalid()) {
				return;
			}
			switch (funcId) {
				// funcId 3 answers getOrgDetail; on success, object is the fresh OrganizeEntry.
				case 3:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_INFO;
						msg.obj = object;
						msg.sendToTarget();
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_INFO_ERROR;
						msg.arg1 = Integer.parseInt(errorDesc);
						msg.sendToTarget();
					}
					break;
				case 19:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_SUBSCRIPTION;
						msg.sendToTarget();
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_SUBSCRIPTION_ERROR;
						msg.arg1 = Integer.parseInt(errorDesc);
						msg.sendToTarget();
					}
					break;
				// funcId 4 answers reqGetActor; a failure sends no message, so the menus stay as
				// they are.
				case 4:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_ORG_ACTOR;
						msg.obj = object;
						msg.sendToTarget();
					}
					break;
				case 65737:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_UN_SUBSCRIPTION;
						msg.sendToTarget();
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_UN_SUBSCRIPTION_ERROR;
						msg.arg1 = Integer.parseInt(errorDesc);
						msg.sendToTarget();
					}
					break;
				case 13:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_APPLY;
						msg.sendToTarget();
					} else {

						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_APPLY_ERROR;
						msg.arg1 = Integer.parseInt(errorDesc);
						msg.sendToTarget();
					}
					break;
				// The quit reply's object is a pair whose second element is the user id to remove
				// from the member lists.
				case 65738:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_QUIT;
						msg.obj = object;
						msg.sendToTarget();
					} else {

						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_QUIT_ERROR;
						msg.arg1 = Integer.parseInt(errorDesc);
						msg.sendToTarget();
					}
					break;
				case 27:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_DEL_ORG;
						msg.sendToTarget();
					} else {

						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_DEL_ORG_ERROR;
						msg.arg1 = Integer.parseInt(errorDesc);
						msg.sendToTarget();
					}
					break;
				// funcIds 12 and 15 answer the two requests processOrgAgree can send, and both
				// share one pair of handler codes.
				case 12:
				case 15:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = ANSER_ORG_OK;
						msg.sendToTarget();
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = ANSER_ORG_ERROR;
						msg.arg1 = Integer.parseInt(errorDesc);
						msg.sendToTarget();
					}
					break;
				// On success, the sign reply's object is a String that is shown as a toast.
				case 44:
					if (TextUtils.isEmpty(errorDesc)) {
						Message msg = mHandler.obtainMessage();
						msg.what = SIGN_OK;
						msg.obj = object;
						msg.sendToTarget();
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = SIGN_ERROR;
						msg.arg1 = Integer.parseInt(errorDesc);
						msg.sendToTarget();
					}
					break;
			}
		}
	};

	/**
	 * Runs each reply on the thread that created the fragment. dismissProgress comes first, so any
	 * message, even an ignored one, closes the spinner.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
				// Finishes the activity before showing the tip, so the tip outlives the screen.
				case UPDATE_DEL_ORG:
					getActivity().finish();
					showTip(getString(R.string.org_del_ok));
					break;
				case UPDATE_DEL_ORG_ERROR:
					showAlertConfirmTip(getString(msg.arg1), null);
					break;
				case UPDATE_SUBSCRIPTION:
					// Sets bit 1, e.g. actor 4 becomes 5, so isSubed turns true and updateMenus
					// hides the subscribe button.
					if (mEntry != null) {
						mEntry.setActor(mEntry.getActor() | 1);
					}
					updateMenus(false);
					break;
				case UPDATE_APPLY:
					showAlertConfirmTip(getString(R.string.org_apply_ok), null);
					break;
				case UPDATE_APPLY_ERROR:
					showAlertConfirmTip(getString(msg.arg1), null);
					break;
				case UPDATE_QUIT:
					// Clears bit 4, e.g. 5 becomes 1, then removes the user id carried in the
					// reply's pair from both member lists.
					mEntry.setActor(mEntry.getActor() & ~4);
					updateMenus(false);
					reMoveMeber((Integer) ((Pair<String, Integer>) msg.obj).second);
					showTip(getString(R.string.org_quit_ok));
					break;
				case UPDATE_QUIT_ERROR:
					showAlertConfirmTip(getString(msg.arg1), null);
					break;
				case UPDATE_UN_SUBSCRIPTION:
					// Clears bit 1, e.g. 5 becomes 4.
					mEntry.setActor(mEntry.getActor() & ~1);
					updateMenus(false);
					break;
				case UPDATE_UN_SUBSCRIPTION_ERROR:
					showAlertConfirmTip(getString(msg.arg1), null);
					break;
				// The previous actor mask is saved before the fresh entry replaces mEntry and is
				// then written back into it. With no earlier entry the mask is 0, so
				// updateMenus(true) may send an actor query.
				case UPDATE_INFO:
					int actor = 0;
					if (null != mEntry) {
						actor = mEntry.getActor();
					}
					mEntry = (OrganizeEntry) msg.obj;
					mUsers.clear();
					mUsers.addAll(mEntry.getUserEntrys());
					mUserImgAdapter.setData(mUsers);
					mEntry.setActor(actor);
					viewData(mEntry);
					updateMenus(true);
					break;
				case UPDATE_INFO_ERROR:

					// A missing organization acknowledges the incoming notification and shows a
					// one-button dialog that finishes the activity on dismiss; not_need_req is
					// only logged.
					if (msg.arg1 == R.string.errcode_org_not_exist) {
						if (milepostEntity != null) {
							OrganizeNotifyTable.getInstance().updateAck(milepostEntity.getId(), NOTIFY_USER_IOCN);
						}
						DialogUtil.DialogParams p = new DialogUtil.DialogParams(null, getString(msg.arg1), null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Activity ack = getActivity();
								if (ack != null) {
									ack.finish();
								}
							}
						});
						DialogUtil.showOneButtonDialog(getActivity(), p);
					} else if (msg.arg1 == R.string.not_need_req) {
						LogUtil.d(TAG, getString(R.string.not_need_req));
					} else
						showTip(getString(msg.arg1));
					break;

				// The actor query's Integer replaces the mask; updateMenus gets false here, so an
				// answer of 0 does not trigger another query.
				case UPDATE_ORG_ACTOR:
					if (msg.obj != null) {
						mEntry.setActor((Integer) msg.obj);
						viewData(mEntry);
						updateMenus(false);
					}
					break;
				// After an accept or reject succeeds, the activity closes when the dialog is
				// dismissed; getActivity is checked because the fragment may be detached by then.
				case ANSER_ORG_OK: {
					DialogUtil.DialogParams p = new DialogUtil.DialogParams(null, getString(R.string.org_anser_ok), null, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Activity ack = getActivity();
							if (ack != null) {
								ack.finish();
							}
						}
					});
					DialogUtil.showOneButtonDialog(getActivity(), p);
				}
				break;
				case ANSER_ORG_ERROR:
					if (msg.arg1 == R.string.errcode_org_not_exist) {
						DialogUtil.DialogParams p = new DialogUtil.DialogParams(null, getString(msg.arg1), null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Activity ack = getActivity();
								if (ack != null) {
									ack.finish();
								}
							}
						});
						DialogUtil.showOneButtonDialog(getActivity(), p);
					} else
						showAlertConfirmTip(getString(msg.arg1), null);
					break;
				case SIGN_OK:
					Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case SIGN_ERROR:
					// Uses the Toast overload that takes a string resource id directly.
					Toast.makeText(getActivity(), msg.arg1, Toast.LENGTH_LONG).show();

					break;
			}
		}
	};

	/**
	 * Trims a non-empty subject; null or "" is returned unchanged.
	 */
	private String obtainSubject(String subject) {
		return !TextUtils.isEmpty(subject) ? subject.trim() : subject;
	}

	/**
	 * The second argument is 0 when the organization already has a local table row and -1
	 * otherwise; the reply comes back as funcId 3.
	 */
	private void getOrgDetail() {
		ServiceManager.getInstance().getIOrganizeService().reqGetOrganizeDetail(mOrgId,
				OrganizeTable.getInstance().exist(mOrgId) ? 0 : -1, mCallBack);
		showProgress(getString(R.string.org_detail_wait));
	}

	/**
	 * Replaces the download callback with one that redraws the logo when a download reports status
	 * 10, then draws it immediately with the default logo as fallback. The auth label is hidden
	 * when auth is empty, the member row is hidden when mUsers is empty, and the adapter is
	 * re-attached on every call.
	 */
	private void viewData(final OrganizeEntry entry) {
		mediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback() {
			@Override
			public void onFileDownload(MediaFileHelper.UiParams obj) {
				if(obj.downloadStatus == 10) {
					mediaFileHelper.showImgRoundDownload(entry.getLogoId(), mImg_logo, 0, R.drawable.org_default_logo);
				}
			}
		});
		mediaFileHelper.showImgRoundDownload(entry.getLogoId(), mImg_logo, 0, R.drawable.org_default_logo);
		mTitle.setText(entry.getName());

		if (TextUtils.isEmpty(entry.getAuth())) {
			mAuth.setText(R.string.org_un_auth);
			mAuth.setVisibility(View.GONE);
		} else mAuth.setText(R.string.org_auth);

		mContant.setText(obtainSubject(TextUtils.isEmpty(entry.getSubject()) ? "" : entry.getSubject()));
		if (mUsers.isEmpty()) {
			mLinOrgMember.setVisibility(View.GONE);
		} else {
			mLinOrgMember.setVisibility(View.VISIBLE);
			mUserImgAdapter.setData(mUsers);
		}
		mGridView.setAdapter(mUserImgAdapter);
	}

	/**
	 * The first matching rule wins. If a notification is present, the button is only hidden. For
	 * type 5, the right icon is always shown and the button only while not subscribed. For type 4,
	 * the icon shows only while subscribed; e.g. actor 0 hides the icon and shows "subscribe". For
	 * other types, a creator gets no button, and an unknown role with reqRight true asks the
	 * server (reply funcId 4).
	 */
	private void updateMenus(boolean reqRight) {
		if (milepostEntity != null) {
			mButAdd.setVisibility(View.GONE);
		} else {
			if (mEntry != null && 5 == mEntry.getType()) {
				titlemodule.showActionRightIcon(true);
				if (isSubed()) {
					mButAdd.setText(R.string.org_but_unsub);
					mButAdd.setVisibility(View.GONE);
				} else {
					mButAdd.setText(R.string.org_but_sub);
					mButAdd.setVisibility(View.VISIBLE);
				}
			} else if (mEntry != null && 4 == mEntry.getType()) {
				if (isSubed()) {
					titlemodule.showActionRightIcon(true);
					mButAdd.setText(R.string.org_but_unsub);
					mButAdd.setVisibility(View.GONE);
				} else {
					titlemodule.showActionRightIcon(false);
					mButAdd.setText(R.string.org_but_sub);
					mButAdd.setVisibility(View.VISIBLE);
				}
			} else {
				if (isCreater()) {
					mButAdd.setVisibility(View.GONE);
				} else if (isSubed()) {
					mButAdd.setText(R.string.org_but_unsub);
					mButAdd.setVisibility(View.GONE);
				} else {
					mButAdd.setText(R.string.org_but_sub);
					mButAdd.setVisibility(View.VISIBLE);
				}

				// 角色未知时向服务器查询
				if (reqRight && isUnKnow()) {
					ServiceManager.getInstance().getIOrganizeService()
							.reqGetActor(mOrgId, 0, mCallBack);
				}
			}
		}
	}

	/**
	 * Chooses the menu by the first match: creator of a non-type-5 organization, then member and
	 * subscribed, then subscribed, then member, then the init menu. E.g. a non-creator with actor
	 * 5 gets sub_user, and actor 1 gets sub.
	 */
	public void showMemu() {
		LogUtil.d(TAG, "showMemu " + (mEntry != null ? mEntry.getActor() : -1));
		if (mEntry != null && 5 != mEntry.getType() && isCreater()) {
			super.showMemu(R.array.org_detail_menu_creater, mCreaterListener);
		} else if (isUser() && isSubed()) {
			DialogUtil.showMenuDialog(getActivity(),
					new DialogUtil.DialogParams(mSubUserListener,
							getResources().getStringArray(R.array.org_detail_menu_sub_user)), true);
		} else if (isSubed()) {
			DialogUtil.showMenuDialog(getActivity(),
					new DialogUtil.DialogParams(mSubListener,
							getResources().getStringArray(R.array.org_detail_menu_sub)), true);
		} else if (isUser()) {
			DialogUtil.showMenuDialog(getActivity(),
					new DialogUtil.DialogParams(mUserListener,
							getResources().getStringArray(R.array.org_detail_menu_user)), true);
		} else {
			DialogUtil.showMenuDialog(getActivity(),
					new DialogUtil.DialogParams(mInitListener,
							getResources().getStringArray(R.array.org_detail_menu_init)), true);
		}

	}

	private void showSign() {
		OrgSignDateChooseActivity.actionLuanch(getActivity(), mOrgId);
	}

	/**
	 * The publish activity is loaded by class name; if the class is absent, the exception is
	 * logged instead of crashing. The extras are PUB_TYPE 81 and WORK_ID set to the organization
	 * id.
	 */
	private void publishContent() {
		try {
			startActivity(new Intent(getActivity(), Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"))
					.putExtra(PUB_TYPE, 81)
					.putExtra(WORK_ID, mOrgId));
		} catch (ClassNotFoundException e) {
			LogUtil.e(TAG, e);
		}
	}

	/**
	 * The request is sent before the progress dialog appears; its reply (funcId 19) dismisses it.
	 */
	private void subOrg() {
		ServiceManager.getInstance().getIOrganizeService().reqSubOrganize(mOrgId, mCallBack);
		showProgress(getString(R.string.org_sub_wait));
	}

	/**
	 * Reply arrives as funcId 65737.
	 */
	private void unSubOrg() {
		ServiceManager.getInstance().getIOrganizeService().reqUnsubscribeOrganize(mOrgId, mCallBack);
		showProgress(getString(R.string.org_un_sub_wait));
	}

	/**
	 * Uses the loaded entry's name, or asks the service for it by id; replies arrive as funcId 13.
	 */
	private void applyOrg() {
		String orgName = null;
		if (mEntry != null) {
			orgName = mEntry.getName();
		} else {
			orgName = ServiceManager.getInstance().getIOrganizeService().queryOrgainzeName(mOrgId);
		}
		ServiceManager.getInstance().getIOrganizeService().reqApplyOrganize(mOrgId,
				orgName,
				3,
				mCallBack);
		showProgress(getString(R.string.org_apply_wait));
	}

	/**
	 * Reply arrives as funcId 65738 with the removed user id.
	 */
	private void quitOrg() {
		ServiceManager.getInstance().getIOrganizeService().reqQuitOrganize(mOrgId, mCallBack);
		showProgress(getString(R.string.org_quit_wait));
	}

	/**
	 * Needs mEntry to be non-null; it is reached only from the creator menu, which requires a
	 * loaded entry. The reply arrives as funcId 27.
	 */
	private void delOrg() {

		ServiceManager.getInstance().getIOrganizeService().reqDelOrg(mOrgId, mEntry.getName(), ServiceManager.getInstance().getIOrganizeService().getSelfNick(),
				mCallBack);
		showProgress(getString(R.string.org_del_wait));
	}

	/**
	 * Replaces mEntry with the table row (possibly null) and refills mUsers in place, so the list
	 * object shared with the adapter's callers stays the same.
	 */
	private void loadUserFromDB(String orgId) {

		mEntry = OrganizeTable.getInstance().queryOrgainze(orgId);
		mUsers.clear();
		OrganizeUserTable.getInstance().queryOrgainzeMembers(orgId, mUsers);
		if (mUsers.isEmpty() && !isCreater() && isUser()) {
		}

	}

	/**
	 * Sends the ids of every member, not just the three shown, in mode 2, together with the
	 * creator id.
	 */
	private void inviteMber() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < mUsers.size(); i++) {
			list.add(mUsers.get(i).getUserId());
		}
		InviteOrgMemberUI.actionLaunch(OrgDetailFragment.this, mOrgId, list, 2, mEntry.getCreater());
	}

	/**
	 * Reject sends proc 3 and accept sends proc 2, and any other view returns. An apply entry of
	 * type 20 goes to reqAnsInviteOrganize, type 11 goes to reqProcOrganize, and other types send
	 * nothing. This relies on milepostEntity being set whenever the accept/reject layout is
	 * clickable.
	 */
	private void processOrgAgree(View v) {
		int proc = 2;
		if (v.getId() == R.id.btn_reject) {
			proc = 3;
		} else if (v.getId() == R.id.btn_argee) {
			proc = 2;
		} else {
			return;
		}
		ApplyEntry itemEntity = milepostEntity.getApplyEntry();
		int type = itemEntity.getType();
		if (type == 20) {
			ServiceManager.getInstance().getIOrganizeService()
					.reqAnsInviteOrganize(milepostEntity.getId(), itemEntity.getOrgId(), itemEntity.getUserId(), proc, 3, mCallBack);
		} else if (type == 11) {
			ServiceManager.getInstance().getIOrganizeService().reqProcOrganize(milepostEntity.getId(), itemEntity.getOrgId(), itemEntity.getUserId(), proc,
					3, mCallBack);
		}
	}

	/**
	 * Removes only the first match from mUsers and from the entry's list; the break right after
	 * each remove stops iterating a list that was just modified. The Integer is unboxed for each
	 * comparison.
	 */
	private void reMoveMeber(Integer userId) {
		Iterator<OrganizeMemberEntry> iterator = mUsers.iterator();
		while (iterator.hasNext()) {
			OrganizeMemberEntry entry = iterator.next();
			if (userId == entry.getUserId()) {
				mUsers.remove(entry);
				break;
			}
		}
		List<OrganizeMemberEntry> list = mEntry.getUserEntrys();
		if (list != null) {
			for (OrganizeMemberEntry entry : list) {
				if (userId == entry.getUserId()) {
					list.remove(entry);
					break;
				}
			}
		}
		mUserImgAdapter.setData(mUsers);
	}

	/**
	 * Keeps its own copy of at most MAX_USER_SHOW (3) members, e.g. five members show only the
	 * first three.
	 */
	public class UserImgAdapter extends BaseAdapter {

		private Context mContext;
		private int MAX_USER_SHOW = 3;
		private ArrayList<OrganizeMemberEntry> mList = new ArrayList<>();

		private AdapterView.OnItemClickListener mOnItemClickListener;

		public UserImgAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * Copies the entries, so later changes to the source list appear only after another
		 * setData call.
		 */
		private void setData(List<OrganizeMemberEntry> list) {
			mList.clear();
			for (int i = 0; i < list.size() && i < MAX_USER_SHOW; i++) {
				mList.add(list.get(i));
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public OrganizeMemberEntry getItem(int location) {
			return mList.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through ViewHolder. The head's click listener is cleared on every bind, so a
		 * recycled row does not keep an earlier listener.
		 */
		@Override
		public View getView(int location, View contentView, ViewGroup parent) {
			ViewHolder holder;
			if (null == contentView) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(mContext).inflate(R.layout.org_user_item_layout, null);
				holder.head = (HeadView) contentView.findViewById(R.id.iv_org_mber_picture);
				holder.name = (TextView) contentView.findViewById(R.id.txt_org_meber_title);
				holder.sub = (TextView) contentView.findViewById(R.id.txt_org_mber_subject);
				holder.line = contentView.findViewById(R.id.iv_org_mber_line);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			holder.head.setOnClickListener(null);
			LogUtil.d("mList.size=" + mList.size() + " location=" + location);
			if (location > 0) {
				holder.line.setVisibility(View.VISIBLE);
			}
			if (location < mList.size()) {// 用户头像
				OrganizeMemberEntry netry = getItem(location);
				holder.head.updateHead(netry.getUserId(),
						ServiceManager.getInstance().getIFriendService().getUserNick(netry.getUserId()),
						false, false);
				// Shows the member's own name when meberDataReady accepts it, otherwise the
				// nickname from the friend service.
				if (meberDataReady(netry)) {
					holder.name.setText(netry.getName());
				} else {
					holder.name.setText(ServiceManager.getInstance().getIFriendService().getUserNick(netry.getUserId()));
				}
				holder.sub.setText(netry.getTitle());
			} else {
				holder.head.setImageHeadRes(R.drawable.org_add_meber);
				holder.head.setOnClickListener(mOnClickListener);
			}

			return contentView;
		}

		private class ViewHolder {
			HeadView head;
			TextView name;
			TextView sub;
			View line;
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}
	}

	/**
	 * Overwrites the stored fix on every callback without any filtering.
	 */
	@Override
	public void onReceiveLocation(RMLocation location) {
		this.location = location;
	}

	/**
	 * Returns false for a null entry, an empty name, or a name equal to the one fixed literal
	 * below.
	 */
	private boolean meberDataReady(OrganizeMemberEntry entry) {
		boolean isReady = false;
		if (entry != null && !TextUtils.isEmpty(entry.getName()) && !"\u59d4\u5458".equals(entry.getName())) {
			isReady = true;
		}
		return isReady;
	}

	/**
	 * Compares the own user id with the creator id; false while no entry is loaded.
	 */
	private boolean isCreater() {
		return mEntry != null && (ServiceManager.getInstance().getIAuthService().getSelfId() == mEntry.getCreater());
	}

	/**
	 * Tests bit 4, e.g. actor 5: 5 & 4 = 4, so true.
	 */
	private boolean isUser() {
		return mEntry != null && (4 == (mEntry.getActor() & 4));
	}

	/**
	 * Tests bit 1, e.g. actor 4: 4 & 1 = 0, so false.
	 */
	private boolean isSubed() {
		return mEntry != null ? (1 == (mEntry.getActor() & 1)) : false;
	}

	/**
	 * True only when the mask is exactly 0, meaning no role has been learned yet.
	 */
	private boolean isUnKnow() {
		return mEntry != null && mEntry.getActor() == 0;
	}

}
