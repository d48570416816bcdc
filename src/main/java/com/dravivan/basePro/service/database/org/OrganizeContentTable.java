/*
 * Stores organisation contents in SQLite and assembles each one with its attachments, linked
 * articles and organisation name on every read. Writes come either as single contents
 * (insertOrgContent, a full replace) or as list pages (insertOrgContents, which keeps each stored
 * row's read status, push flag and fetched addition). Reads page through an organisation's list by
 * CONTENT_INDEX, build the subscription feed from rows whose PUSH_FLAG is FLAG_PUSH, and count
 * rows whose STATUS is STATUS_UNREAD. Every select * read goes through the private query helper,
 * which closes its cursor before calling OrgContentAttachTable, OrganizeContentSubTable and the
 * organisation tables.
 */
package com.dravivan.basePro.service.database.org;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contents published by organisations, one row per content id. Each content keeps its running
 * index in the organisation's list, whether it came as a push (PUSH_FLAG, shown in the
 * subscription feed until removed from there) and whether it has been read (STATUS). Attachments
 * are kept in OrgContentAttachTable and linked articles in OrganizeContentSubTable.
 */
public class OrganizeContentTable implements TableProtocol {
    static final String TABLE_NAME = "OrganizeContentTable";

    private static final String CONTENT_ID = "CONTENT_ID";
    private static final String ORG_ID = "ORG_ID";
    /**
     * The content's running position in its organisation's list; queryContentsByOrgId pages on it
     * and queryMaxInexByOrgId returns its highest value.
     */
    private static final String CONTENT_INDEX = "CONTENT_INDEX";
    private static final String PUBLISH_USER_ID = "PUBLISH_USER_ID";
    private static final String NAME = "NAME";
    private static final String CONTENT = "CONTENT";
    private static final String F_CONTENT = "F_CONTENT";
    /**
     * Holds the rest of a long content, filled by updateAddtionByOrgId or by a list entry that
     * carries it. toValues leaves it out so that a page write does not clear it.
     */
    private static final String ADDTION = "ADDTION";
    private static final String HAVE_MORE = "HAVE_MORE";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String PARISE_COUNT = "PARISE_COUNT";
    private static final String READ_COUNT = "READ_COUNT";
    private static final String PARTCATE_COUNT = "PARTCATE_COUNT";
    private static final String PARISE_BY_ME = "PARISE_BY_ME";
    private static final String LOGO_ID = "LOGO_ID";
    private static final String ORG_TYPE = "ORG_TYPE";
    private static final String LINK_URL = "LINK_URL";
    private static final String STYLE = "STYLE";
    private static final String TYPE = "TYPE";
    /**
     * FLAG_PUSH while the content is in the subscription feed and FLAG_NORMAL after
     * updatePushFlag; only insertOrgContent writes it from the entity.
     */
    private static final String PUSH_FLAG = "PUSH_FLAG";
    /**
     * Read status; rows equal to STATUS_UNREAD are counted as unread. Only insertOrgContent and
     * updateContentStatus write it.
     */
    private static final String STATUS = "STATUS";

    private static OrganizeContentTable instance;

    private OrganizeContentTable() {
    }

    public static synchronized OrganizeContentTable getInstance() {
        if (null == instance) {
            instance = new OrganizeContentTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // CONTENT_ID is the primary key, which both CONFLICT_REPLACE in insertOrgContent and the
        // updates by content id rely on. updateTable calls this too, so only a missing table is
        // created.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER, "
                        + "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, "
                        + "%s INTEGER DEFAULT 0, %s TEXT, %s INTEGER DEFAULT 0, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0)",
                TABLE_NAME, CONTENT_ID, ORG_ID, CONTENT_INDEX, PUBLISH_USER_ID,
                NAME, CONTENT, F_CONTENT, ADDTION, HAVE_MORE, TIMESTAMP, PARISE_COUNT, READ_COUNT, PARTCATE_COUNT,
                PARISE_BY_ME, LOGO_ID, ORG_TYPE, LINK_URL, STYLE, TYPE, PUSH_FLAG, STATUS);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the content with its read status and push flag, replacing a stored copy, and its
     * attachments.
     */
    public void insertOrgContent(OrganizeContent content) {
        // toValues carries the shared columns. The three put below are the ones a page update must
        // not overwrite, so they are added only on this full-insert path.
        ContentValues values = toValues(content);
        values.put(ADDTION, content.getAddtion());
        values.put(PUSH_FLAG, content.getPushFlag());
        values.put(STATUS, content.getStatus());
        // REPLACE removes a stored row with the same content id and inserts this one, so every
        // column takes the entity's value, including status and push flag.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // The content's attachments go to OrgContentAttachTable under the same content id.
        OrgContentAttachTable.getInstance().insertAttachs(content.getContentId(), content.getAttachs());
    }

    /**
     * Stores a page of the organisation's content list in one transaction. A content already
     * stored keeps its read status, its push flag and its fetched addition.
     */
    public void insertOrgContents(List<OrganizeContent> contents) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (OrganizeContent content : contents) {
                // Stored contents are updated rather than replaced. values holds only the toValues
                // columns, so STATUS and PUSH_FLAG keep their stored values, and ADDTION is
                // overwritten only when this entry carries a non-empty one. For example, a content
                // that was already read and is fetched again in a page stays read.
                if (isOrgContentExist(content.getContentId())) {
                    ContentValues values = toValues(content);
                    if (!TextUtils.isEmpty(content.getAddtion())) {
                        values.put(ADDTION, content.getAddtion());
                    }
                    db.update(TABLE_NAME, values, CONTENT_ID + " = ?", new String[]{content.getContentId()});
                    OrgContentAttachTable.getInstance().insertAttachs(content.getContentId(), content.getAttachs());
                } else {
                    // New contents take the full insert, which writes the entity's own status and
                    // push flag.
                    insertOrgContent(content);
                }
            }
            // Reached only after every content was written; an exception skips it and
            // endTransaction rolls back the whole page.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean isOrgContentExist(String contentId) {
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", TABLE_NAME, CONTENT_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(contentId)});
        try {
            // count(*) always returns one row; a count above zero means the id is stored.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when the content is not stored.
     */
    public OrganizeContent queryContentsByContentId(String contentId) {
        List<OrganizeContent> list = new ArrayList<OrganizeContent>();
        // Reuses the select * reader so the single content is assembled like a list entry; the
        // primary key allows at most one row.
        query(list, String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, CONTENT_ID),
                new String[]{String.valueOf(contentId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds up to count contents of the organisation to contents: with up false those below
     * startIndex, highest index first; with up true those above it, lowest first. With isPush only
     * the pushed contents still in the feed are read, of any type; otherwise those of the type.
     */
    public void queryContentsByOrgId(String orgId, List<IIndexBean> contents, int type, int startIndex,
            boolean up, boolean isPush, int count) {
        // In push mode the flag is written into the SQL as a number, which leaves no placeholder
        // for type, so the args below have two entries instead of three. Numbers put into the SQL
        // text are formatted with Locale.US so that %d yields ASCII digits.
        String filter = isPush ? String.format(Locale.US, "%s = %d", PUSH_FLAG, OrganizeContent.FLAG_PUSH)
                : String.format(Locale.getDefault(), "%s = ?", TYPE);
        // Pages on CONTENT_INDEX and breaks ties by TIMESTAMP in the same direction. For example,
        // with up false, startIndex 20 and count 10, it reads indexes below 20 from the highest
        // down, so 19 to 10 when all exist; with up true and startIndex 20 it reads 21 upward.
        String sql = String.format(Locale.US, "select * from %s where %s = ? and %s and %s %s ? order by %s %s, %s %s limit %d",
                TABLE_NAME, ORG_ID, filter, CONTENT_INDEX, up ? ">" : "<", CONTENT_INDEX, up ? "asc" : "desc",
                TIMESTAMP, up ? "asc" : "desc", count);
        // The argument order follows the placeholders: ORG_ID, then TYPE unless in push mode, then
        // CONTENT_INDEX.
        String[] args = isPush ? new String[]{String.valueOf(orgId), String.valueOf(startIndex)}
                : new String[]{String.valueOf(orgId), String.valueOf(type), String.valueOf(startIndex)};
        query(contents, sql, args);
    }

    /**
     * The highest index among the organisation's contents, 0 when it has none.
     */
    public int queryMaxInexByOrgId(String orgId) {
        // A max() without group by returns one row even when the organisation has no contents;
        // that row's value is then NULL and is read with getInt.
        String sql = String.format(Locale.getDefault(), "select max(%s) from %s where %s = ?", CONTENT_INDEX, TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The subscription feed: the newest pushed content of each organisation, newest first, each
     * with the organisation's number of unread contents.
     */
    public List<OrganizeContent> queryPushContents() {
        List<OrganizeContent> list = new ArrayList<OrganizeContent>();
        // SQLite takes the other columns of an aggregate query from the row holding the max.
        String sql = String.format(Locale.US, "select *, max(%s) from %s where %s = %d group by %s order by %s desc",
                TIMESTAMP, TABLE_NAME, PUSH_FLAG, OrganizeContent.FLAG_PUSH, ORG_ID, TIMESTAMP);
        // Grouping by ORG_ID yields one row per organisation. For example, if org A pushed at
        // times 5 and 9 and org B at 7, the feed holds A's content at 9, then B's at 7. The extra
        // max column is ignored, because query finds columns by name.
        query(list, sql, null);
        for (OrganizeContent content : list) {
            // This makes one count query per organisation in the feed. The count covers all of
            // that organisation's unread contents, pushed or not and of any type.
            content.setUnReadCount(queryContentUnReadCount(content.getOrgnizeId()));
        }
        return list;
    }

    /**
     * The newest pushed content still in the feed, or null.
     */
    public OrganizeContent queryLastPushContent() {
        List<OrganizeContent> list = new ArrayList<OrganizeContent>();
        // Uses the same filter as the feed but across all organisations, keeping only the newest
        // row.
        query(list, String.format(Locale.US, "select * from %s where %s = %d order by %s desc limit 1",
                TABLE_NAME, PUSH_FLAG, OrganizeContent.FLAG_PUSH, TIMESTAMP), null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Unread contents of the organisation, or of all organisations when orgId is null.
     */
    public int queryContentUnReadCount(String orgId) {
        // Unread is matched on STATUS only, so contents taken out of the feed by updatePushFlag
        // still count. With orgId null, both the organisation condition and its argument are left
        // out, giving one count over all organisations.
        String sql = String.format(Locale.US, "select count(*) from %s where %s = %d", TABLE_NAME, STATUS, OrganizeContent.STATUS_UNREAD);
        String[] args = null;
        if (orgId != null) {
            sql += " and " + ORG_ID + " = ?";
            args = new String[]{orgId};
        }
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The contents whose title or text contains keyword, newest first.
     */
    public List<SearchOrgEntry> queryOrgByKeyWord(String keyword) {
        List<SearchOrgEntry> list = new ArrayList<SearchOrgEntry>();
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s from %s where %s like ? or %s like ? order by %s desc",
                ORG_ID, CONTENT_ID, NAME, TABLE_NAME, NAME, CONTENT, TIMESTAMP);
        // The same contains pattern fills both placeholders, one for NAME and one for CONTENT;
        // ADDTION is not searched. SQLite's LIKE ignores ASCII case.
        String like = "%" + keyword + "%";
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{like, like});
        try {
            while (cursor.moveToNext()) {
                SearchOrgEntry entry = new SearchOrgEntry();
                entry.setOrgId(cursor.getString(0));
                entry.setContentId(cursor.getString(1));
                // The content's NAME is returned as the entry's title; the URL is left unset here,
                // unlike in OrganizeContentSubTable's search.
                entry.setTitle(cursor.getString(2));
                list.add(entry);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Sets the read status of all the organisation's contents.
     */
    public void updateContentStatus(String orgId, int status) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        // Touches every content of the organisation, of any type and push flag, so setting them
        // read here clears the organisation's whole unread count.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, ORG_ID + " = ?", new String[]{String.valueOf(orgId)});
    }

    /**
     * Stores the rest of a long content.
     */
    public void updateAddtionByOrgId(String contentId, String addtion) {
        ContentValues values = new ContentValues();
        values.put(ADDTION, addtion);
        // Matches on CONTENT_ID; an id that is not stored updates nothing.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, CONTENT_ID + " = ?", new String[]{String.valueOf(contentId)});
    }

    /**
     * Takes the content out of the subscription feed; the content itself is kept.
     */
    public void updatePushFlag(String contentId) {
        ContentValues values = new ContentValues();
        // Only the flag changes and STATUS stays, so an unread content leaves the feed but still
        // counts as unread.
        values.put(PUSH_FLAG, OrganizeContent.FLAG_NORMAL);
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, CONTENT_ID + " = ?", new String[]{String.valueOf(contentId)});
    }

    public void delteOrgContent(String contentId) {
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, CONTENT_ID + " = ?", new String[]{String.valueOf(contentId)});
        // Attachments are removed by the same content id.
        OrgContentAttachTable.getInstance().delAttachs(contentId);
    }

    public void delteOrgContents(String orgId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Content ids are collected before the rows are deleted, because the attachments can only
        // be found through those ids; deleting the rows first would leave their attachments
        // behind.
        Cursor cursor = db.rawQuery(String.format(Locale.getDefault(), "select %s from %s where %s = ?", CONTENT_ID, TABLE_NAME, ORG_ID),
                new String[]{String.valueOf(orgId)});
        try {
            while (cursor.moveToNext()) {
                OrgContentAttachTable.getInstance().delAttachs(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        db.delete(TABLE_NAME, ORG_ID + " = ?", new String[]{String.valueOf(orgId)});
    }

    /**
     * Builds the columns that both insert paths write. ADDTION, PUSH_FLAG and STATUS are absent,
     * so the page update in insertOrgContents leaves them as stored.
     */
    private ContentValues toValues(OrganizeContent content) {
        ContentValues values = new ContentValues();
        values.put(CONTENT_ID, content.getContentId());
        values.put(ORG_ID, content.getOrgnizeId());
        values.put(CONTENT_INDEX, content.getIndex());
        values.put(PUBLISH_USER_ID, content.getPublishUserId());
        values.put(NAME, content.getName());
        values.put(CONTENT, content.getContent());
        values.put(F_CONTENT, content.getfContent());
        values.put(HAVE_MORE, content.getHaveMore());
        values.put(TIMESTAMP, content.getTimeStamp());
        values.put(PARISE_COUNT, content.getPariseCount());
        values.put(READ_COUNT, content.getReadCount());
        values.put(PARTCATE_COUNT, content.getPartcateCount());
        // Stored as 1 or 0; query reads only 1 as true.
        values.put(PARISE_BY_ME, content.isPariseByMe() ? 1 : 0);
        values.put(LOGO_ID, content.getLogoId());
        values.put(ORG_TYPE, content.getOrgType());
        values.put(LINK_URL, content.getLinkUrl());
        values.put(STYLE, content.getStyle());
        values.put(TYPE, content.getType());
        return values;
    }

    /**
     * Reads "select *" rows, each with the organisation's name, its attachments and linked
     * articles.
     */
    private void query(List<? super OrganizeContent> list, String sql, String[] args) {
        // Rows are collected in a local list and handed to the caller only at the end, so an
        // exception while reading leaves the caller's list unchanged. The wildcard parameter lets
        // the same helper fill both a List<IIndexBean> and a List<OrganizeContent>.
        List<OrganizeContent> read = new ArrayList<OrganizeContent>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                OrganizeContent content = new OrganizeContent();
                // Columns are looked up by name, so the helper works for any select *, including
                // the one with the extra max column in queryPushContents.
                content.setContentId(cursor.getString(cursor.getColumnIndex(CONTENT_ID)));
                content.setOrgnizeId(cursor.getString(cursor.getColumnIndex(ORG_ID)));
                content.setIndex(cursor.getInt(cursor.getColumnIndex(CONTENT_INDEX)));
                content.setPublishUserId(cursor.getInt(cursor.getColumnIndex(PUBLISH_USER_ID)));
                content.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                content.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
                content.setfContent(cursor.getString(cursor.getColumnIndex(F_CONTENT)));
                content.setAddtion(cursor.getString(cursor.getColumnIndex(ADDTION)));
                content.setHaveMore(cursor.getInt(cursor.getColumnIndex(HAVE_MORE)));
                content.setTimeStamp(cursor.getLong(cursor.getColumnIndex(TIMESTAMP)));
                content.setPariseCount(cursor.getInt(cursor.getColumnIndex(PARISE_COUNT)));
                content.setReadCount(cursor.getInt(cursor.getColumnIndex(READ_COUNT)));
                content.setPartcateCount(cursor.getInt(cursor.getColumnIndex(PARTCATE_COUNT)));
                content.setPariseByMe(1 == cursor.getInt(cursor.getColumnIndex(PARISE_BY_ME)));
                content.setLogoId(cursor.getString(cursor.getColumnIndex(LOGO_ID)));
                content.setOrgType(cursor.getInt(cursor.getColumnIndex(ORG_TYPE)));
                content.setLinkUrl(cursor.getString(cursor.getColumnIndex(LINK_URL)));
                content.setStyle(cursor.getInt(cursor.getColumnIndex(STYLE)));
                content.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                content.setPushFlag(cursor.getInt(cursor.getColumnIndex(PUSH_FLAG)));
                content.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                read.add(content);
            }
        } finally {
            cursor.close();
        }
        // The per-content lookups run after the cursor is closed, so only one of this method's
        // cursors is open at a time.
        for (OrganizeContent content : read) {
            String orgName = OrganizeTable.getInstance().queryOrgainzeName(content.getOrgnizeId());
            if (TextUtils.isEmpty(orgName)) {
                // An organisation with no name in OrganizeTable falls back to OrganizeTmpTable,
                // and that result is set as it is.
                orgName = OrganizeTmpTable.getInstance().queryOrgainzeName(content.getOrgnizeId());
            }
            content.setOrgnizeName(orgName);
            OrgContentAttachTable.getInstance().queryAttachs(content.getContentId(), content.getAttachs());
            OrganizeContentSubTable.getInstance().querySubContents(content.getContentId(), content.getUrlList());
        }
        list.addAll(read);
    }
}
