package com.cyrevik.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyrevik.app.domain.TypedRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_INFO": search history entries (TypedRecord), one text per search type.
 */
public class SearchInfoDao extends AbstractDao<TypedRecord, Long> {

    public static final String TABLENAME = "SEARCH_INFO";

    /**
     * Properties of entity TypedRecord, one per column; type and temp keep the names the callers
     * use.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property temp = new Property(2, String.class, "temp", false, "TEMP");
    }

    public SearchInfoDao(DaoConfig config) {
        super(config);
    }

    public SearchInfoDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"TEMP\" TEXT);"); // 2: temp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TypedRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(3, temp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TypedRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TypedRecord readEntity(Cursor cursor, int offset) {
        TypedRecord entity = new TypedRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TypedRecord entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTemp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(TypedRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TypedRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TypedRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
