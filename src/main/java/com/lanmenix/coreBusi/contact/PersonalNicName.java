/*
 * Edits the user's signature. The text box starts with the current signature from the self
 * UserEntity, and a counter shows its length against 64. The title's right button sends the text
 * through the friend service; when the reply for serviceId 99, funcId 14 carries no error, the
 * text is written to the self entity and ConfigTable and the screen closes. A notifier for id 14
 * is registered in initData and removed in onDestroy.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

public class PersonalNicName extends SecondaryActivity implements View.OnClickListener,
		JBusiCallback,JBusiNotifier {

	private static final String EXTRA_TITLE = "EXTRA_TITLE";
	private static final int MAX_SIGNATURE_LEN = 64;
	
	/**
	 * The title travels as an extra and is shown in the title bar.
	 */
	public static void actionLuanch(Activity activity, String title) {
		activity.startActivity(new Intent(activity.getBaseContext(),
				PersonalNicName.class).putExtra(EXTRA_TITLE, title));
	}

	private TitleModule titleModule;
	private EditText detailText;
	private TextView fontNumText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_detail_edit);
		mActionBar.hide();
		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getIntent().getStringExtra(EXTRA_TITLE));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
		titleModule.setActionRightText(getString(R.string.app_comple));
		titleModule.setRightEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditBasicInfo();
			}
		});
		
		initCompenent();
		initData();

	}

	private void initCompenent() {

		detailText = (EditText) findViewById(R.id.info_detail_edit);
		fontNumText = (TextView) findViewById(R.id.fontNum);
		detailText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter counts every character typed, newlines included; "ab\ncd" shows
				// 5/64.
				int number = s.length();
				fontNumText.setText(number + "/" + MAX_SIGNATURE_LEN);
			}
		});

	}

	private synchronized void initData() {
		String sig = getSignature();
		int siglen = 0;
		// 个性签名
		if (TextUtils.isEmpty(sig)) {
			detailText.setHint(getResources().getString(
					R.string.user_info_detail_nick));
		} else {
			siglen = sig.length();
			detailText.setText( sig);
			detailText.setSelection(detailText.length());
		}
		// The counter shows the characters used, as afterTextChanged does, e.g. "20/64".
		fontNumText.setText(siglen + "/" + MAX_SIGNATURE_LEN);
		
		// Paired with unRegistNotifier in onDestroy, so the registration lasts as long as the
		// screen.
		ServiceManager.getInstance().getIFriendService().registNotifier(14, this);
	}

	/**
	 * Text from the last send; kept so the success path stores exactly the value that was sent.
	 */
	private String userdetailText;
	
	@Override
	public void onClick(View v) {
	}

	private void EditBasicInfo() {
		// Newlines are removed before the length check, so "ab\ncd" is sent as "abcd"; empty text
		// or more than 64 characters sends nothing.
		userdetailText = detailText.getText().toString().replace("\n", "");
		if (userdetailText.length() > 0 && userdetailText.length() <= MAX_SIGNATURE_LEN) {
			ServiceManager.getInstance().getIFriendService().modifySignature(ServiceManager.getInstance().getIAuthService().getSelfId(), userdetailText, this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}
	

	@Override
	public void notify(Object object, int serviceId, int notifyId) {

	}

	@Override
	public void callback(final Object object, int serviceId, int funcId, final String errorMsg) {
		if (serviceId == 99) {
			switch (funcId) {
			case 14:
				// The reply is handled on the UI thread because showToast may finish the activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(object,errorMsg);
					}
				});
				break;
			}
		}
	}

	private void showToast(Object object,String errorMsg) {
		// On an error nothing is stored and the screen stays open with the typed text.
		if (TextUtils.isEmpty(errorMsg)) {
			ServiceManager.getInstance().getIAuthService().getSelfInfo().setSignature(userdetailText);
			ConfigTable.getInstance().updateSignature(userdetailText);
			finish();
		}
	}
	
	public void onTitleRightClick(View view) {
		EditBasicInfo();
	}
	
	private String getSignature(){
		String txt = ServiceManager.getInstance().getIAuthService().getSelfInfo().getSignature();
		return  txt;
	}

	@Override
	protected void onDestroy() {
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(14, this);
		super.onDestroy();
	}

}
