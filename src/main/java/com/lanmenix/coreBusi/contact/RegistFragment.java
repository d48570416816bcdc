/*
 * Collects a phone number, a password typed twice and a nickname, checks them, and sends a
 * registration request to the auth service, with the result arriving in callback. The phone and
 * verification code come from a comma-separated constructor argument. In the Indosino product the
 * phone is instead read from the on-screen field at submit time. The right title label runs
 * submitRegistration, which shows a progress dialog before calling the service. callback dismisses
 * it and either shows the service error as a tip or shows a confirm dialog that finishes the
 * activity.
 */
package com.lanmenix.coreBusi.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

import java.util.Locale;

public class RegistFragment extends BaseFragment implements View.OnClickListener,JBusiCallback {
    private static final String TAG = RegistFragment.class.getSimpleName();
    private TitleSecondModule titleModule;
    private EditText etNewPwd1;
    private EditText etNewPwd2;
    private TextView tvPhone;
    private String pwd;//保存密码
    private EditText etNick;

    /**
     * Empty cancel handler given to showProgress, so cancelling the progress dialog does nothing
     * else.
     */
    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };

    private String phone;
    private String code;

    /**
     * param is expected as "phone,code". A non-empty value without a comma makes params[1] throw
     * ArrayIndexOutOfBoundsException, while null or empty leaves phone and code null.
     */
    public RegistFragment(String param){
        if (!TextUtils.isEmpty(param)) {
            String[] params = param.split(",");
            this.phone = params[0];
            this.code = params[1];
        }
    }

    public RegistFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_regist, container, false);
        titleModule = new TitleSecondModule(root.findViewById(R.id.title_container), getActivity(), null);
        titleModule.setActionTitle(getString(R.string.login_enter_nick_title));
        titleModule.setLeftLabel(getString(R.string.cancel));
        titleModule.setRightLabel(getString(R.string.app_comple));

        TextView left = (TextView)root.findViewById(R.id.txt_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView right = (TextView)root.findViewById(R.id.txt_right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        root.findViewById(R.id.divider3).setVisibility(View.VISIBLE);
        etNewPwd1 = (EditText)root.findViewById(R.id.login_set_pwd_new_pwd);
        etNewPwd2 = (EditText)root.findViewById(R.id.login_set_pwd_new_pwd_comfim);
        tvPhone = (TextView)root.findViewById(R.id.login_set_pwd_tel_show);
        // Without a phone from the constructor the field is enabled and focused for typing;
        // otherwise it only shows the given number.
        if (TextUtils.isEmpty(phone)) {
            tvPhone.setEnabled(true);
            tvPhone.requestFocus();
        } else {
            tvPhone.setText(phone);
        }
        etNick = (EditText)root.findViewById(R.id.login_set_nickname);

        return root;

    }

    private void submitRegistration(){
        // For Indosino the typed phone replaces the constructor value, so it can be edited before
        // submitting.
        if (ProductConfig.isIndosino()) {
            phone = tvPhone.getText().toString();
        }
        // An empty phone returns silently, with no tip.
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        // Length must be 8 to 11 inclusive: "1234567" (7 characters) is rejected with a tip, while
        // "12345678" passes.
        if (ProductConfig.isIndosino() && (phone.length() < 8 || phone.length() > 11)) {
            showTip(getString(R.string.str_pls_ent_phone));
            return;
        }

        String strPwd1 = etNewPwd1.getText().toString();
        String strPwd2 = etNewPwd2.getText().toString();
        // Both fields must be non-empty and identical; for example "secret1" and "secret2" fail
        // here.
        if (TextUtils.isEmpty(strPwd1) || TextUtils.isEmpty(strPwd2) || !strPwd1.equals(strPwd2)) {
            showTip(getString(R.string.str_pls_ent_pwd));
            return;
        }

        // At least 6 characters are required: "abc12" (5) fails and "abc123" passes.
        if (strPwd1.length() < 6) {
            showTip(getString(R.string.edit_psdlen_len));
            return;
        }

        String name = etNick.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showTip(getString(R.string.str_pls_ent_nick));
            return;
        }
        hideSoftKeyboard();
        // Kept so callback can put it into the success message.
        pwd = strPwd1;
        showProgress(getActivity().getString(R.string.regist_ing),listener);
        // Indosino calls regist2 with the product id and version numbers and no code. Other
        // products call regist with the verification code from the constructor.
        if (ProductConfig.isIndosino()) {
            ServiceManager.getInstance().getIAuthService().regist2(phone,strPwd1, Resource.PRODUCT_ID, name, Resource.MAIN_VER, Resource.SUB_VER, this);
        } else {
            ServiceManager.getInstance().getIAuthService().regist(phone,strPwd1,code, name, this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void callback(Object object, int serviceId, final int funcId, final String errorDesc) {
        // When the fragment is invalid this returns before dismissing the progress dialog.
        if(isInvalid()){
            return;
        }
        dismissProgress();
        // Only results with serviceId 101 are handled. A non-empty errorDesc is parsed as a string
        // resource id, so a non-numeric value throws NumberFormatException.
        if(serviceId == 101){
            if(!TextUtils.isEmpty(errorDesc)){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTip(getString(Integer.parseInt(errorDesc)));
                    }
                });
            }else {
                // With no error, only funcId 3 shows the success dialog. Its text is
                // regist_success formatted with the stored password, and confirming finishes the
                // activity.
                if(funcId ==3){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String strTip = String.format(Locale.getDefault(), getString(R.string.regist_success), pwd);
                            showAlertConfirmTip(strTip, new DialogListener() {
                                @Override
                                public void onDialogClick(View view) {
                                    getActivity().finish();
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
