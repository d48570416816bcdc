/*
 * Drives the organisation service against the server with a second client as the peer, which sends
 * module 32 requests of its own and reads the pushes meant for it. The tests cover creating and
 * finding an organisation, applications and invitations with their answers, content published to
 * members, sign-ins and a shared folder. Local results are read from the organisation and notify
 * tables; where a result comes by push or from a call without callback, await polls until it shows
 * up.
 */
package com.dravivan.basePro.service;

import static com.dravivan.basePro.service.ServiceTestSupport.await;
import static com.dravivan.basePro.service.ServiceTestSupport.call;
import static com.dravivan.basePro.service.ServiceTestSupport.notified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.entity.orgnaize.SignEntry;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.service.Interface.IOrganizeService;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The organisation jobs through OrganizeService against the server stand-in; the other user is a
 * peer client that sends module 32 requests itself.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizeJobsTest extends AppAndPeerTestBase {

    private static IOrganizeService org() {
        return ServiceManager.getInstance().getIOrganizeService();
    }

    /**
     * The review flag goes straight into the create request, the subject is fixed so the detail
     * test can check it, and the id comes from the entry the create call answers with.
     */
    private static String createOrg(String name, boolean review) throws InterruptedException {
        OrganizeEntry entry = new OrganizeEntry();
        entry.setName(name);
        entry.setSubject("weekly games");
        return ((OrganizeEntry) call("create", cb -> org().reqCreateOrganize(entry, review, cb))).getId();
    }

    /** The value of key in a JSON body (first occurrence). */
    private static String field(String json, String key) {
        // The value stops at a quote, comma or closing brace and the opening quote is optional, so
        // numbers come back as text: in {"a":2,"z":"k9"} key a gives "2" and z gives "k9". The key
        // goes into the regex unescaped, and nested objects are searched too.
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The app user invites the peer, who accepts by itself. */
    private void peerJoins(String orgId) throws InterruptedException {
        call("invite", cb -> org().reqInviteOrganize(orgId, "club", app.nick, 3, "",
                Collections.singletonList(peer.uid), cb));
        // The peer's invitation push (command 11) names the organisation in z.
        assertEquals(orgId, field(peer.push(32, 11), "z"));
        // The peer answers with command 12 and a of 2, the same value the app passes when it
        // accepts an application or an invitation.
        peer.request(32, 12, "{\"z\":\"" + orgId + "\",\"a\":2,\"i\":" + app.uid + ",\"c\":3}");
    }

    @Test
    public void createdOrganizationIsListedAndFound() throws InterruptedException {
        String id = createOrg("Chess club", false);

        // a fresh device: the list brings the id back and the batch info its name
        OrganizeTable.getInstance().deleteOrgainze(id);
        // With the local row gone, the sync runs without a callback, so the test polls the table
        // until the name and an actor of 5 are back.
        org().syncOrganizeList(null);
        await("listed org", () -> {
            OrganizeEntry stored = OrganizeTable.getInstance().queryOrgainze(id);
            return stored != null && "Chess club".equals(stored.getName()) && stored.getActor() == 5;
        });

        OrganizeEntry detail = (OrganizeEntry) call("detail", cb -> org().reqGetOrganizeDetail(id, 0, cb));
        assertEquals("weekly games", detail.getSubject());
        assertEquals(app.uid, detail.getCreater());
        List<OrganizeMemberEntry> members = detail.getUserEntrys();
        assertEquals(1, members.size());
        assertEquals(app.uid, members.get(0).getUserId());

        // The lowercase query still finds the organisation whose name starts with a capital C.
        String found = peer.request(32, 18, "{\"c\":\"chess\",\"p\":1}").getReceiveBody();
        assertTrue(found.contains("\"z\":\"" + id + "\""));
    }

    @Test
    public void ownerAcceptsAnApplication() throws InterruptedException {
        // Created with review on; the peer's command 13 request then reaches the owner as
        // notification 14 carrying the peer's id.
        String id = createOrg("Chess club", true);
        List<Object> applies = notified(org(), 14);
        peer.request(32, 13, "{\"z\":\"" + id + "\",\"x\":\"Chess club\",\"n\":\"Li\",\"c\":3}");
        await("application", () -> !applies.isEmpty());
        assertEquals(peer.uid, ((ApplyEntry) applies.get(0)).getUserId());

        // The unacknowledged type 11 notify row for this organisation and peer supplies the id
        // reqProcOrganize needs; once processed, no unacknowledged row remains.
        int notification = OrganizeNotifyTable.getInstance().queryNotAckNotify(11, id, peer.uid).get(0).getId();
        call("accept", cb -> org().reqProcOrganize(notification, id, peer.uid, 2, 3, cb));
        assertTrue(OrganizeNotifyTable.getInstance().queryNotAckNotify(11, id, peer.uid).isEmpty());
        // The peer learns the outcome through command 17 with a of 2 and o of 70, and its detail
        // request (command 4) then reports r as 5.
        String result = peer.push(32, 17);
        assertEquals("2", field(result, "a"));
        assertEquals("70", field(result, "o"));
        assertEquals("5", field(peer.request(32, 4, "{\"z\":\"" + id + "\"}").getReceiveBody(), "r"));
    }

    @Test
    public void invitedUserAccepts() throws InterruptedException {
        // Here the peer owns the organisation, created with command 26, and invites the app user
        // by listing its id in f.
        String id = field(peer.request(32, 26, "{\"n\":\"Go club\",\"c\":\"stones\"}").getReceiveBody(), "z");
        List<Object> invites = notified(org(), 11);
        peer.request(32, 10, "{\"z\":\"" + id + "\",\"x\":\"Go club\",\"n\":\"Li\",\"c\":3,\"f\":[{\"i\":" + app.uid + "}]}");
        await("invite", () -> !invites.isEmpty());
        ApplyEntry invite = (ApplyEntry) invites.get(0);
        // Invitations arrive as type 20, the type also used to find the notify row below.
        assertEquals(20, invite.getType());
        assertEquals(peer.uid, invite.getUserId());

        int notification = OrganizeNotifyTable.getInstance().queryNotAckNotify(20, id, peer.uid).get(0).getId();
        call("answer", cb -> org().reqAnsInviteOrganize(notification, id, peer.uid, 2, 3, cb));
        // The answer is stored asynchronously; the stored row must carry the name and have canPub
        // set.
        await("joined org", () -> {
            OrganizeEntry stored = OrganizeTable.getInstance().queryOrgainze(id);
            return stored != null && "Go club".equals(stored.getName()) && stored.canPub();
        });
        // The peer's push (command 29) gives the app user's id and a of 2, both as text from
        // field.
        String answer = peer.push(32, 29);
        assertEquals(String.valueOf(app.uid), field(answer, "i"));
        assertEquals("2", field(answer, "a"));
    }

    @Test
    public void membersGetPublishedContent() throws InterruptedException {
        String id = createOrg("Chess club", false);
        // The peer joins first so it receives the command 6 push for published content.
        peerJoins(id);

        call("publish", cb -> org().reqPubOrgnizationContent(id, "Meeting", "Friday", "Room 5 at six", null, null, cb));
        String pushed = peer.push(32, 6);
        assertEquals("Meeting", field(pushed, "c"));
        // The push's g is sent as c in the peer's detail request (command 7), whose p is the
        // published body.
        String detail = peer.request(32, 7, "{\"c\":\"" + field(pushed, "g") + "\"}").getReceiveBody();
        assertEquals("Room 5 at six", field(detail, "p"));

        // Listening starts before the peer's own publish so its push is caught.
        List<Object> contents = notified(org(), 6);
        peer.request(32, 5, "{\"u\":1,\"r\":0,\"n\":1,\"z\":\"" + id + "\",\"c\":\"Reply\",\"k\":\"ok\",\"p\":\"see you\"}");
        await("content push", () -> !contents.isEmpty());
        OrganizeContent content = (OrganizeContent) contents.get(0);
        assertEquals("Reply", content.getName());
        assertEquals(peer.uid, content.getPublishUserId());
        assertEquals("see you", call("content detail", cb -> org().reqGetContentDetail(content.getContentId(), cb)));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void membersSignIn() throws InterruptedException {
        String id = createOrg("Chess club", false);
        assertEquals("Main hall", call("sign", cb -> org().reqSign(id, "31.2,121.5", "Main hall", cb)));
        // The peer sends a join request (command 13), then signs in at another place with command
        // 44.
        peer.request(32, 13, "{\"z\":\"" + id + "\",\"x\":\"Chess club\",\"n\":\"Li\",\"c\":3}");
        peer.request(32, 44, "{\"z\":\"" + id + "\",\"d\":\"31.3,121.4\",\"a\":\"Gate\"}");

        // With null as the day the list holds both sign-ins, the later one first; today's date in
        // yyyyMMdd gives the same two, and 20000101 gives none.
        List<SignEntry> today = ((Pair<Integer, List<SignEntry>>) call("signs",
                cb -> org().reqGetSignList(null, id, 1, cb))).second;
        assertEquals(2, today.size());
        assertEquals("Gate", today.get(0).getAddress());
        assertEquals(peer.uid, today.get(0).getUserId());
        assertEquals(app.uid, today.get(1).getUserId());
        // Locale.US keeps the digits of the date ASCII.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertEquals(2, ((Pair<Integer, List<SignEntry>>) call("day's signs",
                cb -> org().reqGetSignList(day, id, 1, cb))).second.size());
        assertTrue(((Pair<Integer, List<SignEntry>>) call("old signs",
                cb -> org().reqGetSignList("20000101", id, 1, cb))).second.isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sharedFolderKeepsFiles() throws InterruptedException {
        String id = createOrg("Chess club", false);
        ShareFileDir dir = new ShareFileDir();
        dir.setOrgId(id);
        dir.setName("Games");
        // The folder id comes from the entry the create call answers with.
        String dirId = ((ShareFileDir) call("folder", cb -> org().reqCreateFolder(dir, cb))).getId();
        List<ShareFileDir> dirs = ((Pair<String, List<ShareFileDir>>) call("folders", cb -> org().reqListDir(id, cb))).second;
        assertEquals("Games", dirs.get(0).getName());

        ShareFile file = new ShareFile();
        file.setOrgId(id);
        file.setDirId(dirId);
        file.setName("round1.pgn");
        file.setFileType(5);
        // Asking for the upload key also lists the file: the listed entry has the same id, and its
        // download key equals the upload key.
        ShareFile up = (ShareFile) call("upload key", cb -> org().reqGetShareFileUpId(file, cb));
        String key = up.getFileKey();
        List<ShareFile> files = ((Pair<Integer, List<ShareFile>>) call("files", cb -> org().reqListFile(id, dirId, 1, cb))).second;
        assertEquals("round1.pgn", files.get(0).getName());
        assertEquals(up.getId(), files.get(0).getId());
        assertEquals(key, ((ShareFile) call("download key", cb -> org().reqGetShareFileDownId(files.get(0), cb))).getFileKey());

        // The file is deleted and the listing checked empty before the folder itself goes.
        call("delete file", cb -> org().reqDelFile(files.get(0), cb));
        assertTrue(((Pair<Integer, List<ShareFile>>) call("files", cb -> org().reqListFile(id, dirId, 1, cb))).second.isEmpty());
        call("delete folder", cb -> org().reqDelDir(id, dirId, cb));
        assertTrue(((Pair<String, List<ShareFileDir>>) call("folders", cb -> org().reqListDir(id, cb))).second.isEmpty());
    }
}
