/*
 * Settings screen with two rows that toggle the message sound and vibration switches, stored as
 * ConstantDefine shared booleans. initCompenent loads both values, defaulting to true, into the
 * checkboxes. Each row's listener flips the stored value and mirrors it in its checkbox.
 * MessageReceiver reads the same keys each time it builds a notification, so a change here applies
 * to the next background message.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.ConstantDefine;

/**
 * 消息声音
 */
public class MessageVoiceLayout extends SecondaryActivity
{
    /**
     * 声音开关的存储键
     */
    public static final String USER_SETTING_VOICE = "user_setting_voice";
    /**
     * 震动开关的存储键
     */
    public static final String USER_SETTING_SHAKE = "user_setting_shake";
    /**
     * Set only in code in this class; the row listeners keep them in step with the stored values.
     */
    CheckBox checkaudio, checkshake;
    RelativeLayout ralave1, ralave2;
    private TitleSecondModule titleModule;

    /**
     * 启动页面
     */
    public static void actionLuanch(Activity activity)
    {
        // Starts this screen from the given activity with an explicit intent that carries no
        // extras.
        activity.startActivity(new Intent(activity.getBaseContext(),
                MessageVoiceLayout.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_voice_edit);
        // The framework action bar is hidden and TitleSecondModule draws the title inside
        // title_container instead.
        mActionBar.hide();
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this,
                null);
        titleModule.setActionTitle(getString(R.string.str_voice_edit));
        // Must run before the listeners are attached, since it assigns ralave1 and ralave2.
        initCompenent();

        ralave1.setOnClickListener(new ClickListenr());
        ralave2.setOnClickListener(new ClickListenr2());
    }

    private void initCompenent()
    {
        ralave1 = (RelativeLayout) findViewById(R.id.my_audioRl);
        ralave2 = (RelativeLayout) findViewById(R.id.my_zhendongRl);

        checkaudio = (CheckBox) findViewById(R.id.checkbox1);
        boolean audio = ConstantDefine.getSharedBooleanData(MessageVoiceLayout.this,
                USER_SETTING_VOICE, true);
        checkaudio.setChecked(audio);
        checkshake = (CheckBox) findViewById(R.id.checkbox2);
        boolean zhendong = ConstantDefine.getSharedBooleanData(MessageVoiceLayout.this,
                USER_SETTING_SHAKE, true);
        // Both default to true when the key was never written, matching the defaults
        // MessageReceiver uses.
        checkshake.setChecked(zhendong);

        ImageView icon1 = (ImageView) findViewById(R.id.my_message_tag);
        // The tag icons in both rows are hidden on this screen.
        icon1.setVisibility(View.GONE);
        ImageView icon2 = (ImageView) findViewById(R.id.my_zhendong_tag);
        icon2.setVisibility(View.GONE);

    }

    /**
     * Toggles the voice setting by reading the stored value rather than the checkbox, so the
     * preference decides the new state. For example, stored true shows the "sound off" toast,
     * clears the checkbox and writes false.
     */
    class ClickListenr implements View.OnClickListener
    {

        public void onClick(View v)
        {
            boolean audio = ConstantDefine.getSharedBooleanData(
                    MessageVoiceLayout.this.getBaseContext(), USER_SETTING_VOICE, true);
            if (audio == false)
            {
                Toast.makeText(MessageVoiceLayout.this.getApplicationContext(),
                        "声音已开启", Toast.LENGTH_LONG).show();
                checkaudio.setChecked(true);
                ConstantDefine.setSharedBooleanData(MessageVoiceLayout.this,
                        USER_SETTING_VOICE, true);
            } else
            {
                Toast.makeText(MessageVoiceLayout.this.getApplicationContext(),
                        "声音已关闭", Toast.LENGTH_LONG).show();
                checkaudio.setChecked(false);
                ConstantDefine.setSharedBooleanData(MessageVoiceLayout.this,
                        USER_SETTING_VOICE, false);
            }

        }
    }

    class ClickListenr2 implements View.OnClickListener
    {

        public void onClick(View v)
        {
            // Same toggle for vibration, and each branch then calls ConstantDefine.getAllBanzi.
            // MessageReceiver only consults this value when sound is off.
            boolean shake = ConstantDefine.getSharedBooleanData(
                    MessageVoiceLayout.this.getBaseContext(), USER_SETTING_SHAKE, true);
            if (shake == false)
            {
                Toast.makeText(MessageVoiceLayout.this.getApplicationContext(),
                        "震动已开启", Toast.LENGTH_LONG).show();
                checkshake.setChecked(true);
                ConstantDefine.setSharedBooleanData(MessageVoiceLayout.this,
                        USER_SETTING_SHAKE, true);
                ConstantDefine.getAllBanzi(MessageVoiceLayout.this);
            } else
            {
                Toast.makeText(MessageVoiceLayout.this.getApplicationContext(),
                        "震动已关闭", Toast.LENGTH_LONG).show();
                checkshake.setChecked(false);
                ConstantDefine.setSharedBooleanData(MessageVoiceLayout.this,
                        USER_SETTING_SHAKE, false);
                ConstantDefine.getAllBanzi(MessageVoiceLayout.this);
            }
        }
    }
}
