/*
 * Checks the rules the services rest on, using the same app user and peer as the job tests. The
 * first group covers request bookkeeping: each callback gets only the answer to its own request
 * sequence, and stray answers are dropped. Next, a request made without the SDK is answered at
 * once, and server and login error codes become string-resource ids passed as err. The last group
 * runs the XML parsers on real server answers and pushes that the peer asks for or receives. In
 * those, the peer's raw requests and the app's service calls alternate so that each parsed field
 * can be traced back to a known action.
 */
package com.dravivan.basePro.service;

import static com.dravivan.basePro.service.ServiceTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.R;
import com.dravivan.basePro.service.Interface.IFriendService;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.GroupStatus;
import com.dravivan.basePro.service.entity.PushInfoEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.service.xml.BaseQueryParser;
import com.dravivan.basePro.service.xml.ExtraQueryParser;
import com.dravivan.basePro.service.xml.FullSyncParser;
import com.dravivan.basePro.service.xml.PartSyncParser;
import com.dravivan.basePro.service.xml.PushInfoParser;
import com.dravivan.basePro.service.xml.TimestampParser;
import com.dravivan.basePro.service.xml.group.GroupInviteParser;
import com.dravivan.basePro.service.xml.group.GroupMemberParser;
import com.dravivan.basePro.service.xml.group.GroupStatusParser;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the services rest on: request and callback bookkeeping, error codes to messages, and
 * the parsers on the answers and pushes of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest extends AppAndPeerTestBase {

    /**
     * Returns the friend service from the singleton on each call, so the current app's instance is
     * used.
     */
    private static IFriendService friends() {
        return ServiceManager.getInstance().getIFriendService();
    }

    /**
     * Wraps the given nodes in an r element. With no nodes it yields an empty r element, which is
     * the body of the stray answer below.
     */
    private static String r(String... nodes) {
        return XmlUtil.createNodePre("r") + String.join("", nodes) + XmlUtil.createNodeSuf("r");
    }

    /**
     * String.valueOf lets ints pass, and turns a null value into the text "null".
     */
    private static String node(String name, Object value) {
        return XmlUtil.createNode(name, String.valueOf(value));
    }

    @Test
    public void eachCallbackGetsItsOwnAnswerOnce() throws InterruptedException {
        List<Object> found = new CopyOnWriteArrayList<>();
        List<Object> none = new CopyOnWriteArrayList<>();
        // The two searches are in flight together, one for the peer's phone and one that matches
        // no one. Each callback must get the answer to its own request.
        friends().searchFriend(peer.phone, (data, mid, cid, err) -> found.add(data));
        friends().searchFriend("nobody here", (data, mid, cid, err) -> none.add(data));
        // an answer under a sequence that was never sent, while both wait, reaches neither
        ResponseParam stray = new ResponseParam((byte) 0, (byte) 99, (byte) 5);
        stray.setRequestSequence(0x7fff);
        stray.setReceiveBody(r());
        ((IRequestCallback) friends()).callback(stray);
        await("both answers", () -> !found.isEmpty() && !none.isEmpty());
        // Exact sizes of 1 show that neither callback ran twice and that the stray answer added
        // nothing.
        assertEquals(1, found.size());
        assertEquals(1, none.size());
        List<?> users = (List<?>) found.get(0);
        assertEquals(1, users.size());
        assertEquals(peer.uid, ((UserEntity) users.get(0)).getUserId());
        assertEquals(peer.nick, ((UserEntity) users.get(0)).getUserName());
        // A search that finds no one is answered with an empty list, not an error.
        assertTrue(((List<?>) none.get(0)).isEmpty());
    }

    @Test
    public void requestWithoutTheSdkIsAnsweredAtOnce() {
        // Once the SDK singleton is released, the request cannot go out. The callback then runs at
        // once, on this thread, which is why no await follows.
        JBusiService.getInstance().release();
        List<String> errors = new ArrayList<>();
        friends().searchFriend(peer.phone, (data, mid, cid, err) -> errors.add(err));
        // The error is the resource id of normal_error_init written as a decimal string.
        assertEquals(Collections.singletonList(String.valueOf(R.string.normal_error_init)), errors);
    }

    @Test
    public void errorCodesBecomeMessages() throws InterruptedException {
        AtomicReference<String> replied = new AtomicReference<>();
        // Replying to a message id the server does not know ends in an error, reported as the
        // string form of R.string.msgbodyerr.
        ServiceManager.getInstance().getIDepartmentService().replyLeaveMessage("no such message", "ok",
                (data, mid, cid, err) -> replied.set(err));
        await("reply", () -> replied.get() != null);
        assertEquals(String.valueOf(R.string.msgbodyerr), replied.get());
        // getErrorMsgRes turns code 17 into R.string.unknown_error.
        assertEquals(R.string.unknown_error, new BaseService().getErrorMsgRes(17));

        // A wrong password makes login answer the name/password error id instead of null.
        assertEquals(String.valueOf(R.string.auth_error_name_password), app.login("wrong"));
    }

    @Test
    public void friendAnswersAndPushesParse() throws InterruptedException {
        // The peer asks request 99/11 for the app user's base record. BaseQueryParser reads the
        // id, nick and phone from it.
        UserEntity base = BaseQueryParser.parseUser(peer.request(99, 11, r(node("i", app.uid))).getReceiveBody());
        assertEquals(app.uid, base.getUserId());
        assertEquals(app.nick, base.getUserName());
        assertEquals(app.phone, base.getCellPhone());
        AtomicReference<String[]> signed = new AtomicReference<>();
        // The wait ensures the new signature is on the server before request 99/12 reads it back
        // through ExtraQueryParser.
        friends().modifySignature(app.uid, "busy", (data, mid, cid, err) -> signed.set(new String[]{err}));
        await("signature", () -> signed.get() != null);
        UserEntity extra = ExtraQueryParser.parseUser(peer.request(99, 12, r(node("i", app.uid))).getReceiveBody());
        assertEquals(app.uid, extra.getUserId());
        assertEquals("busy", extra.getSignature());

        // After request 99/21 naming the app user, a 99/19 sync with an empty t is a full sync
        // whose id list holds only the app user.
        peer.request(99, 21, r(node("i", app.uid)));
        String full = peer.request(99, 19, r(node("t", ""))).getReceiveBody();
        assertTrue(FullSyncParser.isFullSync(full));
        List<String> ids = new ArrayList<>();
        // The returned value is kept as the starting point for the partial sync further down.
        String since = FullSyncParser.parseUserIds(full, ids);
        assertEquals(Collections.singletonList(String.valueOf(app.uid)), ids);

        // The null callback is fine here, because the result is checked through the push the peer
        // receives, 100/1 of type 1 with the new nick.
        friends().modifyNickname("Wang Wu", null);
        PushInfoEntity info = PushInfoParser.parseUser(peer.push(100, 1));
        assertEquals(1, info.getType());
        assertEquals(app.uid, info.getUserId());
        assertEquals("Wang Wu", info.getNickname());

        // The timestamp of the 99/2 answer must equal the one the partial sync returns. That sync,
        // started from since, reports the app user as removed and adds no one.
        String deleted = TimestampParser.parseTimestamp(peer.request(99, 2, r(node("i", app.uid))).getReceiveBody());
        String part = peer.request(99, 19, r(node("t", since))).getReceiveBody();
        assertFalse(FullSyncParser.isFullSync(part));
        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        assertEquals(deleted, PartSyncParser.parseUserIds(part, added, removed));
        assertEquals(Collections.emptyList(), added);
        assertEquals(Collections.singletonList(String.valueOf(app.uid)), removed);
    }

    @Test
    public void groupPushesAndAnswersParse() throws InterruptedException {
        AtomicReference<Object> created = new AtomicReference<>();
        // push waits for itself, so the invite push 98/3 is read before the create callback is
        // awaited; the order of the two does not matter.
        ServiceManager.getInstance().getIGroupService().createGroup(app.uid, app.nick, "team",
                Collections.singletonList(peer.uid), (data, mid, cid, err) -> created.set(data));
        GroupEntity invite = GroupInviteParser.parseGroup(peer.push(98, 3));
        await("group", () -> created.get() != null);
        String groupId = ((GroupEntity) created.get()).getGroupId();
        assertEquals(groupId, invite.getGroupId());
        assertEquals(app.uid, invite.getSponsorId());
        assertEquals("team", invite.getGroupName());

        GroupEntity group = new GroupEntity();
        List<UserEntity> members = new ArrayList<>();
        // Request 98/7 fills the group's name and sponsor and lists the members with the sponsor
        // (the app user) first and the invited peer second.
        GroupMemberParser.parseMember(peer.request(98, 7, r(node("g", groupId))).getReceiveBody(), group, members);
        assertEquals("team", group.getGroupName());
        assertEquals(app.uid, group.getSponsorId());
        assertEquals(Arrays.asList(app.uid, peer.uid), Arrays.asList(members.get(0).getUserId(), members.get(1).getUserId()));

        // The empty callback is not waited on; the kick is checked through push 98/6, which
        // carries the group id, status 4 and the kicked peer's id.
        ServiceManager.getInstance().getIGroupService().kickGroupMember(groupId, app.uid, peer.uid, (data, mid, cid, err) -> { });
        GroupStatus status = GroupStatusParser.parseGroup(peer.push(98, 6));
        assertEquals(groupId, status.getGroupId());
        assertEquals(4, status.getStatus());
        assertEquals(peer.uid, status.getUserId());
    }
}
