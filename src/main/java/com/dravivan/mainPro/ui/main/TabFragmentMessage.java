/*
 * Hosts the message tab, where two segment buttons toggle between a chat list and an organization
 * subscription list, both embedded child fragments. A notice button opens organization
 * notifications and clears a red tip. The menu button opens a dropdown popup in the KCB product
 * and a search screen otherwise. From onCreate to onDestroy the fragment is the organization
 * service's notifier for seven notify ids, and any of them shows the notice tip. Scanned QR text
 * is resolved as friend, organization, URL or plain text, and the friend and organization requests
 * report back through callback, which shows a toast.
 */
package com.dravivan.mainPro.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.mainPro.R;
import com.dravivan.org.OrgDetailActivity;
import com.dravivan.org.OrgNotifyActivity;
import com.dravivan.org.OrganizationFragment;
import com.dravivan.org.SearchMainActivity;
import com.dravivan.org.SearchOrgActivity;
import com.lanmenix.coreBusi.contact.AddContactFrontPageActivity;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.coreBusi.talk.CreateGroupActivity;
import com.lanmenix.coreBusi.talk.MessageListFragment;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;
import com.rm.zbar.scan.ZBarCaptureActivity;

public class TabFragmentMessage extends BaseFragment implements
		OnClickListener, JBusiCallback, JBusiNotifier {

	private final static String TAG = TabFragmentMessage.class.getSimpleName(); 
	// 切换组
	private static int INDEX_SUBSCRIBE = 0;
	private static int INDEX_CHAT = 1;
	/**
	 * curIndex starts at INDEX_SUBSCRIBE so that the switch2Chat call in onCreateView passes its
	 * guard. On first creation it goes 0 to 1, styling the buttons and showing the chat list.
	 */
	private int curIndex = INDEX_SUBSCRIBE;
	
	// 切换标题
	private Button btnSubscribe;
	private Button btnChat;

	private MessageListFragment messageFragment;
	
	// 订阅信息
	private OrganizationFragment orgMsglistFragment;
	private ImageButton menu;
	//通知提示
	private View msgNotifyTip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_common_tab_message,
				container, false);


		// Same lookup as elsewhere: the activity's fragment manager first, then the child manager.
		// Both fragments are dereferenced later by the switch methods.
		messageFragment = (MessageListFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.fragment_chat_message);
		if (messageFragment == null ) {
			messageFragment = (MessageListFragment) getChildFragmentManager()
					.findFragmentById(R.id.fragment_chat_message);
		}
		orgMsglistFragment = (OrganizationFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.fragment_org_message);
		if (orgMsglistFragment == null) {
			orgMsglistFragment = (OrganizationFragment) getChildFragmentManager()
					.findFragmentById(R.id.fragment_org_message);
		}

		btnSubscribe = (Button) view.findViewById(R.id.btn_subscribe);
		btnSubscribe.setOnClickListener(this);
		btnChat = (Button) view.findViewById(R.id.btn_chat);
		msgNotifyTip = view.findViewById(R.id.msg_tip);
		btnChat.setOnClickListener(this);

		view.findViewById(R.id.ibtn__common_notice).setOnClickListener(this);

		menu = (ImageButton) view.findViewById(R.id.ibtn_menu);
		// Both branches attach the same listener, and onClick chooses the action by product.
		// Outside KCB the icon becomes a search icon and the notify_tip view is hidden.
		if(ProductConfig.isKCB()){
			menu.setOnClickListener(this);
		}else{
			menu.setOnClickListener(this);
			menu.setImageResource(R.drawable.ic_search_menu);
			view.findViewById(R.id.notify_tip).setVisibility(View.GONE);
		}

		switch2Chat();
		return view;
	}

	private void switch2Subscribe() {
		
	 	// The guard makes a tap on the already active button do nothing. The chat list is hidden
	 	// and the subscription list shown in separate transactions, and refreshSubscribe then
	 	// reloads it.
	 	if (curIndex != INDEX_SUBSCRIBE) {
			curIndex = INDEX_SUBSCRIBE;
			messageFragment.getFragmentManager().beginTransaction()
				.hide(messageFragment).commit();
			btnSubscribe
					.setBackgroundResource(R.drawable.left_button_pressed);
			btnSubscribe.setTextColor(getResources().getColor(
					R.color.contact_switch_text_color));
			btnChat
					.setBackgroundResource(R.drawable.right_button_default);
			btnChat.setTextColor(getResources().getColor(
					R.color.white));
			orgMsglistFragment.getFragmentManager().beginTransaction()
					.show(orgMsglistFragment).commit();
			orgMsglistFragment.refreshSubscribe();
		} 
		
	}

	private void switch2Chat() {
		LogUtil.d(TAG, "switch2Chat");
		if (curIndex != INDEX_CHAT) {
			curIndex = INDEX_CHAT;
			btnChat.setBackgroundResource(R.drawable.right_button_pressed);
			btnChat.setTextColor(getResources().getColor(
					R.color.contact_switch_text_color));
			btnSubscribe
					.setBackgroundResource(R.drawable.left_button_default);
			btnSubscribe.setTextColor(getResources().getColor(
					R.color.white));
			
			// Hides the subscription list and shows the chat list in one transaction through
			// messageFragment's manager. This relies on both fragments belonging to that same
			// manager.
			messageFragment.getFragmentManager().beginTransaction()
					.hide(orgMsglistFragment).show(messageFragment).commit();
		}
	}

	private void jumpNotice(){
		OrgNotifyActivity.actionLuanch(getActivity());
	}

	private PopupWindow mPopupWindow;

	private void showMenu() {
		// Toggles the popup: a showing popup is dismissed and its reference dropped, so the next
		// open rebuilds it. Otherwise the popup is built lazily and anchored under the menu
		// button.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			if (mPopupWindow == null) {
				initPopuptWindow();
			}
			mPopupWindow.showAsDropDown(menu);
		}
	}

	@SuppressLint("InflateParams")
	private void initPopuptWindow() {

		// Inflated with no parent because the popup window has none; its size is set to
		// wrap_content below instead.
		LayoutInflater layoutinflater = LayoutInflater
				.from(getActivity());
		View popupWindow_view = layoutinflater.inflate(
				R.layout.search_add_windown_layout, null, false);

		// Rows 1 and 4 and their labels start hidden, then the product blocks adjust them. In KCB,
		// rows 2 and 3 stay visible with textView3 hidden. Outside KCB, after both blocks, row 1
		// and row 2 remain, while rows 3 and 4 and textViews 1, 3 and 4 are hidden.
		popupWindow_view.findViewById(R.id.relayout1).setVisibility(View.GONE);
		popupWindow_view.findViewById(R.id.textView1).setVisibility(View.GONE);
		popupWindow_view.findViewById(R.id.relayout4).setVisibility(View.GONE);
		popupWindow_view.findViewById(R.id.textView4).setVisibility(View.GONE);




		if(!ProductConfig.isKCB()){
			popupWindow_view.findViewById(R.id.relayout1).setVisibility(View.VISIBLE);
			popupWindow_view.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
			popupWindow_view.findViewById(R.id.relayout4).setVisibility(View.VISIBLE);
			popupWindow_view.findViewById(R.id.textView4).setVisibility(View.GONE);

			popupWindow_view.findViewById(R.id.relayout3).setVisibility(View.GONE);
			popupWindow_view.findViewById(R.id.textView3).setVisibility(View.GONE);
		}else{
			popupWindow_view.findViewById(R.id.textView3).setVisibility(View.GONE);
		}

		if(!ProductConfig.isKCB()){
			popupWindow_view.findViewById(R.id.relayout4).setVisibility(View.GONE);
			popupWindow_view.findViewById(R.id.textView1).setVisibility(View.GONE);
		}
		// Each row launches its screen and then dismisses the popup; mPopupWindow is set by the
		// time any row can be tapped.
		popupWindow_view.findViewById(R.id.relayout2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						CreateGroupActivity.actionLuanch(getActivity(), null, null);
						mPopupWindow.dismiss();
					}
				});

		popupWindow_view.findViewById(R.id.relayout3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ZBarCaptureActivity.class);
						// The literal 200 matches the request code used by the personal center's
						// scanner; onActivityResult here reads only the returned data.
						startActivityForResult(intent, 200);
						mPopupWindow.dismiss();
					}
				});
		popupWindow_view.findViewById(R.id.relayout4).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchOrgActivity.actionLuanch(getActivity());
						mPopupWindow.dismiss();
					}
				});

		popupWindow_view.findViewById(R.id.relayout1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						AddContactFrontPageActivity.actionLuanch(getActivity());
						mPopupWindow.dismiss();
					}
				});

		mPopupWindow = new PopupWindow(popupWindow_view);
		mPopupWindow.setWindowLayoutMode(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// Android versions, which setOutsideTouchable relies on.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		// The popup takes focus, so an outside tap, including one on the menu button, only
		// dismisses it.
		mPopupWindow.setFocusable(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same order as for any scan: friend id, organization id, URL, and finally plain text
		// shown in a dialog; an empty result stops here.
		if (data != null) {
			String value = data.getStringExtra("result");
			if(TextUtils.isEmpty(value)) {
				return;
			}
			int friendId = ResourceUtil.getFriendId(getActivity(), value);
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
	public void callback(Object object, int serviceId, final int funcId,
			final String errorCode) {

		// Service 99 with function 21 gets the add-friend toasts, and service 32 with function 19
		// gets the organization-subscription toasts; other replies are ignored. An empty errorCode
		// chooses the success text. isInvalid is checked before posting to the main handler, and
		// getActivity is read only when the runnable runs.
		if (!isInvalid() && serviceId == 99
				&& funcId == 21) {
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(),
							TextUtils.isEmpty(errorCode) ? R.string.add_friend_success_pass: R.string.add_friend_error,
									Toast.LENGTH_LONG)
							.show();
				}
			});
		} else if (!isInvalid() && serviceId == 32
				&& funcId == 19) {
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(),
							TextUtils.isEmpty(errorCode) ? R.string.org_sub_ok: R.string.org_sub_error,
									Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat:
			switch2Chat();
			break;
		case R.id.btn_subscribe:
			switch2Subscribe();
			break;
		case R.id.ibtn_menu:
			// In KCB the menu button toggles the dropdown popup; otherwise it opens the search
			// screen directly.
			if(ProductConfig.isKCB()){
				showMenu();
			}else{
				SearchMainActivity.actionLuanch(getActivity());
			}
			break;
		case R.id.ibtn__common_notice:
			jumpNotice();
			// The red tip is cleared as soon as the notice screen is opened, and only a later
			// notify shows it again.
			showNotifyTip(false);
			break;
		}
	}

	private void showNotifyTip(boolean isShow){
		msgNotifyTip.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		// The seven ids match those registered in onCreate, and any one of them shows the tip on
		// the UI thread. Other ids fall through with no effect.
		switch (notifyId) {
			case 11:
			case 14:
			case 16:
			case 17:
			case 25:
			case 28:
			case 29:
				Activity ack = getActivity();
				if(ack != null) {
					ack.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showNotifyTip(true);
						}
					});

				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than with the view, so the fragment receives these ids for
		// its whole lifetime. Each registration has a matching unregister in onDestroy.
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(25,this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(14,this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(11,this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(16,this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(29,this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(17,this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(28,this);

	}

	@Override
	public void onDestroy() {
		// All seven ids are removed before super.onDestroy, and their order does not matter.
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(25,this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(14,this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(11,this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(16,this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(29,this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(28,this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(17,this);
		super.onDestroy();
	}
}
