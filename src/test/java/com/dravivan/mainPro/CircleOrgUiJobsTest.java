/*
 * Drives the app's circle and organisation screens under Robolectric as a user would, while a peer
 * client acts on the same server through raw requests. Each test first sets up data, either
 * through the app's ServiceManager services via call or through peer.request. It then opens or
 * follows activities with the UiJobsTest helpers and polls with awaitWithClock until the expected
 * rows appear, since results arrive asynchronously. Private helpers build the shared fixtures:
 * peerShares posts to the circle, circle and myOrgs navigate from the me tab, and orgWithPeer
 * yields an organisation whose members are both users.
 */
package com.dravivan.mainPro;

import static com.dravivan.basePro.service.ServiceTestSupport.awaitWithClock;
import static com.dravivan.basePro.service.ServiceTestSupport.call;
import static com.dravivan.mainPro.UiJobsTest.click;
import static com.dravivan.mainPro.UiJobsTest.follow;
import static com.dravivan.mainPro.UiJobsTest.idle;
import static com.dravivan.mainPro.UiJobsTest.meTab;
import static com.dravivan.mainPro.UiJobsTest.open;
import static com.dravivan.mainPro.UiJobsTest.position;
import static com.dravivan.mainPro.UiJobsTest.row;
import static com.dravivan.mainPro.UiJobsTest.text;
import static com.dravivan.mainPro.UiJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.service.AppAndPeerTestBase;
import com.dravivan.basePro.service.ServiceTestSupport.Peer;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.circle.ShareListActivity;
import com.dravivan.circle.ShareMainActivity;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.org.InviteOrgMemberUI;
import com.dravivan.org.OrgContentDetailActivitiy;
import com.dravivan.org.OrgContentListActivity;
import com.dravivan.org.OrgDetailActivity;
import com.dravivan.org.OrgListUI;
import com.dravivan.org.OrgPushListActivity;
import com.dravivan.org.SearchOrgActivity;
import com.dravivan.org.fileshare.ShareFileListActiviity;
import com.dravivan.photochooser.MultiPhotoSelectActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmenix.bdmap.RMLocationListener;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.util.FileUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share circle (with its publish screen's pictures) and organisation jobs on the screens ("me"
 * tab, messages tab), against the server stand-in; the other user is a peer client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleOrgUiJobsTest extends AppAndPeerTestBase {

    /** Runs before the base class stops the app. */
    @After
    public void closeScreens() {
        UiJobsTest.closeScreens();
    }

    /**
     * Posts a share as the peer with only a title under "c", so shares differ by title and by the
     * order in which they are posted.
     */
    private void peerShares(String title) throws Exception {
        peer.request(34, 1, new JSONObject().put("c", title).toString());
    }

    /** The "me" tab's my_share: the circle. */
    private ShareMainActivity circle() throws Exception {
        meTab().findViewById(R.id.my_share).performClick();
        // The cast holds because follow is given ShareMainActivity, and get on its result yields
        // that running screen.
        return (ShareMainActivity) follow(ShareMainActivity.class).get();
    }

    @Test
    public void circleOpensNewestFirst() throws Exception {
        // Posting "noon" before "night" makes "night" the newer share, so a newest-first feed must
        // give it the lower position.
        peerShares("noon");
        peerShares("night");
        // The rows live in the ListView inside the pull-to-refresh wrapper, which is where row and
        // position search by title.
        ListView feed = ((PullToRefreshListView) circle().findViewById(R.id.act_list)).getRefreshableView();
        // position answers -1 for an absent title, so comparing before both rows have loaded would
        // test a half-filled feed.
        awaitWithClock("feed", () -> row(feed, "noon") != null && row(feed, "night") != null);
        assertTrue(position(feed, "night") < position(feed, "noon"));
    }

    @Test
    public void peersSharesAreListedNewestFirstAndApart() throws Exception {
        // The app user's own share, made through the circle service with only the title set; call
        // hands the service a callback and returns what it receives.
        call(1, cb -> ServiceManager.getInstance().getICircleService().shareJson("mine", null, null, null, null, cb));
        peerShares("dawn");
        // The circle opens after both shares exist, so its first load already holds "dawn" and
        // "mine".
        ShareMainActivity circle = circle();
        PullToRefreshListView pull = (PullToRefreshListView) circle.findViewById(R.id.act_list);
        ListView feed = pull.getRefreshableView();
        awaitWithClock("feed", () -> row(feed, "dawn") != null && row(feed, "mine") != null);

        // a newer share fetched by pulling down goes on top
        peerShares("dusk");
        // Invoking the pull-down callback directly runs the refresh without simulating a drag
        // gesture.
        circle.onPullDownToRefresh(pull);
        awaitWithClock("new share", () -> row(feed, "dusk") != null);
        assertTrue(position(feed, "dusk") < position(feed, "mine"));

        // Tapping the photo icon on the peer's row opens that user's share list, so "mine" must be
        // absent there while both of the peer's shares appear newest first.
        row(feed, "dawn").findViewById(R.id.icon_list_photo).performClick();
        Activity list = follow(ShareListActivity.class).get();
        ListView theirs = ((PullToRefreshListView) list.findViewById(R.id.act_list)).getRefreshableView();
        awaitWithClock("peer's shares", () -> row(theirs, "dawn") != null && row(theirs, "dusk") != null);
        assertEquals(-1, position(theirs, "mine"));
        assertTrue(position(theirs, "dusk") < position(theirs, "dawn"));
    }

    /**
     * Native graphics mode lets Bitmap.compress write real JPEG bytes into the inserted gallery
     * entries.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesPickedUpToTheLimitShowOnThePublishScreen() throws Exception {
        // the device's gallery holds ten pictures
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Ten pictures are one more than the nine the publish screen ends up showing, so the last
        // pick runs into the limit.
        for (int i = 0; i < 10; i++) {
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".jpg");
            picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Each picture is a blank 600 by 800 ARGB image compressed as JPEG at quality 90.
                Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }

        // The circle's right header button opens the publish screen.
        circle().findViewById(R.id.right_img_event_layout).performClick();
        Activity publish = follow(PublishActivity.class).get();
        publish.findViewById(R.id.btn_picture).performClick();
        // The publish screen starts the chooser for a result; the test takes that intent, launches
        // the chooser itself, and later hands its result back.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity chooser = open(MultiPhotoSelectActivity.class, pick).get();
        GridView grid = (GridView) chooser.findViewById(R.id.gridview);
        // The grid is filled asynchronously from the media store, so the test waits until all ten
        // entries are counted.
        awaitWithClock("gallery", () -> grid.getAdapter().getCount() == 10);
        // Clicking every thumbnail makes the tenth pick exceed the limit, which raises the
        // max_size_tip toast and leaves nine chosen.
        for (int i = 0; i < 10; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageView1).performClick();
        }
        assertEquals(chooser.getString(R.string.max_size_tip), ShadowToast.getTextOfLatestToast());
        // The chooser's right header button confirms the selection and sets the chooser's result
        // code and intent.
        chooser.findViewById(R.id.right_txt_event_layout).performClick();
        // Robolectric does not route results between activities on its own, so the chooser's
        // result is delivered to the publish screen against the original pick intent.
        shadowOf(publish).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        GridView chosen = (GridView) publish.findViewById(R.id.img_gridview);
        // all nine show, one below the other, in the scrolling screen
        awaitWithClock("nine shown", () -> chosen.isShown() && chosen.getChildCount() == 9);
        // Adapter position 2 is the third picture, so the viewer's index reads "3/9".
        chosen.getAdapter().getView(2, null, chosen).findViewById(R.id.img_picture).performClick();
        TextView index = (TextView) follow(PhotoDisplayActivity.class).get().findViewById(R.id.tv_index);
        assertEquals("3/9", index.getText().toString());
    }

    /** The peer creates an organisation; answers its id. */
    private String peerCreatesOrg(String name) throws Exception {
        // The peer's reply body is JSON whose "z" field carries the new organisation's id.
        return new JSONObject(peer.request(32, 26, new JSONObject().put("n", name).put("c", "weekly games").toString())
                .getReceiveBody()).getString("z");
    }

    /** The "me" tab's my_org: the user's organisations. */
    private Activity myOrgs() throws Exception {
        meTab().findViewById(R.id.my_org).performClick();
        return follow(OrgListUI.class).get();
    }

    @Test
    public void organisationIsFoundByName() throws Exception {
        // the server keeps the organisations of earlier tests: this one's name is its own
        String name = "Knights " + app.uid;
        // A second organisation with another name shows the search filters instead of listing
        // everything.
        String id = peerCreatesOrg(name);
        peerCreatesOrg("Go club " + app.uid);
        myOrgs().findViewById(R.id.right_img_event_layout).performClick();
        Activity search = follow(SearchOrgActivity.class).get();
        // The query is lower case while the name starts with a capital, so a match means the
        // search ignores case; the uid suffix keeps it apart from earlier tests' organisations.
        type(search, R.id.search_edit, "knights " + app.uid);
        ListView found = (ListView) search.findViewById(R.id.list_result);
        // Exactly one result must remain, and it must be the searched organisation.
        awaitWithClock("found", () -> found.getAdapter().getCount() == 1 && row(found, name) != null);
        click(found, name);
        Activity detail = follow(OrgDetailActivity.class).get();
        // The tapped row must open the detail screen for the id the peer received at creation.
        assertEquals(id, detail.getIntent().getStringExtra(OrgDetailActivity.ORG_ID));
    }

    /** The app user creates an organisation and invites the peer, who accepts; answers its id. */
    private String orgWithPeer(String name) throws Exception {
        OrganizeEntry entry = new OrganizeEntry();
        entry.setName(name);
        entry.setSubject("weekly games");
        // call returns the created OrganizeEntry, whose id the invitation and the peer's answer
        // both refer to.
        String id = ((OrganizeEntry) call("create", cb -> ServiceManager.getInstance().getIOrganizeService()
                .reqCreateOrganize(entry, false, cb))).getId();
        // Invites only the peer by uid, sending the app user's nick; the 3 and the empty string
        // are passed as they stand.
        call("invite", cb -> ServiceManager.getInstance().getIOrganizeService().reqInviteOrganize(id, name, app.nick, 3, "",
                Collections.singletonList(peer.uid), cb));
        // The peer takes the invitation push before answering it; the answer names the
        // organisation under "z" and the inviter's uid under "i".
        peer.push(32, 11);
        peer.request(32, 12, "{\"z\":\"" + id + "\",\"a\":2,\"i\":" + app.uid + ",\"c\":3}");
        return id;
    }

    @Test
    public void membersAreListedAndInvited() throws Exception {
        // Both users are members before the screen opens.
        String id = orgWithPeer("Chess club");
        Activity detail = open(OrgDetailActivity.class, new Intent().putExtra(OrgDetailActivity.ORG_ID, id)).get();
        detail.findViewById(R.id.lin_org_member).performClick();
        Activity members = follow(InviteOrgMemberUI.class).get();
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.list)).getRefreshableView();
        // The member list must show the nicks of both members.
        awaitWithClock("members", () -> row(list, app.nick) != null && row(list, peer.nick) != null);

        // the same screen invites a friend who is not a member yet
        Peer friend = UiJobsTest.befriend(app, app.peer("Zhao"));
        members.findViewById(R.id.right_txt_event_layout).performClick();
        // follow picks up a second InviteOrgMemberUI, which now lists friends to invite while the
        // member list stays beneath it.
        Activity invite = follow(InviteOrgMemberUI.class).get();
        ListView friends = ((PullToRefreshListView) invite.findViewById(R.id.list)).getRefreshableView();
        // The peer is already a member, so it is not offered for invitation.
        assertEquals(-1, position(friends, peer.nick));
        click(friends, friend.nick);
        // Confirms the invitation for the one selected friend.
        invite.findViewById(R.id.right_txt_event_layout).performClick();
        // The friend's push must carry the organisation id, showing the invitation reached that
        // friend.
        assertTrue(friend.push(32, 11).contains(id));
        // The invite screen finishes itself once the invitation succeeds.
        awaitWithClock("invited", invite::isFinishing);
    }

    @Test
    public void organisationScreenLocatesOnlyWhileOpen() throws Exception {
        String id = orgWithPeer("Chess club");
        // The controller is kept, not only the activity, so the test can drive the screen's
        // lifecycle afterwards.
        ActivityController<? extends Activity> detail = open(OrgDetailActivity.class,
                new Intent().putExtra(OrgDetailActivity.ORG_ID, id));
        AtomicInteger fixes = new AtomicInteger();
        // Counts every location the manager delivers while the listener is registered.
        RMLocationListener counter = location -> fixes.incrementAndGet();
        RMLocationManager.getInstance().addListener(counter);
        // Advancing the main looper's clock by six seconds lets timed location updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Removing the counter before asserting keeps later fixes out of this window.
        RMLocationManager.getInstance().removeListener(counter);
        assertTrue(fixes.get() > 0);

        // After full teardown, a second six-second window must see zero fixes, so closing the
        // screen must stop locating.
        detail.pause().stop().destroy();
        fixes.set(0);
        RMLocationManager.getInstance().addListener(counter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        RMLocationManager.getInstance().removeListener(counter);
        assertEquals(0, fixes.get());
    }

    @Test
    public void receivedContentIsInTheSubscriptionBox() throws Exception {
        String id = orgWithPeer("Chess club");
        // The peer publishes content titled "Meeting" into the organisation named by "z"; the
        // other fields are sent as they stand.
        peer.request(32, 5, "{\"u\":1,\"r\":0,\"n\":1,\"z\":\"" + id + "\",\"c\":\"Meeting\",\"k\":\"Friday\",\"p\":\"Room 5\"}");
        MainActivity main = (MainActivity) open(MainActivity.class, null).get();
        ListView messages = ((PullToRefreshListView) main.findViewById(R.id.msg_list_view)).getRefreshableView();
        // The subscription box row is found by its rss_no label.
        String box = main.getString(R.string.rss_no);
        awaitWithClock("subscription box", () -> {
            View row = row(messages, box);
            // The row must show the newest content's title in title_desc and a non-null new marker
            // in tv_new_rss.
            return row != null && "Meeting".equals(text(row, R.id.title_desc)) && text(row, R.id.tv_new_rss) != null;
        });
        click(messages, box);
        Activity pushes = follow(OrgPushListActivity.class).get();
        ListView contents = ((PullToRefreshListView) pushes.findViewById(R.id.act_list)).getRefreshableView();
        awaitWithClock("pushed content", () -> row(contents, "Meeting") != null);

        // The subscribe button switches the main screen's tab; idle lets that switch run before
        // the visibility check.
        main.findViewById(R.id.btn_subscribe).performClick();
        idle();
        // the messages tab's subscriptions list it too
        View subscriptions = main.findViewById(R.id.fragment_org_message);
        assertTrue(subscriptions.isShown());
        ListView orgs = ((PullToRefreshListView) subscriptions.findViewById(R.id.act_list)).getRefreshableView();
        awaitWithClock("subscribed content", () -> row(orgs, "Meeting") != null);
    }

    @Test
    public void sharedFileIsDownloaded() throws Exception {
        String id = orgWithPeer("Chess club");
        ShareFileDir dir = new ShareFileDir();
        dir.setOrgId(id);
        dir.setName("Games");
        // Members and VIPs get 4, the value the later test's comment ties to downloading, while
        // subscribers get none.
        dir.setPermissionMem(4);
        dir.setPermissionVip(4);
        dir.setPermissionSub(ShareFileDir.PERMISSION_DISIBLE);
        // The app user creates the folder; its id is taken from the returned entry.
        String dirId = ((ShareFileDir) call("folder", cb -> ServiceManager.getInstance().getIOrganizeService()
                .reqCreateFolder(dir, cb))).getId();
        // the peer uploads a file into the folder
        JSONObject up = new JSONObject(peer.request(32, 38, new JSONObject().put("z", id).put("d", dirId)
                .put("n", "round1.pgn").put("c", 5).toString()).getReceiveBody());
        // Uploads the bytes over HTTP to the file server's up port, passing the "f" and "k" values
        // from the peer's reply; a 200 response shows the server accepted them.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + RuntimeEnvironment.getApplication()
                .getString(R.string.file_server_up_port) + "/upload?f=" + up.getString("f") + "&t=5&u=" + peer.uid
                + "&k=" + up.getString("k") + "&s=2").openConnection();
        // setDoOutput makes the connection send the written bytes as a POST body.
        post.setDoOutput(true);
        post.getOutputStream().write("1. e4 e5".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());

        // files are kept on the external storage, mounted as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // IS_CREATER opens the file screen as the organisation's creator.
        Activity files = open(ShareFileListActiviity.class, new Intent().putExtra("ORG_ID", id)
                .putExtra("IS_CREATER", true)).get();
        ListView list = (ListView) files.findViewById(R.id.list_share_file);
        awaitWithClock("folder", () -> list.getAdapter().getCount() == 1);
        // Clicking the only folder with a freshly built view opens it in the same list, which then
        // shows its files.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        awaitWithClock("file", () -> row(list, "round1.pgn") != null);
        click(list, "round1.pgn");
        // FileUtil.getFileByName gives the path the download is expected to write.
        File saved = FileUtil.getFileByName("round1.pgn");
        // The download counts as done once the progress dialog is gone and the file exists; only
        // then are its bytes compared.
        awaitWithClock("downloaded", () -> !ShadowDialog.getLatestDialog().isShowing() && saved.exists());
        assertEquals("1. e4 e5", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void contentOpensFromTheOrganisationsList() throws Exception {
        String id = orgWithPeer("Chess club");
        peer.request(32, 5, "{\"u\":1,\"r\":0,\"n\":1,\"z\":\"" + id + "\",\"c\":\"Meeting\",\"k\":\"Friday\"}");
        // Opens the organisation's detail screen and taps its content history.
        open(OrgDetailActivity.class, new Intent().putExtra(OrgDetailActivity.ORG_ID, id)).get()
                .findViewById(R.id.rel_org_show_history).performClick();
        Activity list = follow(OrgContentListActivity.class).get();
        ListView contents = ((PullToRefreshListView) list.findViewById(R.id.act_list)).getRefreshableView();
        awaitWithClock("content", () -> row(contents, "Meeting") != null);
        click(contents, "Meeting");
        // No assertion follows: reaching the content detail screen is the check.
        follow(OrgContentDetailActivitiy.class);
    }

    @Test
    public void sharedFileIsUploadedForAnotherMember() throws Exception {
        String id = orgWithPeer("Chess club");
        // members may download (4) and upload (2)
        String dirId = new JSONObject(peer.request(32, 35, new JSONObject().put("z", id).put("a", "Games").put("b", 6)
                .put("v", 4).put("c", 0).toString()).getReceiveBody()).getString("d");
        // The file the picker will return, written into the app's files directory.
        File chosen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "round2.pgn");
        Files.write(chosen.toPath(), "1. d4 d5".getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ACTOR 5 opens the screen for a member rather than the creator, who must still see the
        // upload button inside the folder.
        Activity files = open(ShareFileListActiviity.class, new Intent().putExtra("ORG_ID", id).putExtra("ACTOR", 5)).get();
        ListView list = (ListView) files.findViewById(R.id.list_share_file);
        awaitWithClock("folder", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View upload = files.findViewById(R.id.btn_upload);
        assertTrue(upload.isShown());
        upload.performClick();
        // The picker's result is delivered directly with the chosen file's URI, as a file picker
        // would return it.
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(chosen)));
        // The uploaded file must appear in the folder's list.
        awaitWithClock("uploaded", () -> row(list, "round2.pgn") != null);

        // the peer finds it in the folder and downloads the same bytes
        String query = new JSONObject().put("z", id).put("d", dirId).toString();
        // The peer lists the folder and takes the first entry's "f" as the file id, then asks for
        // a download key for it.
        String fileId = new JSONObject(peer.request(32, 40, query).getReceiveBody()).getJSONArray("s").getJSONObject(0)
                .getString("f");
        String key = new JSONObject(peer.request(32, 42, new JSONObject(query).put("f", fileId).toString())
                .getReceiveBody()).getString("k");
        URL url = new URL("http://127.0.0.1:" + files.getString(R.string.file_server_down_port) + "/download?f=" + fileId
                + "&t=5&k=" + key + "&s=2");
        // The bytes downloaded with that id and key must equal what the app user uploaded.
        assertEquals("1. d4 d5", new String(url.openStream().readAllBytes(), "UTF-8"));
    }
}
