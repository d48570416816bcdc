/*
 * Each test starts once login has reported the user to the school module, then has the app or the
 * peer publish homework, notices, activities or mileposts and checks both sides: pushes the peer
 * reads and rows the app stores in its school tables. Results that come by push or from calls
 * without callback are awaited by polling, and field reads a flat body with org.json.
 */
package com.dravivan.basePro.service;

import static com.dravivan.basePro.service.ServiceTestSupport.await;
import static com.dravivan.basePro.service.ServiceTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.service.Interface.ISchoolService;
import com.dravivan.basePro.service.database.school.ActiveTable;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.database.school.MilepostTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.SchoolTable;
import com.dravivan.basePro.service.database.school.SchoolUserTable;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The school calendar jobs (module 129) through SchoolService, against the server stand-in's one
 * school "1" with class "1", whose members are all users; the other member is a peer client.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest extends AppAndPeerTestBase {

    @Before
    public void reportedToSchoolAtLogin() throws InterruptedException {
        await("school report at login", () -> school().getSelfInfo() != null && school().getSelfInfo().getUserId() == app.uid);
    }

    private static ISchoolService school() {
        return ServiceManager.getInstance().getISchoolService();
    }

    /** The string value of key in a flat JSON body. */
    private static String field(String json, String key) throws Exception {
        // Unlike the regex helper in the organisation tests, this parses the body, so a missing
        // key throws a JSONException.
        return new org.json.JSONObject(json).getString(key);
    }

    @Test
    public void loginReportStoresTheSchoolClassAndSelf() throws InterruptedException {
        // The row written at login holds the app user's id and nickname.
        SchoolUser self = SchoolUserTable.getInstance().queryUserInfo();
        assertEquals(app.uid, self.getUserId());
        assertEquals(app.nick, self.getNickName());
        // the stand-in's first user teaches the class, every other user is a student in it
        assertEquals(app.uid == 10001 ? "100" : "001", self.getCharacter());
        assertEquals("1", self.getSchools().get(0).getSchoolId());
        assertEquals("1", self.getSchools().get(0).getClasses().get(0).getClassId());
        assertEquals(app.uid, school().getK12UserId());
        // Polled, since the name may not be stored yet when the self info is.
        await("school name", () -> "Stub School".equals(SchoolTable.getInstance().querySchoolName("1")));
    }

    @Test
    public void publishedHomeworkReachesTheClassAndIsStored() throws Exception {
        Homework work = new Homework();
        work.setClassId("1");
        work.setSubject("Maths");
        work.setWordContent("page 12");
        work.setExpectTime(30);
        // The publish call answers with the stored homework and its id; the peer then gets command
        // 4 with that id in d and the subject in k.
        String id = ((Homework) call("publish", cb -> school().publishHomeworkJson(work, cb))).getHomeworkId();
        assertEquals("page 12", HomeworkTable.getInstance().queryHomeworkById(id).getWordContent());
        String push = peer.push(129, 4);
        assertEquals(id, field(push, "d"));
        assertEquals("Maths", field(push, "k"));

        // the peer publishes: the app gets the push, fetches the detail and files it under its user
        String peerId = field(peer.request(129, 3,
                "{\"c\":\"1\",\"p\":\"read ch. 3\",\"k\":\"English\",\"w\":20,\"f\":[]}").getReceiveBody(), "d");
        // The peer's p and w come back as word content and expected time, and the peer is stored
        // as publisher.
        await("pushed homework", () -> {
            Homework stored = HomeworkTable.getInstance().queryHomeworkById(peerId);
            return stored != null && "read ch. 3".equals(stored.getWordContent());
        });
        Homework stored = HomeworkTable.getInstance().queryHomeworkById(peerId);
        assertEquals(peer.uid, stored.getPublisherId());
        assertEquals(20, stored.getExpectTime());
        // Both the app's own homework and the peer's are filed under the app user.
        List<Homework> mine = new ArrayList<>();
        HomeworkTable.getInstance().queryHomework(mine, app.uid);
        assertEquals(2, mine.size());

        // a comment on it tells the peer, and comes back in the comment list
        call("comment", cb -> school().commentHomeworkJson("1", peerId, "done", null, cb));
        // Commenting on the peer's homework pushes command 8 to the peer, and the comment list
        // then holds exactly that one comment.
        assertEquals(peerId, field(peer.push(129, 8), "d"));
        List<?> comments = (List<?>) call("comments", cb -> school().refreshHomeworkCommentJson(peerId, 1, 0, cb));
        assertEquals(1, comments.size());
    }

    @Test
    public void classNoticeIsReceivedAndReceipted() throws Exception {
        // The peer sends a class notice (command 21); its id is in g, and the app stores it when
        // the push arrives.
        String id = field(peer.request(129, 21, "{\"x\":\"1\",\"c\":\"1\",\"n\":\"Trip\",\"o\":1,"
                + "\"p\":\"bring lunch\",\"s\":[]}").getReceiveBody(), "g");
        await("notice", () -> NoticeTable.getInstance().noticeExist(id));
        assertEquals("bring lunch", NoticeTable.getInstance().queryNoticeById(id).getNoticeContent());

        // The receipt answers the notice id and sets the stored receipt to 2; the peer's count
        // request (command 10) then reports s as 1.
        assertEquals(id, call("receipt", cb -> school().reqClassNoticeReceiptJson(id, "1", "1", cb)));
        assertEquals(2, NoticeTable.getInstance().queryNoticeById(id).getReceipt());
        String count = peer.request(129, 10, "{\"g\":\"" + id + "\",\"x\":\"1\"}").getReceiveBody();
        assertEquals(1, new org.json.JSONObject(count).getInt("s"));
    }

    @Test
    public void schoolNoticeReceiptSentWithoutCallbackIsKept() throws Exception {
        // the notice screen sends the receipt with no callback
        String id = field(peer.request(129, 17, "{\"x\":\"1\",\"n\":\"Fair\",\"o\":1,"
                + "\"p\":\"open day\",\"r\":1,\"s\":[]}").getReceiveBody(), "g");
        await("notice", () -> NoticeTable.getInstance().noticeExist(id));
        // With no callback to wait on, the test polls until the stored receipt reads 2.
        school().reqSchoolNoticeReceiptJson(id, "1", null);
        await("receipted", () -> NoticeTable.getInstance().queryNoticeById(id).getReceipt() == 2);
    }

    @Test
    public void activityIsReceivedAndJoined() throws Exception {
        // The peer posts an activity (command 27); the app's row is checked for its text and for
        // the peer as publisher.
        String id = field(peer.request(129, 27, "{\"x\":\"1\",\"b\":\"1\",\"n\":\"Sports day\",\"u\":1,\"e\":2,"
                + "\"p\":\"run\",\"s\":[]}").getReceiveBody(), "g");
        await("activity", () -> {
            ActiveEntity active = ActiveTable.getInstance().queryActById(id);
            return active != null && "run".equals(active.getWordContent());
        });
        assertEquals(peer.uid, ActiveTable.getInstance().queryActById(id).getPubId());

        ActiveParticipate part = new ActiveParticipate();
        part.setSchoolId("1");
        part.setClassId("1");
        part.setActiveId(id);
        part.setWordContent("I ran");
        // Taking part pushes command 33 to the peer with the activity id in x and the
        // participant's text.
        call("take part", cb -> school().pubActiveParticipateJson(part, cb));
        String push = peer.push(129, 33);
        assertEquals(id, field(push, "x"));
        assertTrue(push.contains("I ran"));
    }

    @Test
    public void milepostsAreAddedAndListed() throws Exception {
        MilepostEntity mine = new MilepostEntity();
        mine.setUserId(app.uid);
        mine.setName("first words");
        mine.setContent("mama");
        // One milepost comes from the app and one from the peer for the app user, so the list
        // should hold two.
        call("milepost", cb -> school().reqMilePostNewJson(mine, cb));
        peer.request(129, 41, "{\"i\":" + app.uid + ",\"n\":\"first steps\",\"p\":\"walked\",\"s\":[]}");

        // the list answer clears the table, the rows come behind it as a push
        call("mileposts", cb -> school().reqMilePostListJson(app.uid, 1, 0, cb));
        List<MilepostEntity> listed = new ArrayList<>();
        // Cleared on every poll so the size check counts only this poll's rows.
        await("listed mileposts", () -> {
            listed.clear();
            MilepostTable.getInstance().queryMileList(listed, app.uid);
            return listed.size() == 2;
        });
        // The peer's later milepost is listed first, the app's second.
        assertEquals(peer.uid, listed.get(0).getPubId());
        assertEquals("mama", listed.get(1).getContent());
    }
}
