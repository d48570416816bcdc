package com.dravivan.mainPro.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.LoginRecordTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.coreBusi.contact.PwdActivity;
import com.lanmenix.networkbase.protocol.VersionInfo;

/**
 * Login with phone number and password. The name of the last user who logged in on this device
 * is filled in. Register and forgotten password go through the auth-code steps of PwdActivity.
 */
public class LoginUI extends BaseActivity implements View.OnClickListener, JBusiCallback {

	private EditText etPhone;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mActionBar.hide();
		TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.login_title));

		etPhone = (EditText) findViewById(R.id.et_phone);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.txt_regist).setOnClickListener(this);
		findViewById(R.id.txt_forget_pwd).setOnClickListener(this);

		String lastName = LoginRecordTable.getInstance().queryLatestUserId().getUserName();
		if (!TextUtils.isEmpty(lastName)) {
			etPhone.setText(lastName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.txt_regist:
			PwdActivity.actionLuanch(this, PwdActivity.GET_AUTH_CODE, null, true);
			break;
		case R.id.txt_forget_pwd:
			PwdActivity.actionLuanch(this, PwdActivity.GET_AUTH_CODE, null, false);
			break;
		default:
			break;
		}
	}

	private void login() {
		String phone = etPhone.getText().toString().trim();
		String pwd = etPwd.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showTip(getString(R.string.login_enter_phone));
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			showTip(getString(R.string.login_enter_pwd));
			return;
		}
		showProgress(getString(R.string.login_ing));
		// Remember the password and log in automatically on the next start.
		ServiceManager.getInstance().getIAuthService().login(phone, pwd, true, true, this);
	}

	/**
	 * The login reply: a non-empty errorCode is a string resource id; otherwise the object is null
	 * or the server's version info, which may demand an upgrade before the app can be used.
	 */
	@Override
	public void callback(final Object object, int serviceId, int funcId, final String errorCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				dismissProgress();
				if (!TextUtils.isEmpty(errorCode)) {
					showTip(getString(Integer.parseInt(errorCode)));
					return;
				}
				if (object instanceof VersionInfo && !((VersionInfo) object).chooseUpdate()) {
					final VersionInfo info = (VersionInfo) object;
					String tip = TextUtils.isEmpty(info.getUpgradeDesc())
							? getString(R.string.login_force_update) : info.getUpgradeDesc();
					showAlertConfirmTip(tip, new DialogListener() {
						@Override
						public void onDialogClick(View view) {
							if (!TextUtils.isEmpty(info.getUpgradeUrl())) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUpgradeUrl())));
							}
						}
					});
					return;
				}
				startActivity(new Intent(getBaseContext(), MainActivity.class));
				finish();
			}
		});
	}
}
