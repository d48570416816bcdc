/*
 * Keeps the linked articles of organisation contents in SQLite, several rows per content.
 * insertContentSub replaces a content's articles as a group, and querySubContents reads them back
 * in insertion order for OrganizeContentTable's reads. queryOrgByKeyWord searches their titles,
 * and the two delete methods remove articles by content or by organisation.
 */
package com.dravivan.basePro.service.database.org;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.entity.orgnaize.UrlEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The linked articles (UrlEntry) of organisation contents, several rows per content.
 */
public class OrganizeContentSubTable implements TableProtocol {
    static final String TABLE_NAME = "OrganizeContentSubTable";

    private static final String SUB_ID = "SUB_ID";
    private static final String CONTENT_ID = "CONTENT_ID";
    private static final String ORG_ID = "ORG_ID";
    private static final String TITLE = "TITLE";
    private static final String URL = "URL";
    private static final String LOGO_ID = "LOGO_ID";

    private static OrganizeContentSubTable instance;

    private OrganizeContentSubTable() {
    }

    public static synchronized OrganizeContentSubTable getInstance() {
        if (null == instance) {
            instance = new OrganizeContentSubTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // SUB_ID autoincrements, so its order is the insertion order that querySubContents and
        // queryOrgByKeyWord sort by.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                TABLE_NAME, SUB_ID, CONTENT_ID, ORG_ID, TITLE, URL, LOGO_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the linked articles of the organisation's contents; each content named in the list
     * has its stored articles replaced. A null or empty list does nothing.
     */
    public void insertContentSub(List<UrlEntry> urls, String orgId) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Holds the content ids already cleared in this call. Each content's old articles are
        // deleted once, before its first new article, so later articles of the same content are
        // not wiped. For [A1, A2, B1] the steps are: delete A, insert A1, insert A2, delete B,
        // insert B1.
        List<String> replaced = new ArrayList<String>();
        ContentValues values = new ContentValues();
        // The list needs no grouping, because the check runs before each insert and articles of
        // one content may be spread through it. This method opens no transaction of its own, so a
        // failure midway leaves the articles written so far.
        for (UrlEntry url : urls) {
            if (!replaced.contains(url.getContentId())) {
                replaced.add(url.getContentId());
                delteOrgSubContent(url.getContentId());
            }
            values.clear();
            values.put(CONTENT_ID, url.getContentId());
            // The organisation comes from the argument, not from the entry, so every article of
            // the call is filed under orgId, which delteOrgSubContents later matches.
            values.put(ORG_ID, orgId);
            values.put(TITLE, url.getTitle());
            values.put(URL, url.getUrl());
            values.put(LOGO_ID, url.getLogoId());
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Adds the content's linked articles to urls, in stored order.
     */
    void querySubContents(String contentId, List<UrlEntry> urls) {
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s from %s where %s = ? order by %s",
                TITLE, URL, LOGO_ID, TABLE_NAME, CONTENT_ID, SUB_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(contentId)});
        try {
            while (cursor.moveToNext()) {
                UrlEntry url = new UrlEntry();
                // The content id is not selected; each entry gets the id that was asked for.
                url.setContentId(contentId);
                url.setTitle(cursor.getString(0));
                url.setUrl(cursor.getString(1));
                url.setLogoId(cursor.getString(2));
                urls.add(url);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The linked articles whose title contains keyword.
     */
    public List<SearchOrgEntry> queryOrgByKeyWord(String keyword) {
        List<SearchOrgEntry> list = new ArrayList<SearchOrgEntry>();
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s, %s from %s where %s like ? order by %s desc",
                ORG_ID, CONTENT_ID, TITLE, URL, TABLE_NAME, TITLE, SUB_ID);
        // The keyword is wrapped in % for a contains match. SQLite's LIKE ignores ASCII case, and
        // a % or _ inside the keyword acts as a wildcard. Results run from the newest insert
        // first.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{"%" + keyword + "%"});
        try {
            while (cursor.moveToNext()) {
                SearchOrgEntry entry = new SearchOrgEntry();
                entry.setOrgId(cursor.getString(0));
                entry.setContentId(cursor.getString(1));
                entry.setTitle(cursor.getString(2));
                entry.setUrl(cursor.getString(3));
                list.add(entry);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void delteOrgSubContent(String contentId) {
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, CONTENT_ID + " = ?", new String[]{String.valueOf(contentId)});
    }

    /**
     * Deletes every article filed under the organisation, whichever content it belongs to.
     */
    public void delteOrgSubContents(String orgId) {
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, ORG_ID + " = ?", new String[]{String.valueOf(orgId)});
    }
}
