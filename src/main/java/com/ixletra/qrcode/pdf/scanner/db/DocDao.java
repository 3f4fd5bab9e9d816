/*
 * Maps Doc entities to rows of the DOC table for greenDAO: it creates the table, binds an entity's
 * seven fields to statement parameters and rebuilds entities from cursor columns. The Properties
 * ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets all follow one
 * order (id, folder name, create time, position, origin path, crop path, filter type).
 * AppOpenHelper's row copy relies on that order too.
 */
package com.ixletra.qrcode.pdf.scanner.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOC".
 */
public class DocDao extends AbstractDao<Doc, Long> {

    public static final String TABLENAME = "DOC";

    /**
     * Properties of entity Doc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; _id is the primary key column.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property folderNameProperty = new Property(1, String.class, "folderName", false, "FOLDER_NAME");
        public final static Property createTimeProperty = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property positionProperty = new Property(3, long.class, "position", false, "POSITION");
        public final static Property originPathProperty = new Property(4, String.class, "originPath", false, "ORIGIN_PATH");
        public final static Property cropPathProperty = new Property(5, String.class, "cropPath", false, "CROP_PATH");
        public final static Property filterTypeProperty = new Property(6, int.class, "filterType", false, "FILTER_TYPE");
    }

    public DocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept; with false, creation fails if the table
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOC\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FOLDER_NAME\" TEXT," + // 1: folderName
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
                "\"POSITION\" INTEGER NOT NULL ," + // 3: position
                "\"ORIGIN_PATH\" TEXT," + // 4: originPath
                "\"CROP_PATH\" TEXT," + // 5: cropPath
                "\"FILTER_TYPE\" INTEGER NOT NULL );"); // 6: filterType
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Doc entity) {
        // Clearing first matters because null fields are skipped below: an unbound parameter is
        // NULL, so a value from the previously bound entity cannot carry into this row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound and inserts as NULL, which lets SQLite assign the AUTOINCREMENT
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(2, folderName);
        }
        // Parameter indexes are 1-based, one above the column ordinals, e.g. createTime at ordinal
        // 2 binds to 3.
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getPosition());
 
        String originPath = entity.getOriginPath();
        if (originPath != null) {
            stmt.bindString(5, originPath);
        }
 
        String cropPath = entity.getCropPath();
        if (cropPath != null) {
            stmt.bindString(6, cropPath);
        }
        stmt.bindLong(7, entity.getFilterType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Doc entity) {
        // Same binding as the overload above, but for a raw Android SQLiteStatement; a change to
        // one must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(2, folderName);
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getPosition());
 
        String originPath = entity.getOriginPath();
        if (originPath != null) {
            stmt.bindString(5, originPath);
        }
 
        String cropPath = entity.getCropPath();
        if (cropPath != null) {
            stmt.bindString(6, cropPath);
        }
        stmt.bindLong(7, entity.getFilterType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the entity can be read
        // from the middle of a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Doc readEntity(Cursor cursor, int offset) {
        // NOT NULL columns are read directly. Nullable ones are checked with isNull first, since
        // getLong on a NULL column returns 0 instead of null.
        Doc entity = new Doc(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folderName
            cursor.getLong(offset + 2), // createTime
            cursor.getLong(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // originPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cropPath
            cursor.getInt(offset + 6) // filterType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Doc entity, int offset) {
        // Refills an existing entity in place, with the same column rules as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFolderName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setPosition(cursor.getLong(offset + 3));
        entity.setOriginPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCropPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilterType(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Doc entity, long rowId) {
        // Stores the SQLite row id as the key, which for an INTEGER PRIMARY KEY is the _id value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Doc entity) {
        // Returns null for a null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Doc entity) {
        // Expects a non-null entity, unlike getKey; a null id means no key has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows of this entity.
        return true;
    }

}
