/*
 * Reads a phone number, validates it and opens PwdActivity. With the Indosino product config, the
 * country labels are replaced, the number only needs 8 to 11 characters, and PwdActivity opens
 * directly in mode 4 with "phone,0000" and regist true. In any other config, the number must pass
 * StringCommonUtil.isMobileNO. The user then confirms it in a two-button dialog, after which
 * PwdActivity opens in mode 2 with the bare number and this fragment's regist flag.
 */
package com.lanmenix.coreBusi.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.StringCommonUtil;

public class GetAuthCodeFragment extends BaseFragment implements View.OnClickListener, JBusiCallback {
    private static final String TAG = GetAuthCodeFragment.class.getSimpleName();


    private TitleSecondModule titleModule;
    /**
     * This public flag is passed unchanged to PwdActivity on the non-Indosino path; the Indosino
     * path always passes true.
     */
    public boolean regist = false;

    private EditText phoneText;
    private TextView countryCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_with_tel, container, false);
        titleModule = new TitleSecondModule(view.findViewById(R.id.title_container), getActivity(), null);
        titleModule.setActionTitle(getString(R.string.login_get_code_title));
        titleModule.setLeftLabel(getString(R.string.cancel));
        TextView left = (TextView) view.findViewById(R.id.txt_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        phoneText = (EditText) view.findViewById(R.id.et_phone);
        countryCode = (TextView) view.findViewById(R.id.txt_country_select);

        // Both the country label and the country-select text are replaced with Indosino values.
        if(ProductConfig.isIndosino()) {
            TextView country = (TextView) view.findViewById(R.id.country);
            country.setText(R.string.login_with_tel_indosino);
            TextView txtCountry = (TextView) view.findViewById(R.id.txt_country_select);
            txtCountry.setText(R.string.login_with_tel_indosino_tel_code);
        }

        return view;
    }

    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {

            // Whitespace is trimmed before validation. With Indosino, "0812345678" (10 characters)
            // passes and "1234567" (7) fails; that check counts characters only, not whether they
            // are digits.
            String phone = phoneText.getText().toString().trim();

            if (ProductConfig.isIndosino()) {
                if(phone.length() < 8 || phone.length() > 11){
                    showTip(getString(R.string.str_pls_ent_phone));
                    return;
                }

            } else {
                if (!StringCommonUtil.isMobileNO(phone)) {
                    showTip(getString(R.string.str_pls_ent_phone));
                    return;
                }
            }
            // A final copy, so the dialog listener below can capture it.
            final String dstPhone = phone;


            if(ProductConfig.isIndosino()){
                //不校验手机号，不收发验证码，直接进设密码界面（验证码写死0000）
                PwdActivity.actionLuanch(getActivity(), 4, dstPhone + ",0000" , true);

            }else {
                DialogUtil.showTwoButtonDialog(getActivity(),
                        new DialogUtil.DialogParams(getString(R.string.str_sure_phone_title),
                                getString(R.string.str_sure_phone_text) + dstPhone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the sure button starts PwdActivity and finishes the host
                                // activity; other buttons do nothing in this listener.
                                if (v.getId() == R.id.dialog_sure_btn) {
                                    PwdActivity.actionLuanch(getActivity(), 2, dstPhone, regist);
                                    getActivity().finish();
                                }
                            }
                        }));
            }
        }
    }

    /**
     * The callback ignores every result.
     */
    @Override
    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
    }
}
