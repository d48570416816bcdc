/*
 * Stores which user ids belong to which group as rows of (GROUP_ID, USER_ID) in the per-user
 * database returned by DatabaseManager.getDatabase. DatabaseManager calls createTable or
 * updateTable while it sets up the schema. The other methods insert, delete, list or count rows
 * for one group. Group ids are passed as bound parameters, while user ids are written into the SQL
 * text with %d.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * @类 說 明: 群組成員本地列表
 */

public class GroupMemberTable implements TableProtocol
{
    private final static String TABLE_NAME     = "GroupMemberTable";
    private final static String AUTO_KEY       = "AUTO_KEY";                   // 主鍵ID
    private final static String GROUP_ID       = "GROUP_ID";                   // 群组ID

    private static final String USER_ID        = "USER_ID";                   // 用戶ID
    /**
     * Position of USER_ID in a "select *" row: AUTO_KEY is column 0, GROUP_ID is 1 and USER_ID is
     * 2. It must be changed if the column order in createTable changes.
     */
    private static final int    USER_ID_INDEX  = 2;

    private static GroupMemberTable    instance;
    
    private GroupMemberTable()
    {
        
    }
    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized GroupMemberTable getInstance()
    {
        if (instance == null)
        {
            instance = new GroupMemberTable();
        }
        return instance;
    }

    /**
     * "IF NOT EXISTS" makes a repeat call harmless. The statement runs on the manager's database.
     * During initDatabase that field is already assigned, so getDatabase returns the connection
     * whose transaction is open.
     */
    @Override
    public void createTable(SQLiteDatabase db)
    {
        String sql = String.format(Locale.getDefault(),
                                   "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER)",
                                   TABLE_NAME,
                                   AUTO_KEY,
                                   GROUP_ID,
                                   USER_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    /**
     * Only creates the table when it is missing; existing columns are left unchanged.
     */
    @Override
    public void updateTable(SQLiteDatabase db)
    {
        if (!DatabaseManager.tableExist(db, TABLE_NAME))
        {
            createTable(db);
        }
    }
    
    
    /**
     * @说 明: 插入群组成员
     * @参 数: @param members
     * @参 数: @param groupId
     */
    public void insertMembers(List<UserEntity> members, String groupId)
    {
        // Inserts every member in one transaction, so if any insert throws, none of them is kept.
        // For 3 members this means 3 inserts and one commit. Rows already present for a pair are
        // not removed first, unlike in insertMember.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        try
        {
        for (int i = 0; i < members.size(); i++ )
        {
            // Locale.US makes %d write ASCII digits. Digits from some other locales would not
            // parse as an integer in the SQL.
            String sql = String.format(Locale.US,
                                       "insert into %s (%s, %s) values (?, %d)",
                                       TABLE_NAME,
                                       GROUP_ID,
                                       USER_ID,
                                       members.get(i).getUserId());
            LogUtil.printInfo(getClass().getName(), sql);
            database.execSQL(sql, new Object[] {groupId});
        }
        
        database.setTransactionSuccessful();
        }
        finally
        {
        database.endTransaction();
        }
    }

    /**
     * @说 明: 添加 成员
     * @参 数: @param member
     * @参 数: @param groupId
     */
    public void insertMember(UserEntity member, String groupId)
    {
        //删除对应的 重复的
        deleteMember(member.getUserId(), groupId);
        //插入新的
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Runs after deleteMember has removed any existing row for the same group and user, so the
        // pair ends up stored once. The delete and the insert are separate statements, not one
        // transaction.
        String sql = String.format(Locale.US,
                                   "insert into %s (%s, %s) values (?, %d)",
                                   TABLE_NAME,
                                   GROUP_ID,
                                   USER_ID,
                                   member.getUserId());
        database.execSQL(sql, new Object[] {groupId});
        LogUtil.printInfo(getClass().getName(), sql);
        
    }

    /**
     * @说 明: 删除成员
     * @参 数: @param userId
     * @参 数: @param groupId
     */
    public void deleteMember(int userId, String groupId)
    {
        // Removes only the row matching both the group id and the user id.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US,
                                   "delete from %s where %s = ? and %s = %d",
                                   TABLE_NAME,
                                   GROUP_ID,
                                   USER_ID,
                                   userId);
        database.execSQL(sql, new Object[] {groupId});
        LogUtil.printInfo(getClass().getName(), sql);

    }

    /**
     * @说 明: 清空成员
     * @参 数: @param groupId
     */
    public void clearMember(String groupId)
    {
        // Removes every member row for groupId; other groups are untouched.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),
                                   "delete from %s where %s = ?",
                                   TABLE_NAME,
                                   GROUP_ID);
        database.execSQL(sql, new Object[] {groupId});
        LogUtil.printInfo(getClass().getName(), sql);
        
    }
    
    
    /**
     * @说 明: 根据群组id查询群成员
     * @参 数: @param members
     * @参 数: @param gourpId
     * @参 数: @param myId
     */
    public void queryMember(List<UserEntity> members, String gourpId, int myId)
    {
        // Appends the group's members to the caller's list without clearing it first, and leaves
        // out the row whose user id equals myId. Only the user id is filled in on each entity.
        String sql = String.format(Locale.US,
                                   "select * from %s where %s = ? and %s <> %d",
                                   TABLE_NAME,
                                   GROUP_ID,
                                   USER_ID,
                                   myId);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[] {gourpId});
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    UserEntity member = new UserEntity();
                    member.setUserId(cursor.getInt(USER_ID_INDEX));
                    members.add(member);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            // An exception is printed and swallowed, so members keeps whatever was added before
            // the failure.
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
    }
    
    /**
     * @说 明: 查看是否存在对应群组id, 成员 
     * @参 数: @param groupId
     * @参 数: @return
     */
    public boolean memberEmpty(String groupId)
    {
        // Returns true when the group has at least one row, and false when it has none or the
        // query fails. For example, a count of 4 gives true and a count of 0 gives false.
        boolean result = false;
        String sql = String.format(Locale.getDefault(), 
                                   "select count(*) from %s where %s = ?",
                                   TABLE_NAME,
                                   GROUP_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[] {groupId});
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                result = cursor.getInt(0) > 0 ? true : false;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return result;
        
    }
    

}
