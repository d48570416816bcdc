/*
 * Drives the share-circle service against the server while a second client acts as the peer,
 * checking both directions: what the app sends reaches the peer as pushes and in server lists, and
 * what the peer sends lands in the app's tables and notifications. Lists from notified fill as the
 * given command is notified, and await polls, since pushes arrive after the matching reply.
 */
package com.dravivan.basePro.service;

import static com.dravivan.basePro.service.ServiceTestSupport.await;
import static com.dravivan.basePro.service.ServiceTestSupport.call;
import static com.dravivan.basePro.service.ServiceTestSupport.notified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.service.Interface.ICircleService;
import com.dravivan.basePro.service.database.circle.CircleCommentTable;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.dravivan.basePro.service.impl.ServiceManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share circle (module 34) through CircleService, against the server stand-in; the other user is a peer. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest extends AppAndPeerTestBase {

    private static ICircleService circle() {
        return ServiceManager.getInstance().getICircleService();
    }

    /** The app user publishes a text share; answers its id as the peer's push 34/3 names it. */
    private String publish(String title) throws Exception {
        // Only the title is given; the push's i must be the app user, so the id read from f
        // belongs to this share.
        call(1, cb -> circle().shareJson(title, null, null, null, null, cb));
        JSONObject push = new JSONObject(peer.push(34, 3));
        assertEquals(app.uid, push.getInt("i"));
        return push.getString("f");
    }

    private String peerPublishes(String title) throws Exception {
        // Listening starts before the peer's request so a push that comes right after the reply is
        // not missed.
        List<Object> pushed = notified(circle(), 3);
        // The peer publishes through command 1 with the title in c; its reply carries the new
        // share id in f.
        String id = new JSONObject(peer.request(34, 1, new JSONObject().put("c", title).toString())
                .getReceiveBody()).getString("f");
        await("share push", () -> !pushed.isEmpty());
        return id;
    }

    @Test
    public void sharesReachTheOtherUser() throws Exception {
        String theirs = peerPublishes("first light");
        @SuppressWarnings("unchecked")
        List<ShareCircleEntity> page = (List<ShareCircleEntity>) call(65766,
                cb -> circle().loadShareListShow(ICircleService.TYPE_SHARE, app.uid, cb));
        // Loading the list stores the fetched shares, so its first entry equals the row read back
        // by id.
        ShareCircleEntity stored = ShareTable.getInstance().queryShareById(theirs);
        assertEquals(page.get(0), stored);
        assertEquals("first light", stored.getTitle());
        assertEquals(peer.uid, stored.getSponsorUserId());

        String mine = publish("second light");
        ShareCircleEntity own = ShareTable.getInstance().queryShareById(mine);
        assertEquals("second light", own.getTitle());
        assertEquals(app.uid, own.getSponsorUserId());
        // The app's share, published after the peer's, carries the next index.
        assertEquals(stored.getIndex() + 1, own.getIndex());
        // The peer's own list request (command 23) must show the app's share, with f followed
        // directly by the app user's id in i.
        String list = peer.request(34, 23, "{\"o\":1,\"i\":" + peer.uid + ",\"r\":0,\"e\":0,\"t\":1}").getReceiveBody();
        assertTrue(list, list.contains("{\"f\":\"" + mine + "\",\"i\":" + app.uid));
    }

    @Test
    public void praiseAndCommentsGoBothWays() throws Exception {
        String id = publish("lunch");
        // The peer's praise reaches the app as command 8 with type 3 and a stored count of 1; the
        // app's own praise raises it to 2 and is pushed to the peer.
        List<Parise> praises = notified(circle(), 8);
        peer.request(34, 6, "{\"f\":\"" + id + "\",\"i\":" + app.uid + "}");
        await("praise push", () -> !praises.isEmpty());
        assertEquals(peer.uid, praises.get(0).getUserId());
        assertEquals(3, praises.get(0).getType());
        assertEquals(1, ShareTable.getInstance().queryPariseCount(id));
        call(6, cb -> circle().praiseJson(id, app.uid, cb));
        assertEquals(2, ShareTable.getInstance().queryPariseCount(id));
        assertTrue(peer.push(34, 8).contains("\"i\":" + app.uid));

        // The reply's m is the peer's comment id; the comment itself reaches the app by push,
        // hence the wait on the table.
        String theirs = new JSONObject(peer.request(34, 17, "{\"f\":\"" + id + "\",\"c\":\"looks good\",\"j\":0}")
                .getReceiveBody()).getString("m");
        await("comment push", () -> CircleCommentTable.getInstance().exist(theirs));
        assertEquals("looks good", CircleCommentTable.getInstance().queryComment(theirs).getContent());
        assertEquals(1, ShareTable.getInstance().queryMaxCommnentIndex(id));

        // The app replies with the peer as target; the push returns that target in j and 2 in r,
        // one above the index asserted before.
        call(17, cb -> circle().reqComment(id, "thanks", null, peer.uid, cb));
        JSONObject reply = new JSONObject(peer.push(34, 18));
        assertEquals("thanks", reply.getString("c"));
        assertEquals(peer.uid, reply.getInt("j"));
        assertEquals(2, reply.getInt("r"));
        @SuppressWarnings("unchecked")
        List<ShareComment> comments = (List<ShareComment>) call(20, cb -> circle().refreshShareComm(id, 0, 0, false, cb));
        // Both comments come back, the peer's first and the app user's reply second.
        assertEquals(2, comments.size());
        assertEquals("looks good", comments.get(0).getContent());
        assertEquals(app.uid, comments.get(1).getUserId());

        // Deleting answers the comment id; the local row stays, flagged deleted, and the peer gets
        // command 22.
        assertEquals(theirs, call(21, cb -> circle().reqDelComment(id, theirs, cb)));
        assertTrue(CircleCommentTable.getInstance().queryComment(theirs).isDeleted());
        assertTrue(peer.push(34, 22).contains(theirs));
    }

    @Test
    public void deletedSharesAreFlaggedOnBothSides() throws Exception {
        String theirs = peerPublishes("typo");
        // Fetching the list first puts the peer's share into ShareTable, so the later lookup by id
        // finds a row.
        call(65766, cb -> circle().loadShareListShow(ICircleService.TYPE_SHARE, app.uid, cb));
        List<Object> deleted = notified(circle(), 10);
        peer.request(34, 2, "{\"f\":\"" + theirs + "\"}");
        await("delete push", () -> !deleted.isEmpty());
        // The delete notification carries the share id itself.
        assertEquals(theirs, deleted.get(0));
        assertTrue(ShareTable.getInstance().queryShareById(theirs).isDeleted());

        String mine = publish("oops");
        assertEquals(mine, call(2, cb -> circle().delShareJson(mine, cb)));
        assertTrue(ShareTable.getInstance().queryShareById(mine).isDeleted());
        assertTrue(peer.push(34, 10).contains(mine));
        String list = peer.request(34, 23, "{\"o\":1,\"i\":" + peer.uid + ",\"r\":0,\"e\":0,\"t\":1}").getReceiveBody();
        // Both shares remain in the peer's list, the newer first, each with x of 1; [^}]* keeps
        // each f and its x inside one object.
        assertTrue(list, list.matches(".*\"f\":\"" + mine + "\"[^}]*\"x\":1}.*\"f\":\"" + theirs + "\"[^}]*\"x\":1}.*"));
    }
}
