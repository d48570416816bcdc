/*
 * Runs whole user jobs through the ServiceManager singleton while a second registered user, the
 * peer, works the other side on a protocol client of its own. The peer sends raw requests to the
 * server and reads the pushes it forwards. Each test calls a service method and then waits with
 * await, because callbacks, notifier lists and table rows are filled on other threads. It then
 * checks both sides: what the app stored or announced, and what reached the peer. The app and peer
 * objects come from the base class, so every test starts with one logged-in app user and one peer.
 */
package com.dravivan.basePro.service;

import static com.dravivan.basePro.service.ServiceTestSupport.await;
import static com.dravivan.basePro.service.ServiceTestSupport.call;
import static com.dravivan.basePro.service.ServiceTestSupport.notified;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.database.LeaveMessageTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.department.StuffTable;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.LeaveMessage;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.service.xml.msg.MessageParser;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.XmlUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The service-level jobs, through ServiceManager as MgrService starts it, against the server
 * stand-in; the other user is a peer client.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends AppAndPeerTestBase {

    /**
     * The singleton is looked up again on each use rather than kept in a field, so a test always
     * gets the services the singleton holds at that moment, including after app.restartApp.
     */
    private static ServiceManager services() {
        return ServiceManager.getInstance();
    }

    @Test
    public void befriendedUsersExchangeChatMessages() throws InterruptedException {
        // the peer invites, the app user accepts
        List<FriendInvite> invites = notified(services().getIFriendService(), 2);
        // The listener for notify id 2 was registered before this request goes out, because
        // notified only collects announcements made after registration. The body wraps the app
        // user's id in an i node and the greeting in a CDATA n node, all inside r.
        peer.request(99, 1, XmlUtil.createNodePre("r") + XmlUtil.createNode("i", String.valueOf(app.uid))
                + XmlUtil.createCDATANode("n", "hi") + XmlUtil.createNodeSuf("r"));
        // await polls the list while idling the main looper, and fails after its retry limit if
        // the invite never shows up.
        await("invite", () -> !invites.isEmpty());
        assertEquals(peer.uid, invites.get(0).getUserId());
        // Before any reply, the invite is already stored as an unprocessed record for the peer's
        // id.
        assertTrue(FriendInviteTable.getInstance().existNotProcRecord(peer.uid));

        // call fails the test unless the first callback's error is null; its data is not needed
        // here.
        call("reply", cb -> services().getIFriendService().replyFriendInvite(true, peer.uid, peer.nick, app.nick, cb));
        // Accepting makes the app store the peer as a user, but asynchronously, so the nick lookup
        // is polled until that row exists.
        await("friend's nick", () -> peer.nick.equals(UserTable.getInstance().queryUserNick(peer.uid)));
        // push blocks until a 99/8 push reaches the peer; its body must carry the app user's id in
        // an a node.
        assertTrue(peer.push(99, 8).contains("<a>" + app.uid + "</a>"));

        // the peer writes: the app's ImService stores the message and notifies
        List<IMessageInterface> received = notified(services().getIImService(), 0x100);
        // The body gives the sender in f, the recipient in s, and the text in a CDATA m node along
        // with a t value set to the current time in milliseconds.
        peer.request(97, 1, XmlUtil.createNodePre("r") + XmlUtil.createNode("f", String.valueOf(peer.uid))
                + XmlUtil.createNode("s", String.valueOf(app.uid))
                + XmlUtil.createCDATAComplexNode("m", "hello", "t", String.valueOf(System.currentTimeMillis()))
                + XmlUtil.createNodeSuf("r"));
        await("message", () -> !received.isEmpty());
        assertEquals("hello", received.get(0).getMsgContent());
        assertEquals(peer.uid, received.get(0).getSenderId());
        List<IMessageInterface> stored = new ArrayList<>();
        // For a one-to-one chat the chat id is the other user's id as a string. Starting at 0 with
        // type 1, the page holds just the received message at this point.
        services().getIImService().queryMessageByChatId(String.valueOf(peer.uid), stored, 0, 1);
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).getMsgContent());

        // the app user answers: the peer gets it, and the sent message is marked sent
        services().getIImService().sendWordMessage("hi back", String.valueOf(peer.uid), 1, null);
        // The false flag matches a one-to-one push, 97/1. The group test reads 97/5 with true.
        ImMessage pushed = MessageParser.parseWordMessage(peer.push(97, 1), false);
        assertEquals("hi back", pushed.getMsgContent());
        assertEquals(app.uid, pushed.getSenderId());
        // Storing the reply and changing its status happen at different times, so the chat is
        // queried again on each poll. The check waits until there are two messages and the second,
        // the reply stored after the received one, has status 1.
        await("sent status", () -> {
            List<IMessageInterface> chat = new ArrayList<>();
            services().getIImService().queryMessageByChatId(String.valueOf(peer.uid), chat, 0, 1);
            return chat.size() == 2 && chat.get(1).getStatus() == 1;
        });
    }

    @Test
    public void groupMessageReachesAMember() throws InterruptedException {
        // The callback's data is the new GroupEntity, and the server assigns its id. The peer is
        // the only member invited.
        String groupId = ((GroupEntity) call("group", cb -> services().getIGroupService().createGroup(app.uid, app.nick,
                "team", Collections.singletonList(peer.uid), cb))).getGroupId();
        assertEquals("team", GroupTable.getInstance().queryGroupEntry(groupId).getGroupName());
        // The peer learns of the group through push 98/3, whose g node carries the same id the app
        // was given.
        assertTrue(peer.push(98, 3).contains("<g>" + groupId + "</g>"));

        // Chat type 2 with the group id as chat id sends to the group rather than to a user, and
        // reaches the peer as push 97/5.
        services().getIImService().sendWordMessage("all hands", groupId, 2, null);
        ImMessage pushed = MessageParser.parseWordMessage(peer.push(97, 5), true);
        assertEquals(groupId, pushed.getChatId());
        assertEquals("all hands", pushed.getMsgContent());
        assertEquals(app.uid, pushed.getSenderId());
    }

    @Test
    public void leaveMessageArrivesAndIsReplied() throws InterruptedException {
        // Notify id 2 on the department service collects leave-message notices from now on.
        List<Object> notices = notified(services().getIDepartmentService(), 2);
        // Unlike the XML bodies elsewhere, this request's body is JSON. The checks below show that
        // n becomes the sender name and c the message content.
        peer.request(33, 11, "{\"d\":\"1\",\"n\":\"Li\",\"c\":\"call me\"}");
        await("leave message", () -> !notices.isEmpty());
        List<LeaveMessage> messages = new ArrayList<>();
        LeaveMessageTable.getInstance().queryMessages(messages);
        assertEquals(1, messages.size());
        LeaveMessage message = messages.get(0);
        assertEquals("Li", message.getSenderName());
        assertEquals("call me", message.getMessageContent());
        // A fresh message counts as unhandled until it is replied to.
        assertEquals(1, LeaveMessageTable.getInstance().queryUnHandledMessageCount());

        AtomicReference<String[]> replied = new AtomicReference<>();
        // The error is wrapped in an array so that the reference becomes non-null even when err
        // itself is null. The await then ends on any answer, not only on a failure.
        services().getIDepartmentService().replyLeaveMessage(message.getMessageId(), "will do",
                (data, mid, cid, err) -> replied.set(new String[]{err}));
        await("reply", () -> replied.get() != null);
        // This reply reports success with an empty error string, not with the null that call()
        // expects, which is why call() is not used here.
        assertEquals("", replied.get()[0]);
        messages.clear();
        LeaveMessageTable.getInstance().queryMessages(messages);
        assertEquals("will do", messages.get(0).getReplyContent());
        // The reply is stored on the local row, and the unhandled count drops to 0.
        assertEquals(0, LeaveMessageTable.getInstance().queryUnHandledMessageCount());
    }

    @Test
    public void departmentStaffAreListed() throws InterruptedException {
        // loginPost returns without waiting, so the staff list is polled until the peer's nick is
        // in StuffTable.
        services().getIDepartmentService().loginPost(app.uid);
        await("staff", () -> peer.nick.equals(StuffTable.getInstance().queryNick(peer.uid)));
        assertEquals("1", services().getIDepartmentService().getEnterpriseId(app.uid));
        // The app user is listed among the staff as well, under its own nick.
        assertEquals(app.nick, StuffTable.getInstance().queryNick(app.uid));
    }

    @Test
    public void photoIsUploadedSentAndDownloaded() throws Exception {
        // The shadow's storage state is set to mounted before any file is written, for code that
        // checks it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The bytes need not form a real image, since the test only compares them byte for byte
        // after each trip.
        byte[] content = "not really a jpeg".getBytes("UTF-8");
        Files.write(FileUtil.newFileByName("shot.jpg").toPath(), content);
        FileParam photo = new FileParam();
        photo.setLocalName("shot.jpg");
        photo.setFileType(1);

        // File type 1 is a photo, sent to the peer in a one-to-one chat (type 1).
        services().getIImService().sendMediaMessage(photo, String.valueOf(peer.uid), 1, null);
        // In the pushed photo message, the content is the server's file id, not the local name
        // shot.jpg.
        ImMessage pushed = MessageParser.parsePhotoMessage(peer.push(97, 2), false);
        String fileId = pushed.getMsgContent();
        assertNotNull(fileId);
        // After sending, the app holds the file under the photo name made from the file id, with
        // the original bytes.
        File local = FileUtil.getFileByName(FileUtil.getPhotoName(fileId));
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));

        // as on the receiving side: the file is not here and is fetched by its id
        assertTrue(local.delete());
        // The message's content is the file id, which downloadFile uses to name and fetch the
        // file.
        services().getIImService().downloadFile(new ImMessage(peer.uid, String.valueOf(peer.uid), 2, fileId,
                System.currentTimeMillis()));
        // The download runs in the background, so the file's existence is polled.
        await("download", local::exists);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void rememberedUserIsLoggedInAgainOnTheNextStart() throws InterruptedException {
        // restartApp destroys the service and creates a new MgrService from a fresh intent. Login
        // has to happen again without being asked, relying on the app user having logged in with
        // remember and automatic login set.
        app.restartApp();
        // Only the connection state and uid of the JBusiService singleton show that the automatic
        // login took place.
        await("automatic login", () -> JBusiService.getInstance().isConnected());
        assertEquals(app.uid, JBusiService.getInstance().getUid());
        AtomicReference<Object> self = new AtomicReference<>();
        // Fetching the app user's own base profile and waiting for it lets getSelfInfo below
        // report the user's nick after the restart.
        services().getIFriendService().getBaseMaterial(app.uid, (data, mid, cid, err) -> self.set(data));
        await("own profile", () -> self.get() != null);
        assertEquals(app.nick, services().getIAuthService().getSelfInfo().getUserName());
    }
}
