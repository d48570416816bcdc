/*
 * Drives tasks a person does end to end through real activities and fragments built by
 * Robolectric, with a new ServiceTestSupport app for each test and peer clients that send requests
 * and read their pushes. The static helpers at the bottom are shared with SchoolUiJobsTest: open
 * builds and sets up an activity and records its controller in the static screens list, follow
 * waits for the intent the app started next and opens it, and closeScreens tears the recorded
 * screens down before the app stops. Rows are found by text: position draws each row through the
 * adapter and searches its visible texts, and row and click build on it. Tests wait on conditions
 * with awaitWithClock.
 */
package com.dravivan.mainPro;

import static com.dravivan.basePro.service.ServiceTestSupport.awaitWithClock;
import static com.dravivan.basePro.service.ServiceTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.ServiceTestSupport;
import com.dravivan.basePro.service.ServiceTestSupport.Peer;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.service.xml.msg.MessageParser;
import com.dravivan.image.view.ClipImageActivity;
import com.dravivan.mainPro.ui.login.LoginUI;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.main.TabFragmentMessage;
import com.dravivan.mainPro.ui.setting.SettingActivity;
import com.dravivan.org.SearchMainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmenix.bdmap.RMMapView;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.coreBusi.contact.ContactsListActivity;
import com.lanmenix.coreBusi.contact.MyQRCodeActivity;
import com.lanmenix.coreBusi.contact.PersonalInfoActivity;
import com.lanmenix.coreBusi.contact.PwdActivity;
import com.dravivan.school.schoolcalendar.notice.NotifyCommonActivity;
import com.lanmenix.coreBusi.contact.DepartmentActivity;
import com.lanmenix.coreBusi.contact.GroupListActivity;
import com.lanmenix.coreBusi.talk.ChatUI;
import com.lanmenix.coreBusi.talk.CreateGroupActivity;
import com.lanmenix.coreBusi.talk.GroupChatUI;
import com.lanmenix.util.XmlUtil;
import com.rm.zbar.scan.ZBarCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Jobs a person does on the screens (registering, a forgotten password, login and its update
 * notice, chatting with a friend, the message list and the tab's count, departments, groups and
 * their members, QR codes, a location on the map, a message resent after the network was lost, exit),
 * driven through the real activities and fragments against the server stand-in; the other user
 * is a peer client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UiJobsTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own app, uid,
     * phone and nick.
     */
    private final ServiceTestSupport app = new ServiceTestSupport();
    /**
     * Static so that SchoolUiJobsTest can close the screens opened through the same helpers; every
     * open adds to it and closeScreens empties it.
     */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void start() throws InterruptedException {
        app.startApp();
    }

    @After
    public void stop() throws InterruptedException {
        closeScreens();
        app.stop();
    }

    /** Closes the screens a test opened; they go before the service, as they do when the app closes. */
    static void closeScreens() {
        // what they have queued runs first, while they are still attached
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> screen : screens) {
            // Screens already destroyed during a test, such as the settings screen in
            // exitInSettingsLogsOut, are skipped.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Cleared so the next test starts with no controllers from this one.
        screens.clear();
    }

    @Test
    public void registeredUserLogsInAndSeesTheMessagesTab() throws Exception {
        app.register("Wang");
        LoginUI login = (LoginUI) open(LoginUI.class, null).get();
        type(login, R.id.et_phone, app.phone);
        // A wrong password first: it must be refused with a toast, and no screen may be started.
        type(login, R.id.et_pwd, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        awaitWithClock("login refused", () -> login.getString(R.string.auth_error_name_password)
                .equals(ShadowToast.getTextOfLatestToast()));
        // peek leaves the started-activity queue as it is, so logIn below still takes MainActivity
        // as the next started screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        MainActivity main = logIn(login);

        // All four tab buttons must be shown, and the messages tab selected, right after login.
        for (int tab : new int[]{R.id.tab_message, R.id.tab_contact, R.id.tab_school, R.id.tab_mine}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        assertTrue(main.findViewById(R.id.tab_message).isSelected());
        // The fragment tags used in this file are tab0 for messages, tab1 for contacts and tab2
        // for school.
        Fragment messages = main.getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(messages instanceof TabFragmentMessage);
        assertTrue(messages.isVisible());
        assertTrue(messages.getView().findViewById(R.id.msg_list_view).isShown());
    }

    @Test
    public void accountIsRegisteredWithTheCodeSentToItsPhone() throws Exception {
        String phone = ServiceTestSupport.phone();
        LoginUI login = (LoginUI) open(LoginUI.class, null).get();
        // Two rounds on the same phone: first with a wrong code, which must be refused and the
        // step left by its back link, then with the right code, which registers the account.
        for (boolean right : new boolean[]{false, true}) {
            Activity regist = codeStep(login, R.id.txt_regist, phone, right);
            type(regist, R.id.login_set_nickname, "Wang");
            type(regist, R.id.login_set_pwd_new_pwd, ServiceTestSupport.PASSWORD);
            type(regist, R.id.login_set_pwd_new_pwd_comfim, ServiceTestSupport.PASSWORD);
            regist.findViewById(R.id.txt_right).performClick();
            if (!right) {
                awaitWithClock("code refused", () -> regist.getString(R.string.regist_code_error)
                        .equals(ShadowToast.getTextOfLatestToast()));
                regist.findViewById(R.id.txt_left).performClick();
                continue;
            }
            // The success text has the password formatted into the string resource, so the
            // expected text is built the same way.
            String registered = regist.getString(R.string.regist_success, ServiceTestSupport.PASSWORD);
            awaitWithClock("registered", () -> {
                // A latest dialog without the dialog_content view keeps the wait going.
                View content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
                return content != null && registered.equals(((TextView) content).getText().toString());
            });
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
            // Confirming the success dialog finishes the registration step, leaving LoginUI in
            // front for the login below.
            assertTrue(regist.isFinishing());
        }
        logIn(login, phone, ServiceTestSupport.PASSWORD);
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheCodeSentToThePhone() throws Exception {
        app.register("Wang");
        LoginUI login = (LoginUI) open(LoginUI.class, null).get();
        // The forgotten-password link goes through the same code steps as registration, here with
        // the right code.
        Activity reset = codeStep(login, R.id.txt_forget_pwd, app.phone, true);
        type(reset, R.id.login_set_pwd_new_pwd, "secret2");
        type(reset, R.id.login_set_pwd_new_pwd_comfim, "secret2");
        reset.findViewById(R.id.txt_right).performClick();
        awaitWithClock("password set", reset::isFinishing);

        // The old password must now be refused, and only the new one logs in.
        type(login, R.id.et_phone, app.phone);
        type(login, R.id.et_pwd, ServiceTestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        awaitWithClock("old password refused", () -> login.getString(R.string.auth_error_name_password)
                .equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, app.phone, "secret2");
    }

    @Test
    public void classmatesHomeworkIsOnTheSchoolTabAfterLogin() throws Exception {
        app.register("Wang");
        Peer classmate = app.peer("Li");
        MainActivity main = logIn((LoginUI) open(LoginUI.class, null).get());
        // The classmate publishes homework as a peer request after the login, so the school tab
        // has to pick it up while the app runs.
        classmate.request(129, 3, "{\"c\":\"1\",\"p\":\"read ch. 3\",\"k\":\"English\",\"w\":20,\"f\":[]}");

        main.findViewById(R.id.tab_school).performClick();
        idle();
        // The homework row on the school tab is found and clicked through
        // SchoolUiJobsTest.openKind.
        Activity works = SchoolUiJobsTest.openKind(main.getSupportFragmentManager().findFragmentByTag("tab2").getView(),
                R.string.str_school_homework, NotifyCommonActivity.class);
        ListView list = ((PullToRefreshListView) works.findViewById(R.id.act_list)).getRefreshableView();
        awaitWithClock("homework listed", () -> position(list, "read ch. 3") >= 0);
    }

    @Test
    public void friendIsMessagedFromTheContacts() throws Exception {
        app.registerAndLogin("Wang");
        Peer peer = befriend(app, app.peer("Li"));
        MainActivity main = (MainActivity) open(MainActivity.class, null).get();
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        Fragment contacts = main.getSupportFragmentManager().findFragmentByTag("tab1");
        ListView friends = ((PullToRefreshListView) contacts.getView().findViewById(R.id.list)).getRefreshableView();
        click(friends, peer.nick);

        Activity info = follow(ContactInfoActivity.class).get();
        TextView sendButton = (TextView) info.findViewById(R.id.btn_main);
        // The info screen's main button is the send-message button for a friend.
        assertEquals(info.getString(R.string.contact_send_msg), sendButton.getText().toString());
        sendButton.performClick();

        Activity chat = follow(ChatUI.class).get();
        EditText input = type(chat, R.id.et_content, "hello Li");
        assertTrue(chat.findViewById(R.id.btn_send).isShown());
        chat.findViewById(R.id.btn_send).performClick();
        // Sending clears the input box.
        assertEquals("", input.getText().toString());

        // The peer reads the push it received and parses it as a word message; content and sender
        // must match what the app user typed.
        ImMessage received = MessageParser.parseWordMessage(peer.push(97, 1), false);
        assertEquals("hello Li", received.getMsgContent());
        assertEquals(app.uid, received.getSenderId());
        ListView sent = ((PullToRefreshListView) chat.findViewById(R.id.lv_msg)).getRefreshableView();
        awaitWithClock("sent message shown", () -> row(sent, "hello Li") != null);
    }

    @Test
    public void receivedMessageIsListedWithItsUnreadCount() throws Exception {
        app.registerAndLogin("Wang");
        Peer peer = befriend(app, app.peer("Li"));
        ActivityController<? extends Activity> controller = open(MainActivity.class, null);
        MainActivity main = (MainActivity) controller.get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.msg_list_view)).getRefreshableView();
        // Before any message there is no row for the peer in the message list.
        assertNull(row(list, peer.nick));

        for (String text : new String[]{"hello", "are you there"}) {
            // The peer sends the two messages one after the other, each as XML with the peer's uid
            // in f, the app user's uid in s and the text with a timestamp in m.
            peer.request(97, 1, XmlUtil.createNodePre("r") + XmlUtil.createNode("f", String.valueOf(peer.uid))
                    + XmlUtil.createNode("s", String.valueOf(app.uid))
                    + XmlUtil.createCDATAComplexNode("m", text, "t", String.valueOf(System.currentTimeMillis()))
                    + XmlUtil.createNodeSuf("r"));
        }
        // text gives null while tv_unread is hidden, so a hidden count never matches 2.
        awaitWithClock("chat row with 2 unread", () -> {
            View row = row(list, peer.nick);
            return row != null && "2".equals(text(row, R.id.tv_unread));
        });
        View row = row(list, peer.nick);
        // The row's description shows the later of the two texts.
        assertEquals("are you there", text(row, R.id.title_desc));

        // the messages tab counts them while the main screen stays in front
        TextView count = (TextView) main.findViewById(R.id.tab_message_count);
        awaitWithClock("tab count 2", () -> count.isShown() && "2".equals(count.getText().toString()));

        // read in the chat, they are no longer counted when the main screen is back
        click(list, peer.nick);
        follow(ChatUI.class);
        controller.pause().resume();
        idle();
        assertFalse(count.isShown());
    }

    @Test
    public void departmentsListTheirStaff() throws Exception {
        Peer peer = app.peer("Zhou");
        app.registerAndLogin("Wang");
        // the person product syncs the departments at login (and opens this screen from contacts
        // row 0), kcb on request; the open screen shows what the sync stores
        Activity departments = open(DepartmentActivity.class, null).get();
        // loginPost is called here with the user's uid so that the sync fills the screen that is
        // already open.
        ServiceManager.getInstance().getIDepartmentService().loginPost(app.uid);
        ListView list = (ListView) departments.findViewById(R.id.department_list);
        // The peer's row must come after the All staff row, and the user's own row must be
        // somewhere in the list.
        awaitWithClock("department and staff listed", () -> position(list, "All staff") >= 0
                && position(list, peer.nick) > position(list, "All staff") && position(list, app.nick) >= 0);
        // The tip view must be hidden once entries are listed.
        assertFalse(departments.findViewById(R.id.txt_tip).isShown());
    }

    @Test
    public void groupMembersShowInMemberMode() throws Exception {
        app.registerAndLogin("Wang");
        Peer peer = app.peer("Li");
        Activity members = memberMode(team(peer));
        View strip = members.findViewById(R.id.selected_user);
        ViewGroup heads = (ViewGroup) members.findViewById(R.id.selected_use_gallery);
        // the strip shows the other member (the user is not listed)
        awaitWithClock("members shown", () -> strip.isShown());
        // One head in the strip: the peer, the only other member.
        assertEquals(1, heads.getChildCount());
    }

    @Test
    public void friendTickedInMemberModeIsInvited() throws Exception {
        app.registerAndLogin("Wang");
        Peer li = app.peer("Li");
        // Zhao is made a friend but is not in the group, while Li is in the group without being a
        // friend.
        Peer zhao = befriend(app, app.peer("Zhao"));
        String groupId = team(li);
        Activity members = memberMode(groupId);
        awaitWithClock("members shown", () -> members.findViewById(R.id.selected_user).isShown());
        assertFalse(members.findViewById(R.id.tv_tip).isShown());
        // Zhao is ticked in the friends list of the member screen, then the title's right button
        // confirms.
        click(((PullToRefreshListView) members.findViewById(R.id.list)).getRefreshableView(), zhao.nick);
        members.findViewById(R.id.right_txt_event_layout).performClick();

        // Zhao's push must name the new group's id.
        assertTrue(zhao.push(98, 3).contains(groupId));
        awaitWithClock("screen closed", members::isFinishing);
    }

    @Test
    public void memberTakenOffAfterAnUnchangedConfirmIsKicked() throws Exception {
        app.registerAndLogin("Wang");
        Peer li = app.peer("Li");
        Activity members = memberMode(team(li));
        ViewGroup heads = (ViewGroup) members.findViewById(R.id.selected_use_gallery);
        // The wait ends when the single member's head is in the strip.
        awaitWithClock("members shown", () -> heads.getChildCount() == 1);
        // nothing changed: nothing is sent and the screen stays
        members.findViewById(R.id.right_txt_event_layout).performClick();
        idle();
        assertFalse(members.isFinishing());
        // The head's icon takes Li off the selection, so the second confirm has a change to send.
        heads.getChildAt(0).findViewById(R.id.user_icon).performClick();
        members.findViewById(R.id.right_txt_event_layout).performClick();

        // Li's push must contain the s element with 4.
        assertTrue(li.push(98, 6).contains("<s>4</s>"));
        awaitWithClock("screen closed", members::isFinishing);
    }

    @Test
    public void contactsListRowZeroOpensTheProductsOwnScreen() throws Exception {
        app.registerAndLogin("Wang");
        Activity contacts = open(ContactsListActivity.class, null).get();
        ListView list = ((PullToRefreshListView) contacts.findViewById(R.id.list)).getRefreshableView();
        // kcb lists groups in row 0, the person product its departments
        boolean kcb = ProductConfig.isKCB();
        click(list, contacts.getString(kcb ? R.string.contect_group : R.string.department));
        follow(kcb ? GroupListActivity.class : DepartmentActivity.class);
    }

    @Test
    public void userWithNoFriendsIsToldSoWhenCreatingAGroup() throws Exception {
        app.registerAndLogin("Wang");
        Activity groups = open(GroupListActivity.class, null).get();
        // The title's right button on the group list opens the group creation screen.
        groups.findViewById(R.id.right_img_event_layout).performClick();

        Activity create = follow(CreateGroupActivity.class).get();
        TextView tip = (TextView) create.findViewById(R.id.pinyin_tip);
        // With no friends the pinyin tip is shown and holds the no-friends text.
        assertTrue(tip.isShown());
        assertEquals(create.getString(R.string.str_no_friends), tip.getText().toString());
    }

    @Test
    public void groupAPeerAddsTheUserToShowsInTheOpenGroupList() throws Exception {
        app.registerAndLogin("Wang");
        Peer li = app.peer("Li");
        Activity groups = open(GroupListActivity.class, null).get();
        ListView list = (ListView) groups.findViewById(R.id.msg_list_view);

        // Li creates the group team with the app user as its member through a peer request; the
        // open group list must show it without being reopened.
        li.request(98, 1, XmlUtil.createNodePre("r") + XmlUtil.createCDATANode("g", "team")
                + XmlUtil.createNode("u", String.valueOf(app.uid)) + XmlUtil.createNodeSuf("r"));
        awaitWithClock("group listed", () -> position(list, "team") >= 0);
    }

    @Test
    public void forcedUpdateIsAnnouncedAtLogin() throws Exception {
        app.register("Wang");
        String url = "http://127.0.0.1/app.apk";
        // The version properties are cleared in finally, so they cannot reach later tests even
        // when an assertion fails.
        System.setProperty("stub.version.main", "2");
        System.setProperty("stub.version.url", url);
        System.setProperty("stub.version.force", "true");
        try {
            LoginUI login = (LoginUI) open(LoginUI.class, null).get();
            type(login, R.id.et_phone, app.phone);
            type(login, R.id.et_pwd, ServiceTestSupport.PASSWORD);
            login.findViewById(R.id.btn_login).performClick();
            // A dialog counts only once it has the sure button.
            awaitWithClock("update notice", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn) != null);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals(login.getString(R.string.login_force_update),
                    ((TextView) notice.findViewById(R.id.dialog_content)).getText().toString());

            // Confirming starts an ACTION_VIEW intent on the download URL, while the login screen
            // stays open.
            notice.findViewById(R.id.dialog_sure_btn).performClick();
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(url, download.getDataString());
            assertFalse(login.isFinishing());
        } finally {
            System.clearProperty("stub.version.main");
            System.clearProperty("stub.version.url");
            System.clearProperty("stub.version.force");
        }
    }

    @Test
    public void exitInSettingsLogsOut() throws Exception {
        app.registerAndLogin("Wang");
        MainActivity main = meTab();
        main.findViewById(R.id.my_set).performClick();
        ActivityController<? extends Activity> settings = follow(SettingActivity.class);
        // The user must still be logged in before the exit button is pressed.
        assertTrue(ServiceManager.getInstance().getIAuthService().isLastSerialLoged());

        settings.get().findViewById(R.id.btn_exit).performClick();
        awaitWithClock("logout", () -> !ServiceManager.getInstance().getIAuthService().isLastSerialLoged());
        awaitWithClock("screens closed", () -> main.isFinishing() && settings.get().isFinishing());

        // leaving the settings screen ends the app: the service stops and the process is killed
        settings.pause().stop().destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(MgrService.class.getName(), stopped.getComponent().getClassName());
        // ShadowProcess records the kill of the current pid, so the assertion sees it without the
        // test process dying.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPickedIsClippedAndUploaded() throws Exception {
        app.registerAndLogin("Wang");
        meTab().findViewById(R.id.fragment_contact_header).performClick();
        Activity info = follow(PersonalInfoActivity.class).get();
        info.findViewById(R.id.title_relative).performClick();
        // item1 of the dialog starts the pick intent checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();

        // the gallery answers with a 400x300 picture
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Handing back the picked file makes the info screen start the clip screen for a result.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent clip = shadowOf(info).getNextStartedActivityForResult().intent;
        // The clip screen is built from the very intent the info screen started, so it gets that
        // intent's extras.
        ActivityController<? extends Activity> clipper = open(ClipImageActivity.class, clip);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) clipper.get().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(1)).getChildAt(1).performClick();
        assertTrue(clipper.get().isFinishing());
        // The clip screen's result code and intent are passed back to the info screen as the
        // answer to its request.
        shadowOf(info).receiveResult(clip, shadowOf(clipper.get()).getResultCode(),
                shadowOf(clipper.get()).getResultIntent());

        // the square crop reaches the file server as the user's head photo
        URL head = new URL("http://" + info.getString(R.string.file_server_ip) + ":"
                + info.getString(R.string.file_server_down_port) + "/download?f=" + app.uid);
        AtomicReference<Bitmap> uploaded = new AtomicReference<>();
        // Each poll opens the URL; an IOException counts as not yet uploaded, and a body that does
        // not decode as a bitmap leaves null, which also keeps the wait going.
        awaitWithClock("head uploaded", () -> {
            try (InputStream in = head.openStream()) {
                uploaded.set(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                return false;
            }
            return uploaded.get() != null;
        });
        // Width must equal height: the crop is square although the picked picture is 400 by 300.
        assertEquals(uploaded.get().getWidth(), uploaded.get().getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myCodeHoldsMyIdAndAPeersScannedCodeMakesAFriend() throws Exception {
        app.registerAndLogin("Wang");
        Peer li = app.peer("Li");
        MainActivity main = meTab();
        main.findViewById(R.id.fragment_contact_header).performClick();
        Activity info = follow(PersonalInfoActivity.class).get();
        info.findViewById(R.id.other_relative2).performClick();
        Bitmap mine = qrCode(follow(MyQRCodeActivity.class).get());
        // getPixels fills the array row by row with width times height ARGB ints, the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[mine.getWidth() * mine.getHeight()];
        mine.getPixels(pixels, 0, mine.getWidth(), 0, 0, mine.getWidth(), mine.getHeight());
        // The decoded text must be the add-prefix string followed by the user's uid.
        assertEquals(info.getString(R.string.str_qrcode_add) + app.uid, new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(mine.getWidth(), mine.getHeight(), pixels)))).getText());

        // Li's phone shows Li's code on the same screen; the scanner reads a picture of it
        MyQRCodeActivity.actionLuanch(info, info.getString(R.string.str_qrcode_add) + li.uid);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "li.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            qrCode(follow(MyQRCodeActivity.class).get()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scan entry differs by product: kcb opens it from the menu popup of the messages tab,
        // the other product from a qrcode button on the main screen.
        if (ProductConfig.isKCB()) {
            main.findViewById(R.id.tab_message).performClick();
            idle();
            main.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.ibtn_menu)
                    .performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.relayout3).performClick();
        } else {
            main.findViewById(R.id.qrcode).performClick();
        }
        // The scan request is taken from the main screen, and the scanner is opened on a copy of
        // it with EXTRA_PATH set to the saved picture of Li's code.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity scanner = open(ZBarCaptureActivity.class,
                new Intent(scan).putExtra(ZBarCaptureActivity.EXTRA_PATH, picture.getPath())).get();
        // The scanner's result goes back to the main screen as the answer to its request.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        awaitWithClock("friend stored", () -> li.nick.equals(UserTable.getInstance().queryUserNick(li.uid)));
        // Li's push must contain the app user's uid.
        assertTrue(li.push(99, 8).contains(String.valueOf(app.uid)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locationAFriendSendsOpensOnTheMap() throws Exception {
        app.registerAndLogin("Wang");
        Peer li = befriend(app, app.peer("Li"));
        MainActivity main = (MainActivity) open(MainActivity.class, null).get();
        // The location text holds the place name, then the latitude, then the longitude, separated
        // by commas; the map check below reads the same two numbers.
        li.request(97, 22, XmlUtil.createNodePre("r") + XmlUtil.createNode("f", String.valueOf(li.uid))
                + XmlUtil.createNode("s", String.valueOf(app.uid)) + XmlUtil.createCDATAComplexNode("m",
                "Park,39.915000,116.404000", "t", String.valueOf(System.currentTimeMillis()))
                + XmlUtil.createNodeSuf("r"));
        ListView chats = ((PullToRefreshListView) main.findViewById(R.id.msg_list_view)).getRefreshableView();
        awaitWithClock("chat listed", () -> position(chats, li.nick) >= 0);
        click(chats, li.nick);
        Activity chat = follow(ChatUI.class).get();
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_msg)).getRefreshableView();
        awaitWithClock("location shown", () -> row(messages, "Park") != null);
        row(messages, "Park").findViewById(R.id.frame_location).performClick();

        // BaiduMap keeps its overlays in a private field, so reflection reads the first marker's
        // position.
        Field markers = BaiduMap.class.getDeclaredField("overlays");
        markers.setAccessible(true);
        BaiduMap map = ((MapView) follow(RMMapView.class).get().findViewById(R.id.bmapView)).getMap();
        LatLng place = ((List<Marker>) markers.get(map)).get(0).getPosition();
        // The coordinates must match to within 1e-6 degrees, e.g. 39.915000 from the message text.
        assertEquals(39.915, place.latitude, 1e-6);
        assertEquals(116.404, place.longitude, 1e-6);

        // the map module's own screen, started by its intent with the manifest checked
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                com.lanmenix.bdmap.Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        follow(com.lanmenix.bdmap.Main.class).get().findViewById(R.id.button1).performClick();
        follow(RMMapView.class);
    }

    @Test
    public void messageTypedOfflineIsResentOnceTheNetworkIsBack() throws Exception {
        app.registerAndLogin("Wang");
        Peer li = befriend(app, app.peer("Li"));
        MainActivity main = (MainActivity) open(MainActivity.class, null).get();
        View banner = main.findViewById(R.id.tv_net_status);
        // The offline banner is hidden while the network is up.
        assertFalse(banner.isShown());
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        click(((PullToRefreshListView) main.getSupportFragmentManager().findFragmentByTag("tab1").getView()
                .findViewById(R.id.list)).getRefreshableView(), li.nick);
        follow(ContactInfoActivity.class).get().findViewById(R.id.btn_main).performClick();
        Activity chat = follow(ChatUI.class).get();

        Application context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The current active network is kept so it can be restored later.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION with no connectivity
        // makes the app see itself offline.
        network.setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        awaitWithClock("offline banner", () -> banner.getVisibility() == View.VISIBLE);
        type(chat, R.id.et_content, "still there?");
        chat.findViewById(R.id.btn_send).performClick();
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_msg)).getRefreshableView();
        // The message sent while offline must show its resend button.
        assertEquals(View.VISIBLE, row(messages, "still there?").findViewById(R.id.btn_resend).getVisibility());

        network.setActiveNetworkInfo(mobile);
        // A plain CONNECTIVITY_ACTION after restoring the network announces it back; the banner
        // must then be gone.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitWithClock("reconnected", () -> banner.getVisibility() == View.GONE);
        // Pressing resend after reconnecting must deliver the message to Li with the user as
        // sender.
        row(messages, "still there?").findViewById(R.id.btn_resend).performClick();
        ImMessage resent = MessageParser.parseWordMessage(li.push(97, 1), false);
        assertEquals("still there?", resent.getMsgContent());
        assertEquals(app.uid, resent.getSenderId());
    }

    @Test
    public void searchScreenShowsItsListBelowItsTitle() throws Exception {
        app.registerAndLogin("Wang");
        Activity search = open(SearchMainActivity.class, null).get();
        View title = search.findViewById(R.id.title_container);
        View list = search.findViewById(R.id.fragment_search_main);
        // The list must start at or below the title's bottom and be taller than the title.
        assertTrue(list.getTop() >= title.getBottom());
        assertTrue("list height " + list.getHeight(), list.getHeight() > title.getHeight());
    }

    /** Logs the registered app user in on LoginUI; answers the main screen it opens. */
    private MainActivity logIn(LoginUI login) throws InterruptedException {
        // The login must also leave the auth service reporting the app user's uid as its own.
        MainActivity main = logIn(login, app.phone, ServiceTestSupport.PASSWORD);
        assertEquals(app.uid, ServiceManager.getInstance().getIAuthService().getSelfId());
        return main;
    }

    private static MainActivity logIn(LoginUI login, String phone, String password) throws InterruptedException {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        // follow takes the next started activity, which must be MainActivity, and the login screen
        // must then be finishing.
        MainActivity main = (MainActivity) follow(MainActivity.class).get();
        assertTrue(login.isFinishing());
        return main;
    }

    /**
     * From LoginUI's link, the auth-code steps: the phone is confirmed, then the code the stand-in
     * sent to it is entered (or, unless right, another one); answers the step that follows.
     */
    private static Activity codeStep(LoginUI login, int link, String phone, boolean right)
            throws InterruptedException {
        // The link opens the first PwdActivity step, where the phone is typed and confirmed.
        login.findViewById(link).performClick();
        Activity step = follow(PwdActivity.class).get();
        type(step, R.id.et_phone, phone);
        step.findViewById(R.id.btn_login).performClick();
        // The last code is read before it is requested, so the wait below can tell the new code
        // from one sent earlier to the same phone.
        String earlier = StubServer.lastCode(phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        Activity enter = follow(PwdActivity.class).get();
        awaitWithClock("code sent", () -> StubServer.lastCode(phone) != null
                && !StubServer.lastCode(phone).equals(earlier));
        // The code is parsed as a number so a wrong one can be derived from it.
        int code = Integer.parseInt(StubServer.lastCode(phone));
        // %06d pads to six digits; a wrong code is the right one plus one, wrapped at 1000000, so
        // 000042 becomes 000043 and 999999 becomes 000000.
        type(enter, R.id.enter_code, String.format("%06d", right ? code : (code + 1) % 1000000));
        enter.findViewById(R.id.btn_login).performClick();
        // The step after the code, where the new password is set, is returned to the caller.
        return follow(PwdActivity.class).get();
    }

    /** Opens the main screen on its "me" tab. */
    static MainActivity meTab() {
        MainActivity main = (MainActivity) open(MainActivity.class, null).get();
        main.findViewById(R.id.tab_mine).performClick();
        idle();
        return main;
    }

    /** The QR code a MyQRCodeActivity shows. */
    private static Bitmap qrCode(Activity screen) {
        // The code is read back from the image view's drawable as a bitmap.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgqrcode)).getDrawable()).getBitmap();
    }

    /** The user creates the group "team" with the member and answers its id. */
    private String team(Peer member) throws InterruptedException {
        // The group has the user and the one member, and the created GroupEntity handed to the
        // callback gives the id.
        return ((GroupEntity) call("group", cb -> ServiceManager.getInstance().getIGroupService()
                .createGroup(app.uid, app.nick, "team", Collections.singletonList(member.uid), cb))).getGroupId();
    }

    /** Opens the group's chat and, from its title button, the member screen. */
    private Activity memberMode(String groupId) throws InterruptedException {
        // The group chat is opened directly by its intent, for the user's own uid.
        Activity chat = open(GroupChatUI.class,
                GroupChatUI.createIntent(RuntimeEnvironment.getApplication(), groupId, "team", app.uid)).get();
        chat.findViewById(R.id.right_img_event_layout).performClick();
        return follow(CreateGroupActivity.class).get();
    }

    /** The peer invites the app user, who accepts; waits until the friend is stored. */
    static Peer befriend(ServiceTestSupport app, Peer peer) throws InterruptedException {
        // The peer sends the invite as XML with the app user's uid in i and the note hi in n.
        peer.request(99, 1, XmlUtil.createNodePre("r") + XmlUtil.createNode("i", String.valueOf(app.uid))
                + XmlUtil.createCDATANode("n", "hi") + XmlUtil.createNodeSuf("r"));
        // The reply is sent only once the invite is stored as unprocessed, so there is an invite
        // to accept.
        awaitWithClock("invite", () -> FriendInviteTable.getInstance().existNotProcRecord(peer.uid));
        call("reply", cb -> ServiceManager.getInstance().getIFriendService().replyFriendInvite(true, peer.uid,
                peer.nick, app.nick, cb));
        // The friend counts as stored once UserTable gives the peer's nick for the peer's uid.
        awaitWithClock("friend stored", () -> peer.nick.equals(UserTable.getInstance().queryUserNick(peer.uid)));
        return peer;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen the app starts next, checks it is the expected one and creates it. */
    static ActivityController<? extends Activity> follow(Class<? extends Activity> expected)
            throws InterruptedException {
        // getNextStartedActivity takes the intent out of the queue, so the reference keeps it
        // across polls instead of taking it a second time.
        AtomicReference<Intent> next = new AtomicReference<>();
        awaitWithClock(expected.getSimpleName(), () -> {
            if (next.get() == null) {
                next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
            return next.get() != null;
        });
        // The screen the app started must be the expected class; otherwise the test fails here.
        assertEquals(expected.getName(), next.get().getComponent().getClassName());
        return open(expected, next.get());
    }

    static ActivityController<? extends Activity> open(Class<? extends Activity> screen, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded so closeScreens can tear it down after the test.
        screens.add(controller);
        // Idling runs what the new screen queued on the main looper before the test goes on.
        idle();
        return controller;
    }

    static EditText type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        // setText sets the field directly, with no key events.
        edit.setText(text);
        return edit;
    }

    /** The position of the list row showing the text, or -1. */
    static int position(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is drawn afresh by getView with no convertView, so the row need not be on
            // screen; the list's contains needs a whole text, so a row showing hello Li does not
            // match hello.
            if (texts(adapter.getView(i, null, list), new ArrayList<>()).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The list row showing the text, as the list's adapter draws it, or null. */
    static View row(ListView list, String text) {
        int i = position(list, text);
        // getView runs again here, so the returned view is a new one, not the one position tested.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    static void click(ListView list, String text) {
        int i = position(list, text);
        assertTrue("no row " + text, i >= 0);
        // The click passes a freshly drawn row view, its position and the adapter's item id to the
        // list's item-click handling.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden or gone view gives null instead of its text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static List<String> texts(View view, List<String> out) {
        // A null view, or one that is not visible, adds nothing, and its children are skipped with
        // it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
