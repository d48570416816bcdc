/*
 * Exercises the table singletons against the record database and the database of user 1001, opened
 * before each test and released after it, in the order the app uses. Each test writes through one
 * or more tables and reads back through their queries. The checks cover how repeated inserts merge
 * into one row, which fields a later write keeps, and how rows are ordered and filtered. Several
 * tables work together: chat boxes count unread messages from MessageTable, organisation contents
 * and homework take names from OrganizeTable and UserTable, and posts carry their attachments and
 * praises. The last test skips the table classes and uses DbUtils directly.
 */
package com.dravivan.basePro.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.circle.SharePariseTable;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.school.ClassTable;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.SchoolTable;
import com.dravivan.basePro.service.database.simple.ChatBuffer;
import com.dravivan.basePro.service.database.simple.ReqTimeLog;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.ConfigEntity;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.LoginRecord;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data layer as the app opens it: the record database plus the database of user 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The id whose user database is opened. Some queries take it as the current user, so the
     * member list leaves it out and praises show it by id.
     */
    private static final int ME = 1001;

    /**
     * The manager is a singleton, so every test opens and releases the same instance.
     */
    private final DatabaseManager manager = DatabaseManager.getInstance();

    @Before
    public void open() {
        // The record database is opened first and the per-user database second, the latter named
        // by the user id as a string.
        manager.initRecordDatabase();
        manager.initDatabase(String.valueOf(ME));
    }

    @After
    public void release() {
        // The user database is released before the record database, the reverse of the opening
        // order. The login-record test calls this early as well, so it then runs twice.
        manager.releaseDatabase();
        manager.releaseRecordDatabase();
    }

    @Test
    public void loginRecordReopensTheLatestUserWithTheirRememberedSettings() {
        // Bob is recorded before Alice, which makes Alice (ME) the latest login.
        LoginRecordTable.getInstance().insert("bob", 1002, true);
        LoginRecordTable.getInstance().insert("alice", ME, true);
        // ME is stored with login alice, password pw, remember on and automatic login off. The
        // user info, timestamp and new password are written after it.
        ConfigTable.getInstance().updateConfig(ME, "alice", "pw", true, false, "");
        ConfigTable.getInstance().updateUserInfo("Alice", 1, "138");
        ConfigTable.getInstance().updateTimestamp("77");
        ConfigTable.getInstance().updatePassword("pw2");

        // As on the next start: both files closed, the user database reopened from the record.
        release();
        // No init call follows the release, yet these reads still answer from the stored data.
        LoginRecord latest = LoginRecordTable.getInstance().queryLatestUserId();
        assertEquals(ME, latest.getId());
        assertEquals("alice", latest.getUserName());
        assertEquals(1002, LoginRecordTable.getInstance().queryLastUserId("bob"));
        // A login name that was never recorded gives -1 rather than an exception.
        assertEquals(-1, LoginRecordTable.getInstance().queryLastUserId("carol"));

        ConfigEntity config = ConfigTable.getInstance().getConfig();
        assertEquals(ME, config.getUserId());
        assertEquals("alice", config.getLoginId());
        // updatePassword replaced the password given to updateConfig, so pw2 is read back.
        assertEquals("pw2", config.getPassword());
        assertTrue(config.isRememberPwd());
        assertFalse(config.isAutoLogin());
        assertEquals("77", ConfigTable.getInstance().getTimestamp());

        // A later login of the same user rewrites the settings but keeps the profile.
        ConfigTable.getInstance().updateConfig(ME, "alice", "pw2", true, true, "");
        // Automatic login now reads true, while the name and phone written by updateUserInfo are
        // still there.
        assertTrue(ConfigTable.getInstance().getConfig().isAutoLogin());
        assertEquals("Alice", ConfigTable.getInstance().getUserInfo().getUserName());
        assertEquals("138", ConfigTable.getInstance().getUserInfo().getCellPhone());
    }

    @Test
    public void syncedUsersAreFoundWithTheirFields() {
        UserTable users = UserTable.getInstance();
        // With true, ids 3 and 2 are inserted. The second sync with false adds only 4, leaving the
        // details written for 2 in place.
        users.syncId(Arrays.asList("3", "2"), true);
        users.syncBaseInfo(Arrays.asList(user(2, "Bea", "bea"), user(3, "Abe", "abe")));
        UserEntity detail = user(2, null, null);
        detail.setSexFlag(1);
        detail.setBirthday("2000-01-02");
        detail.setDisplayId("d2");
        detail.setSignature("hi");
        users.updateDetailInfo(detail);
        // A later sync skips known ids, so their details stay.
        users.syncId(Arrays.asList("2", "4"), false);

        List<UserEntity> all = new ArrayList<>();
        // Three users result from ids 2, 3 and 4. Id 4 has no name or pinyin yet and comes first;
        // Abe and Bea follow with pinyins abe and bea in alphabetical order.
        users.queryUsers(all);
        assertEquals(3, all.size());
        assertEquals(4, all.get(0).getUserId());
        assertEquals("Abe", all.get(1).getUserName());
        assertEquals("Bea", all.get(2).getUserName());
        UserEntity bea = users.queryUserDetail(2);
        assertEquals("Bea", bea.getUserName());
        // The tel2 phone and head flag 1 come from the user helper through syncBaseInfo. The
        // detail record carried a null name, yet the stored name Bea was not overwritten.
        assertEquals("tel2", bea.getCellPhone());
        assertEquals(1, bea.getHeadFlag());
        assertEquals(1, bea.getSexFlag());
        assertEquals("2000-01-02", bea.getBirthday());
        assertEquals("d2", bea.getDisplayId());
        assertEquals("hi", bea.getSignature());
        assertEquals("tel3", users.queryUserPhoneNumber(3));
        // An id never synced gives null.
        assertNull(users.queryUserDetail(9));
    }

    @Test
    public void groupsAndTheirMembersAreFoundByGroupId() {
        GroupTable groups = GroupTable.getInstance();
        // g1 is inserted twice, and the second insert replaces the first. The group list therefore
        // ends with two entries, g1 holding the name Yard.
        groups.insertGroup("g1", "Zoo", 2, "Bea", false);
        groups.insertGroup("g2", "Art", 3, "Abe", true);
        groups.insertGroup("g1", "Yard", 2, "Bea", false);
        GroupEntity g1 = groups.queryGroupEntry("g1");
        assertEquals("Yard", g1.getGroupName());
        assertEquals(2, g1.getSponsorId());
        assertEquals("Bea", g1.getSponsorName());
        assertFalse(g1.isTmp());
        List<GroupEntity> all = new ArrayList<>();
        groups.queryGroups(all);
        assertEquals(2, all.size());
        // g2 (Art) is listed ahead of g1 (Yard) and keeps its temporary flag.
        assertEquals("g2", all.get(0).getGroupId());
        assertTrue(all.get(0).isTmp());
        groups.delGroupById("g2");
        assertFalse(groups.groupExist("g2"));

        GroupMemberTable members = GroupMemberTable.getInstance();
        // g1 gets ME, 2 and 3, and g2 gets 5. Inserting 2 again adds no second row, so after 3 is
        // deleted and ME is left out by the third argument, only 2 remains. Member 5 stays out
        // because it belongs to g2.
        members.insertMembers(Arrays.asList(user(ME, null, null), user(2, null, null), user(3, null, null)), "g1");
        members.insertMembers(Arrays.asList(user(5, null, null)), "g2");
        members.insertMember(user(2, null, null), "g1");
        members.deleteMember(3, "g1");
        List<UserEntity> found = new ArrayList<>();
        members.queryMember(found, "g1", ME);
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).getUserId());
    }

    @Test
    public void chatBoxIsCreatedThenUpdatedInPlace() {
        ChatboxTable boxes = ChatboxTable.getInstance();
        // Boxes are told apart by chat id and type: 2 is a normal chat and g1 is of type TYPE_S.
        boxes.insertChatbox(new ChatBox("2", "Bea", "hello", 0, 1, ChatBox.TYPE_NORMAL));
        boxes.insertChatbox(new ChatBox("g1", "Group", "hey", 0, 1, ChatBox.TYPE_S));
        // The same id and type updates the existing box rather than adding one, so the content
        // becomes later and the message type 2.
        boxes.insertChatbox(new ChatBox("2", "Bea", "later", 0, 2, ChatBox.TYPE_NORMAL));
        // A box without content (a title lookup) keeps the last message.
        boxes.insertChatbox(new ChatBox("2", "Bea B", "", 0, 1, ChatBox.TYPE_NORMAL));
        // Pinning stores 123 as the box's top timestamp, and isTop reads true from then on.
        boxes.updateTopTimestamp("123", "2");
        boxes.updateNobother(true, "2", ChatBox.TYPE_NORMAL);
        // A batch, as offline messages bring it, keeps the pin and the mute.
        boxes.insertChatbox(Arrays.asList(new ChatBox("2", "Bea B", "later", 0, 2, ChatBox.TYPE_NORMAL)));

        List<ChatBox> normal = new ArrayList<>();
        boxes.queryChatbox(normal, ChatBox.TYPE_NORMAL);
        // Four inserts for chat 2 leave one normal box. It has the title of the last insert and
        // the content and message type of the last insert that had content.
        assertEquals(1, normal.size());
        ChatBox box = normal.get(0);
        assertEquals("Bea B", box.getChatTitle());
        assertEquals("later", box.getChatContent());
        assertEquals(2, box.getMsgType());
        assertEquals(123, box.getTopTimestamp());
        assertTrue(boxes.isTop("2", ChatBox.TYPE_NORMAL));
        assertTrue(boxes.isNobother("2", ChatBox.TYPE_NORMAL));
        // g1 was never pinned.
        assertFalse(boxes.isTop("g1", ChatBox.TYPE_S));

        boxes.delChatboxById("2", ChatBox.TYPE_NORMAL);
        List<ChatBox> left = new ArrayList<>();
        // With 2 deleted, the query with type 0 finds only g1.
        boxes.queryChatbox(left, 0);
        assertEquals(1, left.size());
        assertEquals("g1", left.get(0).getChatId());
    }

    @Test
    public void chatBoxUnreadCountClearsWhenItsMessagesAreRead() {
        MessageTable messages = MessageTable.getInstance();
        // Chat 2 receives two normal messages, at times 100 and 200, and one TYPE_S message at
        // 300. All three are unread.
        messages.insertMessage(message("2", IMessageInterface.TYPE_NORMAL, "one", 100));
        messages.insertMessages(Arrays.<IMessageInterface>asList(
                message("2", IMessageInterface.TYPE_NORMAL, "two", 200),
                message("2", ChatBox.TYPE_S, "other type", 300)));
        ChatboxTable.getInstance().insertChatbox(new ChatBox("2", "Bea", "two", 200, 1, ChatBox.TYPE_NORMAL));

        List<ChatBox> boxes = new ArrayList<>();
        ChatboxTable.getInstance().queryChatbox(boxes, ChatBox.TYPE_NORMAL);
        // The box's unread count covers only messages of its own type in its chat, so 2, while the
        // total over all messages is 3.
        assertEquals(2, boxes.get(0).getUnreadCounte());
        assertEquals(3, messages.queryUnreadmessageCount());

        // Marking chat 2's normal messages read leaves the TYPE_S message unread, so the total
        // falls from 3 to 1.
        messages.setMessageReadByChatId("2", IMessageInterface.TYPE_NORMAL);
        assertEquals(0, messages.queryUnreadMessageCountByChatId("2", IMessageInterface.TYPE_NORMAL));
        assertEquals(1, messages.queryUnreadmessageCount());

        List<IMessageInterface> page = new ArrayList<>();
        // The page starting at 0 holds the chat's two normal messages in ascending time, one (100)
        // then two (200). The TYPE_S message is left out.
        messages.queryMessageByChatId("2", page, 0, IMessageInterface.TYPE_NORMAL);
        assertEquals(2, page.size());
        assertEquals("one", page.get(0).getMsgContent());
        IMessageInterface last = page.get(1);
        assertEquals("two", last.getMsgContent());
        assertEquals(200, last.getTimestamp());
        // Sender 7 comes from the message helper. The read status is RED after the chat was marked
        // read.
        assertEquals(7, last.getSenderId());
        assertEquals(IMessageInterface.RED, last.getReadStatus());
    }

    @Test
    public void organisationAndItsContentsAreFoundByOrgIdAndIndexWithAttachments() {
        OrganizeTable orgs = OrganizeTable.getInstance();
        // initOrgainze stores o1 without details, so it is listed as lacking info and
        // isOrgDetailExisted is false until updateDetailInfo fills it in.
        orgs.initOrgainze("o1", 4);
        List<String> noInfo = new ArrayList<>();
        orgs.queryNoInfoOrg(noInfo);
        assertEquals(Arrays.asList("o1"), noInfo);
        assertFalse(orgs.isOrgDetailExisted("o1"));
        OrganizeEntry detail = new OrganizeEntry();
        detail.setId("o1");
        detail.setName("Org One");
        detail.setLogoId("logo");
        orgs.updateDetailInfo(detail);
        assertTrue(orgs.isOrgDetailExisted("o1"));
        // After the detail update, o1 also counts as an organisation the user belongs to.
        assertTrue(orgs.isUserInOrg("o1"));
        assertEquals("Org One", orgs.queryOrgainze("o1").getName());
        assertEquals("logo", orgs.queryOrgainzeLogo("o1"));

        OrganizeContentTable contents = OrganizeContentTable.getInstance();
        // Three contents of o1 with indexes 1, 2 and 3 and times 100, 200 and 300. Only the third
        // has attachments, two of them.
        OrganizeContent third = content("c3", 3, 300);
        third.getAttachs().add(attach("f1", "a.jpg"));
        third.getAttachs().add(attach("f2", "b.jpg"));
        contents.insertOrgContents(Arrays.asList(content("c1", 1, 100), content("c2", 2, 200), third));

        List<IIndexBean> newest = new ArrayList<>();
        // From index 1 up to Integer.MAX_VALUE with a limit of 20, all three contents come back
        // with the highest index (c3) first.
        contents.queryContentsByOrgId("o1", newest, 1, Integer.MAX_VALUE, false, false, 20);
        assertEquals(3, newest.size());
        OrganizeContent top = (OrganizeContent) newest.get(0);
        assertEquals("c3", top.getContentId());
        // The organisation name is not set on the content; it is filled in from OrganizeTable's
        // row for o1.
        assertEquals("Org One", top.getOrgnizeName());
        assertEquals(2, top.getAttachs().size());
        // Attachments come back in the order they were added, so f2 is second.
        assertEquals("f2", top.getAttachs().get(1).getFileId());
        assertEquals("b.jpg", top.getAttachs().get(1).getFileName());
        List<IIndexBean> above = new ArrayList<>();
        // With the flag true from index 1 and a limit of 10, the two contents above index 1 are
        // returned, the one with index 2 first.
        contents.queryContentsByOrgId("o1", above, 1, 1, true, false, 10);
        assertEquals(2, above.size());
        assertEquals(2, above.get(0).getIndex());
        assertEquals(3, contents.queryMaxInexByOrgId("o1"));

        // All three start unread. After updateContentStatus the count is 0 even when asked with
        // null, and c3's status reads back as 1.
        assertEquals(3, contents.queryContentUnReadCount("o1"));
        contents.updateContentStatus("o1", OrganizeContent.STATUS_READ);
        assertEquals(0, contents.queryContentUnReadCount(null));
        assertEquals(1, contents.queryContentsByContentId("c3").getStatus());
    }

    @Test
    public void circlePostsAreFoundByListTypeAndIndexWithAttachmentsAndPraises() {
        // s1 and s2 go into list 1, s9 only into list 2, and s1 into list 2 as well. s2 carries
        // one attachment.
        ShareCircleEntity second = share("s2", 2);
        second.getAttaths().add(attach("p1", "p.jpg"));
        ShareTable.getInstance().insertShares(Arrays.asList(share("s1", 1), second), 1);
        ShareTable.getInstance().insertShare(share("s9", 9), 2);
        // s1 is in a user's own list as well, and stays in the circle
        ShareTable.getInstance().insertShare(share("s1", 1), 2);
        ShareTable.getInstance().updateContent("s2", "full text");
        // A refreshed copy without body or attachments keeps the stored ones.
        ShareTable.getInstance().insertShare(share("s2", 2), 1);
        // s2 is praised by user 3 and by ME, in that order.
        SharePariseTable.getInstance().insertParise("s2", 3);
        SharePariseTable.getInstance().insertParise("s2", ME);

        List<IIndexBean> list = new ArrayList<>();
        // s9, which is only in list 2, is absent, and s1 appears once though it is in both lists.
        // s2 has the higher index and comes first.
        ShareTable.getInstance().queryShares(list, ME, 1, Integer.MAX_VALUE, false, 10);
        assertEquals(2, list.size());
        ShareCircleEntity found = (ShareCircleEntity) list.get(0);
        assertEquals("s2", found.getCircleId());
        assertEquals("title s2", found.getTitle());
        // The content written by updateContent survived the later insert of s2, which had no body.
        assertEquals("full text", found.getpContent());
        assertEquals(1, found.getAttaths().size());
        assertEquals("p1", found.getAttaths().get(0).getFileId());
        // Praises come back in insertion order, so ME's is second.
        assertEquals(2, found.getParises().size());
        assertEquals(ME, found.getParises().get(1).getUserId());
        assertEquals("s1", ((ShareCircleEntity) list.get(1)).getCircleId());

        SharePariseTable.getInstance().deleteParise("s2", 3);
        // After user 3's praise is deleted, one praise remains on s2. An unknown post id gives
        // null.
        assertEquals(1, ShareTable.getInstance().queryShareById("s2").getParises().size());
        assertNull(ShareTable.getInstance().queryShareById("s0"));
    }

    @Test
    public void schoolClassesNoticesAndHomeworkAreFoundByTheirIds() {
        SchoolEntity school = new SchoolEntity();
        school.setSchoolId("sc1");
        school.setSchoolName("First");
        // The second update, with the same school id, renames the stored school rather than adding
        // one.
        SchoolTable.getInstance().updateSchool(school);
        school.setSchoolName("First School");
        SchoolTable.getInstance().updateSchool(school);
        assertEquals("First School", SchoolTable.getInstance().querySchoolName("sc1"));
        ClassEntity cls = new ClassEntity();
        cls.setClassId("cl1");
        cls.setClassName("Class 1");
        // Child id 2 is stored with the class and read back as a list.
        cls.getChildren().add(2);
        ClassTable.getInstance().insertClass(cls, "sc1");
        List<ClassEntity> classes = new ArrayList<>();
        ClassTable.getInstance().queryClasses(classes, "sc1");
        assertEquals(1, classes.size());
        assertEquals("Class 1", classes.get(0).getClassName());
        assertEquals(Arrays.asList(2), classes.get(0).getChildren());

        NoticeEntity notice = new NoticeEntity();
        notice.setNoticeId("n1");
        notice.setClassId("cl1");
        notice.setNoticeName("Trip");
        notice.setNoticeContent("Bring lunch");
        notice.setNoticeTimestamp("1700000000000");
        notice.setReceipt(1);
        notice.setPlayNo("7");
        notice.getAttachs().add(attach("nf", "n.jpg"));
        // The notice starts with receipt 1. updateNoticeReceipted raises it to 2, as read back
        // below.
        NoticeTable.getInstance().insertClassNotice(notice);
        NoticeTable.getInstance().updateNoticeReceipted("n1");
        // The notice's timestamp equals the first of the two values passed, and the notice reads
        // as read afterwards.
        NoticeTable.getInstance().updateNoticeRead(1700000000000L, 1700000000001L);
        NoticeEntity storedNotice = NoticeTable.getInstance().queryNoticeById("n1");
        assertEquals("Trip", storedNotice.getNoticeName());
        assertEquals("Bring lunch", storedNotice.getNoticeContent());
        assertEquals("cl1", storedNotice.getClassId());
        assertEquals(2, storedNotice.getReceipt());
        assertTrue(storedNotice.isRead());
        assertEquals("7", storedNotice.getPlayNo());
        assertEquals("nf", storedNotice.getAttachs().get(0).getFileId());
        List<NoticeEntity> classNotices = new ArrayList<>();
        NoticeTable.getInstance().queryClassNotice("cl1", classNotices);
        assertEquals(1, classNotices.size());

        // Storing user 2 as Teacher lets the homework's publisher name be resolved from UserTable,
        // since the homework itself only holds publisher id 2.
        UserTable.getInstance().syncId(Arrays.asList("2"), false);
        UserTable.getInstance().syncBaseInfo(Arrays.asList(user(2, "Teacher", "t")));
        Homework work = new Homework();
        work.setHomeworkId("h1");
        work.setClassId("cl1");
        work.setPublisherId(2);
        work.setPublishTimestamp("1700000000000");
        work.setSubject("Maths");
        work.setWordContent("p. 12");
        work.setExpectTime(30);
        work.setReceiverId(ME);
        work.getAttachs().add(attach("hf", "h.jpg"));
        HomeworkTable.getInstance().insertHomework(work);
        // The subject, content, expected time and attachment are read back as set, while the
        // publisher name comes from the user row.
        Homework storedWork = HomeworkTable.getInstance().queryHomeworkById("h1");
        assertEquals("Maths", storedWork.getSubject());
        assertEquals("p. 12", storedWork.getWordContent());
        assertEquals(30, storedWork.getExpectTime());
        assertEquals("Teacher", storedWork.getPublisherName());
        assertEquals("hf", storedWork.getAttachs().get(0).getFileId());
        List<Homework> mine = new ArrayList<>();
        // Homework is looked up by its receiver, ME, and lists the single entry for class cl1.
        HomeworkTable.getInstance().queryHomework(mine, ME);
        assertEquals(1, mine.size());
        assertEquals("cl1", mine.get(0).getClassId());
    }

    @Test
    public void dbUtilsStoresAndFindsChatBuffersAndRequestTimes() throws Exception {
        // The DbUtils handle of the open user database stores these entity classes without a table
        // class.
        DbUtils db = manager.getDbUtil();
        // Two saves for chat 2 and one for g1. findFirst on chat 2 returns the edited draft, and a
        // chat with no buffer gives null.
        db.saveOrUpdate(buffer("2", "draft"));
        db.saveOrUpdate(buffer("g1", "group draft"));
        db.saveOrUpdate(buffer("2", "draft, edited"));
        ChatBuffer found = db.findFirst(Selector.from(ChatBuffer.class).where("chatto", "=", "2"));
        assertEquals("draft, edited", found.getContent());
        assertNull(db.findFirst(Selector.from(ChatBuffer.class).where("chatto", "=", "3")));

        // Two saves with command 0x2008 end in a single row holding the later time 300 and key k2,
        // so the table has two rows in all.
        db.saveOrUpdate(log((short) 0x2008, 100L, "k1"));
        db.saveOrUpdate(log((short) 0x2009, 200L, null));
        db.saveOrUpdate(log((short) 0x2008, 300L, "k2"));
        List<ReqTimeLog> logs = db.findAll(Selector.from(ReqTimeLog.class));
        assertEquals(2, logs.size());
        // The test does not rely on findAll's order and picks the 0x2008 row by its command.
        ReqTimeLog first = logs.get(0).getReqCmd() == 0x2008 ? logs.get(0) : logs.get(1);
        assertEquals(300L, first.getReqTime());
        assertEquals("k2", first.getKeyParam());
    }

    /**
     * Every user gets head flag 1 and phone tel plus the id. The user tests check these values,
     * for example tel2 and tel3.
     */
    private static UserEntity user(int id, String name, String pinyin) {
        UserEntity user = new UserEntity();
        user.setUserId(id);
        user.setUserName(name);
        user.setPinyin(pinyin);
        user.setHeadFlag(1);
        user.setCellPhone("tel" + id);
        return user;
    }

    /**
     * Every message has sender 7 and message type 1, so the tests vary only chat, type, content
     * and time.
     */
    private static ImMessage message(String chatId, int chatType, String content, long timestamp) {
        ImMessage message = new ImMessage();
        message.setChatId(chatId);
        message.setChatType(chatType);
        message.setSenderId(7);
        message.setMsgType(1);
        message.setMsgContent(content);
        message.setTimestamp(timestamp);
        return message;
    }

    /**
     * File type 1 is set on each attachment. Only the id and name are checked after storage.
     */
    private static FileParam attach(String fileId, String name) {
        FileParam attach = new FileParam();
        attach.setFileId(fileId);
        attach.setFileName(name);
        attach.setFileType(1);
        return attach;
    }

    /**
     * Every content belongs to o1 and starts unread. The title is title plus the id.
     */
    private static OrganizeContent content(String id, int index, long timestamp) {
        OrganizeContent content = new OrganizeContent();
        content.setContentId(id);
        content.setOrgnizeId("o1");
        content.setIndex(index);
        content.setType(1);
        content.setName("title " + id);
        content.setTimeStamp(timestamp);
        content.setStatus(OrganizeContent.STATUS_UNREAD);
        return content;
    }

    /**
     * Only the id, index and a title of title plus the id are set, so a later copy built here has
     * no body or attachments.
     */
    private static ShareCircleEntity share(String id, int index) {
        ShareCircleEntity share = new ShareCircleEntity();
        share.setCircleId(id);
        share.setShareIndex(index);
        share.setTitle("title " + id);
        return share;
    }

    private static ChatBuffer buffer(String chatTo, String content) {
        ChatBuffer buffer = new ChatBuffer();
        buffer.setChatto(chatTo);
        buffer.setContent(content);
        return buffer;
    }

    /**
     * The command is a short because ReqTimeLog stores it as one; the key may be null, as for
     * command 0x2009.
     */
    private static ReqTimeLog log(short cmd, long time, String key) {
        ReqTimeLog log = new ReqTimeLog();
        log.setReqCmd(cmd);
        log.setReqTime(time);
        log.setKeyParam(key);
        return log;
    }
}
