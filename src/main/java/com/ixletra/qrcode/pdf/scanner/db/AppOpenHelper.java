/*
 * Upgrades the existing greenDAO database when the schema version rises. onUpgrade logs the change
 * and migrates only from version 2. That migration rebuilds the DOC table inside one transaction:
 * it drops any leftover temp table, renames the old table, creates a fresh one from DocDao, copies
 * the rows across, and drops the temp table. Other older versions return without any change.
 */
package com.ixletra.qrcode.pdf.scanner.db;

import android.content.Context;

import com.ixletra.qrcode.pdf.scanner.util.Logger;

import org.greenrobot.greendao.database.Database;

public class AppOpenHelper extends DaoMaster.OpenHelper {
    public AppOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Logger.logInfo("AppOpenHelper", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // Nothing to do when the stored version is not older, e.g. a call from 3 to 3.
        if(oldVersion >= newVersion){
            return;
        }
       if(oldVersion == 2){
           migrateToV3(db);
           return;
       }

    }

    private void migrateToV3(Database database){
        Logger.logInfo("AppOpenHelper", "升级数据库: 2 -> 3");
        // Every step runs in one transaction. If any step throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole rebuild back, leaving the old table in place.
        // The exception is logged and not rethrown.
        database.beginTransaction();
        try{
            // Clears a temp table left over from an earlier run, so the rename cannot collide with
            // it.
            dropTable(database, "DOC_TEMP", true);
            renameTable(database, DocDao.TABLENAME, "DOC_TEMP");
            DocDao.createTable(database, true);
            copyTable(database, "DOC_TEMP", DocDao.TABLENAME);
            dropTable(database, "DOC_TEMP", true);
            database.setTransactionSuccessful();
            Logger.logInfo("AppOpenHelper", "升级数据库: 3 成功");
        }catch (Exception e){
            Logger.logInfo("AppOpenHelper", "升级数据库: 3 失败:");
            Logger.logThrowable("AppOpenHelper", e);
        }finally {
            database.endTransaction();
        }

    }

    private void renameTable(Database database, String oldTableName, String newTableName){
        database.execSQL("ALTER TABLE " + oldTableName + " RENAME TO " + newTableName);
    }

    private static void dropTable(Database db, String name, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + name);
    }

    private void copyTable(Database database, String oldTable, String newTable){
        // INSERT without a column list fills the new table by position, so these seven names must
        // stay in the order in which DocDao.createTable declares its columns.
        String sql = "INSERT INTO " + newTable + " SELECT " +
                DocDao.Properties.idProperty.columnName + "," +
                DocDao.Properties.folderNameProperty.columnName + "," +
                DocDao.Properties.createTimeProperty.columnName + "," +
                DocDao.Properties.positionProperty.columnName + "," +
                DocDao.Properties.originPathProperty.columnName + "," +
                DocDao.Properties.cropPathProperty.columnName + "," +
                DocDao.Properties.filterTypeProperty.columnName +
                " FROM " + oldTable;
        database.execSQL(sql);
    }

}
