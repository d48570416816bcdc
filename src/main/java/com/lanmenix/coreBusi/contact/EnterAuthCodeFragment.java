/*
 * Requests a verification code for the phone number given in the constructor, shows a 60-second
 * countdown, and passes "phone,code" to PwdActivity once the user enters a code. The countdown is
 * held in the time field and driven by uiHandler, which re-posts MSG_UPDATE_TIME every second
 * until time reaches zero; stopCoundDown zeroes time and removes any pending ticks. Service errors
 * arrive in callback and are forwarded to uiHandler as MSG_SHOW_TIP. The public regist flag
 * decides which PwdActivity mode is started.
 */
package com.lanmenix.coreBusi.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.rm.sdk.Sdk_define;

public class EnterAuthCodeFragment  extends BaseFragment implements View.OnClickListener, JBusiCallback {

    private static final String TAG = EnterAuthCodeFragment.class.getSimpleName();
    private static final int MSG_SHOW_TIP = 1;
    private static final int MSG_SHOW_UPGRADE = 2;
    private static final int MSG_UPDATE_TIME = 3;
    private static final int MAX_TIME = 60;
    private TitleSecondModule titleModule;
    /**
     * This flag is read when the login button is pressed: true opens PwdActivity in REGIST mode,
     * false in SET_PWD mode.
     */
    public boolean regist = false;
    private EditText etCode;
    private String phone;//输入电话号码
    private TextView tvCoundDown;
    private TextView tvNoGetCode;

    /**
     * Seconds left on the countdown. updateCoundDown decrements it after each display, so it ends
     * at -1 after the final tick.
     */
    private int time = 0;
    /**
     * Labels for the no-code menu: index 0 requests the code again, and index 1 triggers no action
     * in the listener.
     */
    private String[] menus;

    public EnterAuthCodeFragment(String phone) {
        this.phone = phone;
    }

    public EnterAuthCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_entry_code, container, false);
        titleModule = new TitleSecondModule(view.findViewById(R.id.title_container), getActivity(), null);
        titleModule.setActionTitle(getString(R.string.login_enter_code_title));
        titleModule.setLeftLabel(getString(R.string.cancel));

        TextView left = (TextView) view.findViewById(R.id.txt_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending countdown ticks are removed before the activity finishes, so the handler
                // stops updating the view.
                stopCoundDown();
                getActivity().finish();
            }
        });
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        TextView textView = (TextView) view.findViewById(R.id.txt_phone);
        textView.setText(phone);
        etCode = (EditText) view.findViewById(R.id.enter_code);

        tvCoundDown = (TextView) view.findViewById(R.id.txt_cound_down);

        tvNoGetCode = (TextView) view.findViewById(R.id.txt_no_get_code);
        tvNoGetCode.setClickable(true);
        tvNoGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemu(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) { //re get
                            reGetcode();
                        }
                    }
                });
            }
        });

        // The first code request starts as soon as the view exists. menus is filled afterwards,
        // but it is only read when the no-code text is tapped.
        getCode();

        menus = new String[]{getString(R.string.login_btn_re_get_code), getString(R.string.cancel)};
        return view;
    }

    /**
     * Restarting removes any pending tick first so only one tick chain runs, then getCode resets
     * the counter to MAX_TIME and asks for a new code.
     */
    private void reGetcode() {
        dismissProgress();
        stopCoundDown();
        getCode();
    }

    private void getCode() {
        this.time = MAX_TIME;
        updateCoundDown();
        ServiceManager.getInstance().getIAuthService()
                .getCode(Resource.PRODUCT_ID, Resource.MAIN_VER, Resource.SUB_VER,
                        Sdk_define.CLIENT_ANDROID_PHONE, phone, this);
    }

    /**
     * Each call shows the current value, schedules the next tick one second later, then
     * decrements. Starting at 60, the view shows 60, 59, … 1 one second apart; on the next tick
     * time is 0, so "0" is shown and stopCoundDown cancels further ticks.
     */
    private synchronized void updateCoundDown() {

        if (time <= 0) {
            tvCoundDown.setText("0");
            stopCoundDown();
        } else {
            tvCoundDown.setText(time + "");
            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
        }
        time--;
    }

    private void stopCoundDown() {
        time = 0;
        dismissProgress();
        uiHandler.removeMessages(MSG_UPDATE_TIME);
    }

    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };

    /**
     * An empty code shows a tip and the screen stays. Otherwise phone and code are joined with a
     * comma into one argument, and the host activity is finished.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            String code = etCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showTip(getString(R.string.str_pls_ent_code));
            } else {


                if (regist) {
                    PwdActivity.actionLuanch(getActivity(), PwdActivity.REGIST, phone + "," + code, regist);
                } else {

                    PwdActivity.actionLuanch(getActivity(), PwdActivity.SET_PWD, phone + "," + code, regist);
                }
                getActivity().finish();
            }
        }
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, String errorDesc) {

        // When isInvalid reports true, the result is dropped before any view or resource is
        // touched.
        if (isInvalid()) return;

        // Only service 101 is handled, and only its errors; a reply with no errorDesc needs no
        // action here.
        switch (serviceId) {
            case 101:
                if (!TextUtils.isEmpty(errorDesc)) { //取错误
                    // errorDesc carries a string resource id as text, which is parsed and resolved
                    // here; the tip itself is shown through uiHandler.
                    String str = getString(Integer.parseInt(errorDesc));
                    uiHandler.obtainMessage(MSG_SHOW_TIP, str).sendToTarget();
                }
                break;

        }
    }

    /**
     * MSG_UPDATE_TIME drives the countdown and MSG_SHOW_TIP shows the text passed in msg.obj,
     * while MSG_SHOW_UPGRADE does nothing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgCode = msg.what;
            switch (msgCode) {
                case MSG_SHOW_UPGRADE:


                    break;
                case MSG_SHOW_TIP:
                    showTip(msg.obj.toString());
                    break;
                case MSG_UPDATE_TIME:
                    updateCoundDown();
                    break;
            }
        }
    };


}
