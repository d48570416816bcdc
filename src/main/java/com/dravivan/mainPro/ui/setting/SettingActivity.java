/*
 * Shows a settings list built from the userinfo_info_edit_item string array, with a footer that
 * holds the exit button. onCreate fills list through initData and hands it, with the row-kind
 * array type, to SettingAdapter. Item taps are routed by position to the voice settings, chat
 * clearing, password editing, update link and about screens. Exiting logs out once and marks
 * released, so onDestroy releases application resources. It then broadcasts ACTION_FINISH after a
 * delay.
 */
package com.dravivan.mainPro.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dravivan.basePro.DravivanApplication;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.mainPro.R;
import com.lanmenix.coreBusi.contact.EdiePsdActivity;
import com.lanmenix.coreBusi.talk.MessageVoiceLayout;
import com.lanmenix.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends SecondaryActivity implements
		View.OnClickListener, JBusiCallback {

	private ListView listView;
	private Button exitBtn;
	private View footerView;
	private TitleModule titleModule;
	/**
	 * Row data in array order: first is the label and second is a status text, which the adapter
	 * turns into a tip marker when it is non-empty.
	 */
	List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
	/**
	 * Row kind per position, read by SettingAdapter: 0 is a title row and 1 is a content row.
	 * Positions 0, 2 and 5 are titles, so every position handled in the click switch (1, 3, 4, 6,
	 * 7) is a content row. The string array must have no more than nine entries, because the
	 * adapter indexes this array by list position.
	 */
	int[] type = new int[] { 0, 1, 0, 1, 1, 0, 1, 1, 1};
	private Handler handler = new Handler();
	private boolean released = false;// 退出是是否已经释放普通模块资源

	public static void actionLuanch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(),
				SettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_info_edit);
		mActionBar.hide();
		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.app_edit));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initCompenent();
		initData();
		SettingAdapter adapter = new SettingAdapter(list, this, type);
		// The footer is added before setAdapter, which older ListView versions require. With nine
		// rows the footer sits at position 9 and falls to the default case.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				switch (position) {
				case 1:
					MessageVoiceLayout.actionLuanch(SettingActivity.this);
					break;
				case 3:
					clearChat();
					break;
				case 4:
					EdiePsdActivity.actionLuanch(SettingActivity.this);
					break;
				// Position 6 is the row that initData marks with the new-version status. The
				// update URL is opened with ACTION_VIEW only when the access service returns a
				// non-empty one.
				case 6:
					String url = ServiceManager.getInstance()
							.getIAccessService().getUpdateUrl(
									SettingActivity.this.getBaseContext());
					if (!TextUtils.isEmpty(url)) {
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
					break;
				case 7:
					AboutActivity.actionLuanch(SettingActivity.this, 0);
					break;

				default:
					break;
				}
			}
		});
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_exit:
					doExit();
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Only doExit sets released, so application resources are released only when the activity
		// closes after an exit.
		if (released) {
			DravivanApplication.getInstance().releaseResource();
		}
		super.onDestroy();
	}

	private synchronized void initData() {
		String[] title = getResources().getStringArray(R.array.userinfo_info_edit_item);
		for (int i=0;i<title.length;i++) {
				Pair<String,String> map = null;
			// Only index 6 carries a status: the have-new-version text when the access service
			// reports an update, otherwise an empty string, which keeps its tip hidden.
			if (6 == i) {
				String status;
				if (!ServiceManager.getInstance().getIAccessService()
						.hasUpdate(getBaseContext())) {
					status = "";
				} else {
					status = getString(R.string.have_new_version);
				}
				map= new Pair<String,String>(title[i], status);
			} else {
				map = new Pair<String,String>(title[i], "");
			}
			list.add(map);
		}
	}

	private synchronized void clearChat() {
		DialogUtil.showTwoButtonDialog(this,
				new DialogUtil.DialogParams(null,
						getString(R.string.delete_chat_tip), new View.OnClickListener() {

							@Override
							public void onClick(View clickView) {
								// The dialog listener receives clicks from both buttons, and
								// messages are deleted only for the confirm button.
								if (clickView.getId() == R.id.dialog_sure_btn) {
									delete();
								}
							}
						}));
	}

	private void initCompenent() {
		listView = (ListView) findViewById(R.id.drawer2);
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.listview_footer, listView, false);
		exitBtn = (Button) footerView.findViewById(R.id.btn_exit);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void callback(Object object, int serviceId, int funcId,
			String errorDesc) {

	}

	private void doExit() {
		// The guard makes repeated exit taps do nothing once logout has started. released also
		// tells onDestroy to release application resources.
		if (!released) {
			ServiceManager
					.getInstance()
					.getIAuthService()
					.setLastSerialLoged(
							ServiceManager.getInstance().getIAuthService()
									.getSelfId(), false);
			showProgress(getResources().getString(R.string.app_isexit));
			ServiceManager.getInstance().getIAccessService().logout();
			released = true;
			// After 1500 ms the progress dialog is dismissed and the ACTION_FINISH broadcast
			// defined by the base class is sent.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					Intent intent = new Intent();
					intent.setAction(ACTION_FINISH);
					sendBroadcast(intent);
				}
			}, 1500);
		}
	}

	private void delete() {
		ServiceManager.getInstance().getIImService().delMessages();
	}

}
