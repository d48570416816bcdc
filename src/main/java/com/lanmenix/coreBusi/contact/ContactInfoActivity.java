/*
 * onCreate reads the user from a serialized UserEntity or from an id and name pair, fills head and
 * name at once, then asks the friend service for extra material, which arrives later through
 * callback. initButtons picks one mode, which sets the label and visibility of both buttons and
 * decides what onClick does. Every action reports through the same callback, run on the UI thread,
 * where the service and function ids select the outcome: a tip, closing the page, or RESULT_OK and
 * close.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.talk.ChatUI;

/**
 * Details of one user. The buttons depend on who it is: a friend can be messaged or deleted, a
 * pending inviter accepted, anyone else asked to be a friend. Opened with ORG_NOTIFY (an
 * application to join an organisation), it answers that application and returns RESULT_OK.
 */
public class ContactInfoActivity extends SecondaryActivity implements View.OnClickListener, JBusiCallback {

    /**
     * Intent keys; EXTRA_USER wins over the invite id and name pair when both are present.
     */
    public static final String EXTRA_USER = "USER";
    public static final String EXTRA_INVITE_ID = "INVITE_ID";
    public static final String EXTRA_INVITE_NAME = "INVITE_NAME";
    public static final String EXTRA_ORG_NOTIFY = "ORG_NOTIFY";

    /**
     * Chosen once by initButtons and read by onClick.
     */
    private static final int MODE_SELF = 0;
    private static final int MODE_FRIEND = 1;
    private static final int MODE_INVITE = 2;
    private static final int MODE_STRANGER = 3;
    private static final int MODE_ORG_APPLY = 4;

    /**
     * Passes the whole user, so the name and any details it carries show at once.
     */
    public static void actionLuanch(Activity activity, UserEntity user) {
        activity.startActivity(new Intent(activity.getBaseContext(), ContactInfoActivity.class)
                .putExtra(EXTRA_USER, user));
    }

    /**
     * Passes only an id and name, for callers without a UserEntity.
     */
    public static void actionLuanch(Activity activity, int userId, String userName) {
        activity.startActivity(new Intent(activity.getBaseContext(), ContactInfoActivity.class)
                .putExtra(EXTRA_INVITE_ID, userId).putExtra(EXTRA_INVITE_NAME, userName));
    }

    private int userId;
    private String userName;
    private NotifyEntry orgNotify;
    private int mode;

    private HeadView headView;
    private TextView txtName;
    private TextView txtSex;
    private TextView txtBirthday;
    private TextView txtSignature;
    private Button btnMain;
    private Button btnSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        mActionBar.hide();
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.user_info_details));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headView = (HeadView) findViewById(R.id.head_view);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtSex = (TextView) findViewById(R.id.txt_sex);
        txtBirthday = (TextView) findViewById(R.id.txt_birthday);
        txtSignature = (TextView) findViewById(R.id.txt_signature);
        btnMain = (Button) findViewById(R.id.btn_main);
        btnSecond = (Button) findViewById(R.id.btn_second);
        btnMain.setOnClickListener(this);
        btnSecond.setOnClickListener(this);

        Intent intent = getIntent();
        UserEntity user = (UserEntity) intent.getSerializableExtra(EXTRA_USER);
        if (user != null) {
            userId = user.getUserId();
            userName = user.getUserName();
        } else {
            // Without either extra, the id falls back to 0.
            userId = intent.getIntExtra(EXTRA_INVITE_ID, 0);
            userName = intent.getStringExtra(EXTRA_INVITE_NAME);
        }
        orgNotify = (NotifyEntry) intent.getSerializableExtra(EXTRA_ORG_NOTIFY);

        // The local user table is tried first; the friend service is asked only when it has no
        // entry.
        UserEntity known = UserTable.getInstance().queryUserDetail(userId);
        if (known == null) {
            known = ServiceManager.getInstance().getIFriendService().getUserInfo(userId);
        }
        // A name from the intent is kept. Otherwise the known entity's name is used, and failing
        // that the service's nick for the id.
        if (TextUtils.isEmpty(userName)) {
            userName = known != null && !TextUtils.isEmpty(known.getUserName()) ? known.getUserName()
                    : ServiceManager.getInstance().getIFriendService().getUserNick(userId);
        }
        headView.updateHead(userId, userName, false, false);
        txtName.setText(userName);
        // Known details win over the intent's entity; with neither, sex, birthday and signature
        // stay as the layout has them.
        showExtra(known != null ? known : user);

        initButtons();
        // Its answer comes back through callback later and may overwrite the fields showExtra
        // filled here.
        ServiceManager.getInstance().getIFriendService().getExtraMaterial(userId, this);
    }

    private void initButtons() {
        // The checks run in order and the first match wins. An unanswered organisation application
        // (ack 0) comes first, even when the user is oneself or a friend. Then come self, a user
        // in the local table, an unprocessed invite from them, and finally a stranger.
        if (orgNotify != null && orgNotify.getApplyEntry() != null && orgNotify.getApplyEntry().getAck() == 0) {
            mode = MODE_ORG_APPLY;
        } else if (ServiceManager.getInstance().getIFriendService().isSelf(userId)) {
            mode = MODE_SELF;
        } else if (UserTable.getInstance().existInUser(userId)) {
            mode = MODE_FRIEND;
        } else if (FriendInviteTable.getInstance().existNotProcRecord(userId)) {
            mode = MODE_INVITE;
        } else {
            mode = MODE_STRANGER;
        }
        // Self gets no buttons; only friend and application modes get the second one.
        btnMain.setVisibility(mode == MODE_SELF ? View.GONE : View.VISIBLE);
        btnSecond.setVisibility(mode == MODE_FRIEND || mode == MODE_ORG_APPLY ? View.VISIBLE : View.GONE);
        switch (mode) {
            case MODE_FRIEND:
                btnMain.setText(R.string.contact_send_msg);
                btnSecond.setText(R.string.contact_delete_friend);
                break;
            case MODE_INVITE:
                btnMain.setText(R.string.contact_accept_invite);
                break;
            case MODE_STRANGER:
                btnMain.setText(R.string.contact_add_friend);
                break;
            case MODE_ORG_APPLY:
                btnMain.setText(R.string.contact_agree);
                btnSecond.setText(R.string.contact_reject);
                break;
            default:
                break;
        }
    }

    private void showExtra(UserEntity user) {
        if (user == null) {
            return;
        }
        // Anything but male shows the woman label.
        txtSex.setText(user.isMale() ? R.string.user_sex_man : R.string.user_sex_woman);
        txtBirthday.setText(user.getBirthday());
        txtSignature.setText(user.getSignature());
    }

    @Override
    public void onClick(View v) {
        // Only friend and application modes use this flag; the other modes ignore which button was
        // pressed.
        boolean main = v.getId() == R.id.btn_main;
        // Read on each tap and passed into the invite reply and the add-friend memo.
        String selfName = ServiceManager.getInstance().getIAuthService().getSelfName();
        switch (mode) {
            case MODE_FRIEND:
                // Messaging opens the chat without a service call, so no progress is shown.
                if (main) {
                    ChatUI.actionLuanch(this, userId, userName);
                } else {
                    showProgress(getString(R.string.load_wait));
                    ServiceManager.getInstance().getIFriendService().delFriend(userId, this);
                }
                break;
            case MODE_INVITE:
                showProgress(getString(R.string.load_wait));
                ServiceManager.getInstance().getIFriendService().replyFriendInvite(true, userId, userName, selfName, this);
                break;
            case MODE_STRANGER:
                showProgress(getString(R.string.load_wait));
                ServiceManager.getInstance().getIFriendService().addFriend(userId,
                        getString(R.string.contact_add_friend_memo, selfName), this);
                break;
            case MODE_ORG_APPLY:
                // One handler serves both buttons, agreeing or rejecting by which was pressed.
                ApplyEntry apply = orgNotify.getApplyEntry();
                showProgress(getString(R.string.load_wait));
                // proc 2 agrees, 3 rejects; join type 3 as the notice list sends it.
                ServiceManager.getInstance().getIOrganizeService().reqProcOrganize(orgNotify.getId(),
                        apply.getOrgId(), apply.getUserId(), main ? 2 : 3, 3, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void callback(final Object object, final int serviceId, final int funcId, final String errorDesc) {
        // Service callbacks may arrive off the main thread, so every view change goes through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked before dismissProgress so a late extra-material answer cannot close the
                // progress of a pending button action.
                if (serviceId == 99 && funcId == 12) {
                    // Extra material of another user fails quietly; what is known stays shown.
                    if (TextUtils.isEmpty(errorDesc)) {
                        showExtra((UserEntity) object);
                    }
                    return;
                }
                dismissProgress();
                if (!TextUtils.isEmpty(errorDesc)) {
                    // errorDesc carries a string resource id as decimal text, which getString
                    // turns back into the message.
                    showTip(getString(Integer.parseInt(errorDesc)));
                    return;
                }
                if (serviceId == 99 && funcId == 1) {
                    showTip(getString(R.string.contact_invite_sent));
                } else if (serviceId == 99 && (funcId == 2 || funcId == 7)) {
                    finish();
                } else if (serviceId == 32 && funcId == 15) {
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
