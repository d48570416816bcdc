/*
 * Lets a user set a new password for a phone number and verification code passed as "phone,code"
 * to the constructor. The right title label runs submitNewPassword, which checks both password
 * fields, keeps the sent value in sentPwd, shows progress and calls findPassword on the auth
 * service. callback dismisses the progress and shows a service error as a tip. On success it
 * stores sentPwd in ConfigTable and finishes the activity. The left label asks for confirmation in
 * a two-button dialog before finishing.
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
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DialogUtil;

public class SetPwdFragment extends BaseFragment implements View.OnClickListener,JBusiCallback {
    private static final String TAG = SetPwdFragment.class.getSimpleName();
    private TitleSecondModule titleModule;
    private EditText etNewPwd1;
    private EditText etNewPwd2;
    private TextView tvPhone;

    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };

    private String phone;
    private String code;
    private String sentPwd;

    /**
     * param must be non-null and contain a comma; otherwise split or params[1] throws.
     */
    public SetPwdFragment(String param){
        String[] params = param.split(",");
        this.phone = params[0];
        this.code = params[1];
    }

    /**
     * Leaves phone null, so submitNewPassword returns without doing anything.
     */
    public SetPwdFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_set_pwd, container, false);
        titleModule = new TitleSecondModule(root.findViewById(R.id.title_container), getActivity(), null);
        titleModule.setActionTitle(getString(R.string.login_enter_newpwd_title));
        titleModule.setLeftLabel(getString(R.string.cancel));
        titleModule.setRightLabel(getString(R.string.app_comple));

        TextView left = (TextView)root.findViewById(R.id.txt_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the same listener handles the confirm button of the cancel dialog
                if(v.getId() == R.id.txt_left){
                    // The dialog has no title and shows the cancel-option text.
                    DialogUtil.showTwoButtonDialog(getActivity(),new DialogUtil.DialogParams(null,getString(R.string.str_cancel_option),this));
                }
                else if(v.getId() == R.id.dialog_sure_btn){
                    getActivity().finish();
                }
            }
        });

        TextView right = (TextView)root.findViewById(R.id.txt_right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });

        etNewPwd1 = (EditText)root.findViewById(R.id.login_set_pwd_new_pwd);
        etNewPwd2 = (EditText)root.findViewById(R.id.login_set_pwd_new_pwd_comfim);
        tvPhone = (TextView)root.findViewById(R.id.login_set_pwd_tel_show);
        // The phone is only displayed here; submitting uses the constructor value, not this
        // field's text.
        tvPhone.setText(phone);

        return root;

    }

    private void submitNewPassword(){
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        String strPwd1 = etNewPwd1.getText().toString();
        String strPwd2 = etNewPwd2.getText().toString();
        // Both fields must be non-empty and equal. Unlike registration, no minimum length is
        // checked here.
        if (TextUtils.isEmpty(strPwd1) || TextUtils.isEmpty(strPwd2) || !strPwd1.equals(strPwd2)) {
            showTip(getString(R.string.str_pls_ent_pwd));
            return;
        }

        sentPwd = strPwd1;
        // Cancelling the progress dialog runs the empty listener above; the request is sent either
        // way.
        showProgress(getActivity().getString(R.string.login_wait),listener);
        ServiceManager.getInstance().getIAuthService().findPassword(phone, code, strPwd1, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void callback(Object object, int serviceId, final int funcId, final String errorDesc) {
        // Progress is dismissed before the validity check, so it closes even when the fragment is
        // no longer valid.
        dismissProgress();
        if(isInvalid()){
            return;
        }

        // Only serviceId 101 is handled, and errorDesc is parsed as a string resource id.
        if(serviceId == 101){
            if(!TextUtils.isEmpty(errorDesc)){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTip(getString(Integer.parseInt(errorDesc)));
                    }
                });
            }else {
                // With no error, only funcId 4 saves the password and finishes; any other funcId
                // does nothing.
                if(funcId == 4){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This saves the password that was sent, not the field's current
                            // text.
                            ConfigTable.getInstance().updatePassword(sentPwd);
                            getActivity().finish();
                        }
                    });
                }
            }
        }
    }
}
