/*
 * Drives the school tab of the main screen and the screens it opens, checking that notices,
 * activities and homework published by the app user or by a peer client reach their lists and
 * details. Each test logs in or registers through its ServiceTestSupport, then reaches the
 * calendar through schoolTab, which waits until the school service reports the logged-in uid
 * before opening MainActivity. openKind finds a calendar row by its label with listShowing, clicks
 * it and follows the click to the expected screen. list unwraps the pull-to-refresh lists those
 * screens use. stop clears the parent property and closes the screens before the app stops.
 */
package com.dravivan.mainPro;

import static com.dravivan.basePro.service.ServiceTestSupport.awaitWithClock;
import static com.dravivan.basePro.service.ServiceTestSupport.call;
import static com.dravivan.mainPro.UiJobsTest.click;
import static com.dravivan.mainPro.UiJobsTest.follow;
import static com.dravivan.mainPro.UiJobsTest.idle;
import static com.dravivan.mainPro.UiJobsTest.open;
import static com.dravivan.mainPro.UiJobsTest.row;
import static com.dravivan.mainPro.UiJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravivan.basePro.service.Interface.ISchoolService;
import com.dravivan.basePro.service.ServiceTestSupport;
import com.dravivan.basePro.service.ServiceTestSupport.Peer;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.service.json.SchoolPackge;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.act.ClassActDetailActivitiy;
import com.dravivan.school.schoolcalendar.act.MyChildDetailActivity;
import com.dravivan.school.schoolcalendar.act.MyChildrenActivity;
import com.dravivan.school.schoolcalendar.milepost.MileListActivity;
import com.dravivan.school.schoolcalendar.notice.NoticeActivitiy;
import com.dravivan.school.schoolcalendar.notice.NoticeDetailActivitiy;
import com.dravivan.school.schoolcalendar.notice.NotifyCommonActivity;
import com.dravivan.school.schoolcalendar.work.WorkDetailNewActivity;
import com.dravivan.school.schoolcalendar.work.WorkShowActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The school calendar on the screens (MainActivity's school tab and what it opens) against the
 * server stand-in's one class; the app user is whichever member the stand-in makes it, and the
 * other member is a peer client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SchoolUiJobsTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own app with its
     * own uid, phone and nick.
     */
    private final ServiceTestSupport app = new ServiceTestSupport();

    @Before
    public void start() throws InterruptedException {
        app.startApp();
    }

    @After
    public void stop() throws InterruptedException {
        // The parent mapping set by parentOpensTheChildsHomeworkAndMileposts is cleared after
        // every test, so it cannot reach a later test even when that test failed midway.
        System.clearProperty("stub.school.parent");
        // Screens are closed before the app stops, through the same helper UiJobsTest uses, which
        // also empties the shared static screen list.
        UiJobsTest.closeScreens();
        app.stop();
    }

    /**
     * The service is looked up on each call, so no field keeps a reference to it.
     */
    private static ISchoolService school() {
        return ServiceManager.getInstance().getISchoolService();
    }

    /** Waits for the school report of the login, then opens the main screen's school tab. */
    private View schoolTab() throws InterruptedException {
        // The tab is opened only once the school service's self info exists and names the
        // logged-in user, so the calendar is built for that user.
        awaitWithClock("school report", () -> school().getSelfInfo() != null && school().getSelfInfo().getUserId() == app.uid);
        MainActivity main = (MainActivity) open(MainActivity.class, null).get();
        // The click queues the fragment switch; idling the main looper runs it, after which the
        // school fragment can be found by its tag tab2.
        main.findViewById(R.id.tab_school).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
    }

    /** Clicks the calendar's row of this kind (today's page) once it shows, and follows it to the screen. */
    static Activity openKind(View tab, int kind, Class<? extends Activity> screen) throws InterruptedException {
        // Rows are matched by their shown text, so kind is a string resource id, resolved here in
        // the tab's context.
        String name = tab.getContext().getString(kind);
        // A one-element array lets the lambda below hand the found list out, since a lambda may
        // capture only effectively final locals.
        ListView[] today = new ListView[1];
        // Every descendant of the content pager is searched, so a list on any of its pages can
        // match; the first one in child order that shows the name is taken.
        awaitWithClock(name + " on the calendar", () -> (today[0] = listShowing((ViewGroup) tab.findViewById(R.id.content_pager), name)) != null);
        click(today[0], name);
        // follow waits for the activity the click started, checks that it is of the expected class
        // and creates it.
        return follow(screen).get();
    }

    /** The list under the group that shows a row with the text, or null. */
    private static ListView listShowing(ViewGroup group, String text) {
        // Depth first: a ListView is tested by its rows and not searched further, any other
        // ViewGroup is recursed into, and the first match in child order is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ListView found = child instanceof ListView ? (row((ListView) child, text) != null ? (ListView) child : null)
                    : child instanceof ViewGroup ? listShowing((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView list(Activity screen, int id) {
        // The id names a PullToRefreshListView; its inner ListView is the one that carries the
        // adapter and the rows.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void publisherSeesOwnNoticeAndActivity() throws Exception {
        app.registerAndLogin("Wang");
        View tab = schoolTab();
        // The notice and the activity are published directly through the school service, not
        // through the screens, so only the lists are exercised on screen.
        NoticeEntity notice = new NoticeEntity();
        notice.setSchoolId("1");
        notice.setClassId("1");
        notice.setNoticeName("Trip");
        notice.setNoticeContent("bring lunch");
        call("notice", cb -> school().publishClassNoticeJson(notice, cb));
        ActiveEntity active = new ActiveEntity();
        active.setSchoolId("1");
        active.setClassId("1");
        active.setActiveName("Sports day");
        active.setWordContent("run");
        call("activity", cb -> school().pubClassActivesPublishJson(active, cb));

        // Notices and activities open the same screen class, NoticeActivitiy; only the calendar
        // row clicked differs between the two.
        Activity notices = openKind(tab, R.string.str_school_notice, NoticeActivitiy.class);
        awaitWithClock("own notice listed", () -> row(list(notices, R.id.act_list), "Trip") != null);
        notices.finish();
        Activity actives = openKind(tab, R.string.str_school_active, NoticeActivitiy.class);
        awaitWithClock("own activity listed", () -> row(list(actives, R.id.act_list), "Sports day") != null);

        // the activity's detail closes by its title's back arrow
        click(list(actives, R.id.act_list), "Sports day");
        Activity detail = follow(ClassActDetailActivitiy.class).get();
        detail.findViewById(R.id.img_left).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void ownHomeworkShowsThePublishersName() throws Exception {
        app.registerAndLogin("Wang");
        View tab = schoolTab();
        Homework work = new Homework();
        work.setClassId("1");
        work.setSubject("Maths");
        work.setWordContent("page 12");
        // The publisher id is the app user's own uid, so both the listed row and the detail are
        // expected to show the user's nick.
        work.setPublisherId(app.uid);
        call("publish", cb -> school().publishHomeworkJson(work, cb));

        Activity works = openKind(tab, R.string.str_school_homework, NotifyCommonActivity.class);
        awaitWithClock("homework listed", () -> row(list(works, R.id.act_list), "page 12") != null);
        // texts gathers every visible text of the row, so the nick may sit in any text view of it;
        // the match is on a whole text.
        assertTrue(texts(row(list(works, R.id.act_list), "page 12"), new ArrayList<>()).contains(app.nick));
        click(list(works, R.id.act_list), "page 12");
        Activity detail = follow(WorkDetailNewActivity.class).get();
        awaitWithClock("publisher in the detail", () -> texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains(app.nick));
    }

    @Test
    public void openingANoticeSendsItsReceipt() throws Exception {
        app.registerAndLogin("Wang");
        // The peer publishes the notice over its own connection; the g field of the reply is read
        // as the new notice's id.
        Peer peer = app.peer("Li");
        String id = new JSONObject(peer.request(129, 21, SchoolPackge.getNoticePublishBody("1", "1", "Trip", 0, 1,
                "bring lunch", "", "", "", new ArrayList<>())).getReceiveBody()).getString("g");
        // The detail screen is opened only once the pushed notice is stored in NoticeTable, so it
        // opens on a stored notice.
        awaitWithClock("notice", () -> NoticeTable.getInstance().noticeExist(id));

        // The detail is opened directly by its intent with the notice id, not through the
        // calendar.
        open(NoticeDetailActivitiy.class, new Intent().putExtra(NoticeDetailActivitiy.NOTICE_ID, id));
        // Opening the detail is what changes the stored receipt; the wait ends when it reads 2.
        awaitWithClock("receipt sent", () -> NoticeTable.getInstance().queryNoticeById(id).getReceipt() == 2);
        // The peer then asks the server about the notice by its id, and the s field of the answer
        // must be 1 after this single opening.
        String count = peer.request(129, 10, "{\"g\":\"" + id + "\",\"x\":\"1\"}").getReceiveBody();
        assertEquals(1, new JSONObject(count).getInt("s"));
    }

    @Test
    public void parentOpensTheChildsHomeworkAndMileposts() throws Exception {
        // Registered only, without logging in, so the parent property below is set before the
        // login.
        app.register("Wang");
        Peer child = app.peer("Li");
        // The property holds the app user's uid and the child's uid joined by a colon, e.g. 17:18
        // for uids 17 and 18.
        System.setProperty("stub.school.parent", app.uid + ":" + child.uid);
        // The login is expected to answer null here.
        assertNull(app.login(ServiceTestSupport.PASSWORD));
        View tab = schoolTab();
        // The child publishes homework as a peer request; its body carries the text chapter3 that
        // the works list is later searched for.
        child.request(129, 3, "{\"c\":\"1\",\"p\":\"chapter3\",\"k\":\"English\",\"w\":20,\"f\":[]}");

        tab.findViewById(R.id.right_img_event_layout).performClick();
        Activity children = follow(MyChildrenActivity.class).get();
        ListView list = (ListView) children.findViewById(R.id.listView1);
        awaitWithClock("child shown", () -> row(list, child.nick) != null);
        // row draws the child's row afresh through the adapter's getView, and the click goes to
        // its my_child_1 view, not to the list item.
        row(list, child.nick).findViewById(R.id.my_child_1).performClick();

        Activity detail = follow(MyChildDetailActivity.class).get();
        // The detail stays open behind the works screen, so its milepost entry is clicked on the
        // same detail instance afterwards.
        detail.findViewById(R.id.hiswork_layout).performClick();
        Activity works = follow(WorkShowActivity.class).get();
        awaitWithClock("child's homework", () -> row(list(works, R.id.act_list), "chapter3") != null);
        detail.findViewById(R.id.milepost_layout).performClick();
        // The milepost screen must get the child's uid as its ID extra; 0 is only the default when
        // the extra is missing.
        assertEquals(child.uid, follow(MileListActivity.class).get().getIntent().getIntExtra(MileListActivity.ID, 0));
    }
}
