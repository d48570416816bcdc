/*
 * Opens and migrates a per-user SQLite database, keeps one shared handle to it, and manages a
 * separate "logrecord" database of login records. The singleton is reached through getInstance.
 * getDatabase and getDbUtil open the per-user database on first use: they read the latest login
 * record from the record database and pass its user id to initDatabase as the database name.
 * initDatabase creates every table on a fresh file, or runs each table's updateTable on an older
 * version, in one transaction. releaseDatabase resets the handles so a later call can open another
 * user's database.
 */
package com.dravivan.basePro.service.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.DravivanApplication;
import com.dravivan.basePro.service.database.circle.CircleCommentTable;
import com.dravivan.basePro.service.database.circle.ShareAttachTable;
import com.dravivan.basePro.service.database.circle.SharePariseTable;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.database.department.DepartmentTable;
import com.dravivan.basePro.service.database.department.StuffTable;
import com.dravivan.basePro.service.database.org.OrgAttachTable;
import com.dravivan.basePro.service.database.org.OrgContentAttachTable;
import com.dravivan.basePro.service.database.org.OrganizeContentSubTable;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.org.OrganizeTmpTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.database.org.ShareFileTable;
import com.dravivan.basePro.service.database.school.ActiveAttachTable;
import com.dravivan.basePro.service.database.school.ActiveTable;
import com.dravivan.basePro.service.database.school.CacheTable;
import com.dravivan.basePro.service.database.school.ClassTable;
import com.dravivan.basePro.service.database.school.FootAttachTable;
import com.dravivan.basePro.service.database.school.FootTable;
import com.dravivan.basePro.service.database.school.HomeWorkCommentAttachTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeLogTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeTable;
import com.dravivan.basePro.service.database.school.HomeworkAttachTable;
import com.dravivan.basePro.service.database.school.HomeworkCommentTable;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.database.school.MileAttachTable;
import com.dravivan.basePro.service.database.school.MilepostTable;
import com.dravivan.basePro.service.database.school.NoticeAttachTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.PartakeAttachTable;
import com.dravivan.basePro.service.database.school.Partake_Table;
import com.dravivan.basePro.service.database.school.SchoolTable;
import com.dravivan.basePro.service.database.school.SchoolUserClassTable;
import com.dravivan.basePro.service.database.school.SchoolUserTable;
import com.dravivan.basePro.service.database.school.TB_ClassSubjectTable;
import com.dravivan.basePro.service.entity.LoginRecord;
import com.lidroid.xutils.DbUtils;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.File;

public class DatabaseManager
{

    private static final String   TAG             = DatabaseManager.class.getSimpleName();

    /**
     * Version stamped into user_version by initDatabase and initRecordDatabase. Any stored version
     * below this makes every table run its updateTable pass, so raising it is what makes existing
     * installs run those passes again.
     */
    private static final int      CURRENT_VERSION = 16;

    /**
     * Lazily created by the synchronized getInstance, so only one manager exists for the process.
     */
    private static DatabaseManager    instance;

    /**
     * Per-user database. initDatabase assigns it before creating tables, and releaseDatabaseImpl
     * sets it back to null.
     */
    private SQLiteDatabase            database;
    /**
     * DbUtils helper bound to a separate "<name>temp.db" file. It is created and cleared together
     * with database.
     */
    private DbUtils                   db;
    /**
     * Becomes true only after the schema transaction commits. While it is true, initDatabase
     * returns the cached handle without looking at its argument.
     */
    private boolean                   inited        = false;
    /**
     * Holds the LoginRecordTable rows whose latest user id names the database that getDatabase and
     * getDbUtil open.
     */
    private SQLiteDatabase            recordDatabase;

    private DatabaseManager()
    {

    }

    public static synchronized DatabaseManager getInstance()
    {
        if (instance == null)
        {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Opens the database file called name and brings its schema up to CURRENT_VERSION, all inside
     * one transaction. After a successful call, later calls return the same handle even if a
     * different name is passed, until releaseDatabase clears it. A thrown exception leaves inited
     * false, so the next call tries again from the start.
     */
    public synchronized SQLiteDatabase initDatabase(String name)
    {
        if (inited)
        {
            return database;
        }
        else
        {
            // Debug builds place the file wherever FileUtil resolves the name, and the DbUtils
            // file goes under FileUtil's base directory. For user id 1024 the files are "1024" and
            // "1024temp.db".
            if (LogUtil.DEBUG)
            {
                File file = null;
                if (!FileUtil.exist(name))
                {
                    file = FileUtil.newFileByName(name);
                }
                else
                {
                    file = FileUtil.getFileByName(name);
                }
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
                db = DbUtils.create(DravivanApplication.getInstance(), FileUtil.getBaseRoutFile().getAbsolutePath(), name + "temp.db");
                db.configAllowTransaction(true);
                db.configDebug(true);
            }
            else
            {
                // Release builds keep both files in the app's private database storage.
                database = DravivanApplication.getInstance().getApplicationContext()
                        .openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
                db = DbUtils.create(DravivanApplication.getInstance(), name + "temp.db");
                db.configAllowTransaction(true);
            }
            // Wraps all create or update calls and the version stamp in one transaction, so a
            // failure part way leaves neither half-built tables nor a new version number.
            database.beginTransaction();
            boolean schemaReady = false;
            try
            {
            // A newly created SQLite file reports user_version 0, so this branch builds every
            // table from scratch.
            if (0 == database.getVersion())
            {
                // create table
                CacheTable.getInstance().createTable(database);
                ConfigTable.getInstance().createTable(database);
                FriendInviteTable.getInstance().createTable(database);
                new MessageTable().createTable(database);
                GroupTable.getInstance().createTable(database);
                CircleCommentTable.getInstance().createTable(database);
                UserTable.getInstance().createTable(database);
                TmpUserTable.getInstance().createTable(database);
                ChatboxTable.getInstance().createTable(database);
                GroupMemberTable.getInstance().createTable(database);
                ClassTable.getInstance().createTable(database);
                HomeworkCommentTable.getInstance().createTable(database);
                HomeworkAttachTable.getInstance().createTable(database);
                HomeworkTable.getInstance().createTable(database);
                NoticeAttachTable.getInstance().createTable(database);
                SchoolUserTable.getInstance().createTable(database);
                NoticeTable.getInstance().createTable(database);
                SchoolTable.getInstance().createTable(database);
                HomeWorkCommentAttachTable.getInstance().createTable(database);
                WorkDiaryTable.getInstance().createTable(database);
                TB_ClassSubjectTable.getInstance().createTable(database);
                HomeWorkTimeTable.getInstance().createTable(database);
                SchoolUserClassTable.getInstance().createTable(database);
                HomeWorkTimeLogTable.getInstance().createTable(database);
                ActiveTable.getInstance().createTable(database);
                ActiveAttachTable.getInstance().createTable(database);
                PartakeAttachTable.getInstance().createTable(database);
                FootTable.getInstance().createTable(database);
                MilepostTable.getInstance().createTable(database);
                MileAttachTable.getInstance().createTable(database);
                FootAttachTable.getInstance().createTable(database);
                Partake_Table.getInstance().createTable(database);
                PartakeAttachTable.getInstance().createTable(database);
                ShareTable.getInstance().createTable(database);
                ShareAttachTable.getInstance().createTable(database);
                SharePariseTable.getInstance().createTable(database);
                CircleCommentTable.getInstance().createTable(database);
                OrganizeTable.getInstance().createTable(database);
                OrganizeNotifyTable.getInstance().createTable(database);
                OrganizeUserTable.getInstance().createTable(database);
                OrganizeContentTable.getInstance().createTable(database);
                OrgContentAttachTable.getInstance().createTable(database);
                OrganizeTmpTable.getInstance().createTable(database);
                OrgAttachTable.getInstance().createTable(database);
                OrganizeContentSubTable.getInstance().createTable(database);
                KeyValueTable.getInstance().createTable(database);
                LeaveMessageTable.getInstance().createTable(database);
                InterfaceTimestampTable.getInstance().createTable(database);
                DepartmentTable.getInstance().createTable(database);
                StuffTable.getInstance().createTable(database);
                ShareFileTable.getInstance().createTable(database);
            }
            else
            {
                // A stored version above CURRENT_VERSION matches neither branch, yet the line
                // below still stamps it down to CURRENT_VERSION.
                if (CURRENT_VERSION > database.getVersion())
                {
                    // update tables
                    CacheTable.getInstance().updateTable(database);
                    LoginRecordTable.getInstance().updateTable(database);
                    ConfigTable.getInstance().updateTable(database);
                    FriendInviteTable.getInstance().updateTable(database);
                    new MessageTable().updateTable(database);
                    GroupTable.getInstance().updateTable(database);
                    GroupMemberTable.getInstance().updateTable(database);
                    CircleCommentTable.getInstance().updateTable(database);
                    UserTable.getInstance().updateTable(database);
                    TmpUserTable.getInstance().updateTable(database);
                    ChatboxTable.getInstance().updateTable(database);
                    ClassTable.getInstance().updateTable(database);
                    HomeworkCommentTable.getInstance().updateTable(database);
                    HomeworkAttachTable.getInstance().updateTable(database);
                    HomeworkTable.getInstance().updateTable(database);
                    NoticeAttachTable.getInstance().updateTable(database);
                    SchoolUserTable.getInstance().updateTable(database);
                    NoticeTable.getInstance().updateTable(database);
                    SchoolTable.getInstance().updateTable(database);
                    HomeWorkCommentAttachTable.getInstance().updateTable(database);
                    WorkDiaryTable.getInstance().updateTable(database);
                    TB_ClassSubjectTable.getInstance().updateTable(database);
                    HomeWorkTimeTable.getInstance().updateTable(database);
                    SchoolUserClassTable.getInstance().updateTable(database);
                    HomeWorkTimeLogTable.getInstance().updateTable(database);
                    ActiveTable.getInstance().updateTable(database);
                    ActiveAttachTable.getInstance().updateTable(database);
                    PartakeAttachTable.getInstance().updateTable(database);
                    FootTable.getInstance().updateTable(database);
                    MilepostTable.getInstance().updateTable(database);
                    MileAttachTable.getInstance().updateTable(database);
                    FootAttachTable.getInstance().updateTable(database);
                    Partake_Table.getInstance().updateTable(database);
                    PartakeAttachTable.getInstance().updateTable(database);
                    ShareTable.getInstance().updateTable(database);
                    ShareAttachTable.getInstance().updateTable(database);
                    SharePariseTable.getInstance().updateTable(database);
                    CircleCommentTable.getInstance().updateTable(database);
                    OrganizeTable.getInstance().updateTable(database);
                    OrganizeNotifyTable.getInstance().updateTable(database);
                    OrganizeUserTable.getInstance().updateTable(database);
                    OrganizeContentTable.getInstance().updateTable(database);
                    OrgContentAttachTable.getInstance().updateTable(database);
                    OrganizeTmpTable.getInstance().updateTable(database);
                    OrgAttachTable.getInstance().updateTable(database);
                    OrganizeContentSubTable.getInstance().updateTable(database);
                    KeyValueTable.getInstance().updateTable(database);
                    LeaveMessageTable.getInstance().updateTable(database);
                    InterfaceTimestampTable.getInstance().updateTable(database);
                    DepartmentTable.getInstance().updateTable(database);
                    StuffTable.getInstance().updateTable(database);
                    ShareFileTable.getInstance().updateTable(database);
                }
            }
            // The stamp is written inside the transaction. If an update throws, the old version
            // remains and the whole update pass runs again on the next open.
            database.setVersion(CURRENT_VERSION);
            database.setTransactionSuccessful();
            schemaReady = true;
            }
            finally
            {
                // endTransaction commits only if setTransactionSuccessful was reached; otherwise
                // it rolls back. In that case releaseDatabaseImpl closes the connection and resets
                // the fields, and the exception continues to the caller.
                database.endTransaction();
                if (!schemaReady)
                {
                    releaseDatabaseImpl();
                }
            }

            inited = true;
            return database;
        }
    }

    /**
     * Opens the "logrecord" database once; later calls do nothing while recordDatabase is
     * non-null.
     */
    public synchronized void initRecordDatabase()
    {
        if (null == recordDatabase)
        {
            // In debug builds the choice between create and update rests on whether the file
            // exists, and no version is written.
            if (LogUtil.DEBUG)
            {
                if (!FileUtil.exist("logrecord"))
                {
                    recordDatabase = SQLiteDatabase.openOrCreateDatabase(FileUtil.newFileByName("logrecord"), null);
                    LoginRecordTable.getInstance().createTable(recordDatabase);
                }
                else
                {
                    recordDatabase = SQLiteDatabase.openOrCreateDatabase(FileUtil.getFileByName("logrecord"), null);
                    LoginRecordTable.getInstance().updateTable(recordDatabase);
                }
            }
            else
            {
                // In release builds the choice rests on user_version: 0 means create, and a lower
                // version means update. The version is then set to CURRENT_VERSION.
                int curVersion = CURRENT_VERSION;
                recordDatabase = DravivanApplication.getInstance().getApplicationContext()
                        .openOrCreateDatabase("logrecord", Context.MODE_PRIVATE, null);
                if (0 == recordDatabase.getVersion())
                {
                    LoginRecordTable.getInstance().createTable(recordDatabase);
                }
                else if (curVersion > recordDatabase.getVersion())
                {
                    LoginRecordTable.getInstance().updateTable(recordDatabase);
                }
                recordDatabase.setVersion(curVersion);
            }
        }
    }

    /**
     * Closes the record database and nulls the field, so the next getRecordDatabase or
     * initRecordDatabase reopens it.
     */
    public synchronized void closeRecordDatabase()
    {
        if (null != recordDatabase)
        {
            recordDatabase.close();
            recordDatabase = null;
        }
    }

    /**
     * Opens lazily. It makes sure the record database is open, takes the most recent login
     * record's user id, and opens the database named by that id.
     */
    public SQLiteDatabase getDatabase()
    {
        if (null == database)
        {
            initRecordDatabase();
            LoginRecord record = LoginRecordTable.getInstance().queryLatestUserId();
            // An id of -1 opens nothing: the message is logged and null is returned, so callers
            // must cope with a null database.
            if(-1 != record.getId())
            {
                initDatabase(String.valueOf(record.getId()));
            }
            else
            {
                LogUtil.logcatTOSDCard("getDatabase  uid is -1");
            }
        }
        return database;
    }

    /**
     * Follows the same lazy path as getDatabase. initDatabase assigns both database and db, so
     * either getter prepares both.
     */
    public DbUtils getDbUtil()
    {
        if (null == db)
        {
            initRecordDatabase();
            LoginRecord record = LoginRecordTable.getInstance().queryLatestUserId();
            if(-1 != record.getId())
            {
                initDatabase(String.valueOf(record.getId()));
            }
            else
            {
                LogUtil.logcatTOSDCard("getUtilDb  uid is -1");
            }

        }
        return db;
    }

    /**
     * Opens the record database on demand, so callers never receive null unless opening itself
     * fails.
     */
    SQLiteDatabase getRecordDatabase()
    {
        if (null == recordDatabase)
        {
            initRecordDatabase();
        }
        return recordDatabase;
    }

    /**
     * Synchronized entry point to releaseDatabaseImpl. The next initDatabase reopens from scratch,
     * possibly under another user's name.
     */
    public synchronized void releaseDatabase()
    {
        releaseDatabaseImpl();
    }

    /**
     * Closes the record database if it is open and then always clears the field.
     */
    public void releaseRecordDatabase()
    {
        if (null != recordDatabase)
        {
            recordDatabase.close();
        }
        recordDatabase = null;
    }

    /**
     * Closes the current database and clears db and inited, so getDatabase, getDbUtil and
     * initDatabase all treat the next call as a first open.
     */
    private void releaseDatabaseImpl()
    {
        if (null != database)
        {
            database.close();
        }
        database = null;
        db = null;
        inited = false;
    }

    /**
     * Reports whether tableName has a column named fieldName. The answer is false when rawQuery
     * yields no cursor.
     */
    public static boolean fieldExist(SQLiteDatabase db, String tableName, String fieldName)
    {
        boolean ret = false;
        // The rows are never read. The cursor's column list is known without stepping through it,
        // and getColumnIndex returns -1 when the column is absent.
        String sql = "select * from " + tableName;
        Cursor c = db.rawQuery(sql, null);
        if (c != null)
        {
            if (-1 != c.getColumnIndex(fieldName))
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
            c.close();
        }
        return ret;
    }

    /**
     * Looks tableName up in sqlite_master. A null name returns false without running a query.
     */
    public static boolean tableExist(SQLiteDatabase db, String tableName)
    {
        boolean ret = false;
        if (null == tableName)
        {
            return false;
        }
        // The name is bound as a parameter and matched against entries of type 'table', so views
        // and indexes with that name do not count.
        String sql = "select count(*) from sqlite_master   where type ='table' and name = ? ";
        Cursor cursor = db.rawQuery(sql, new String[] {tableName});
        if (null != cursor && cursor.moveToFirst())
        {
            int count = cursor.getInt(0);
            if (count > 0)
            {
                ret = true;
            }
        }
        if (null != cursor)
        {
            cursor.close();
        }
        return ret;
    }

}
