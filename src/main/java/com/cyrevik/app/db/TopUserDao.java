package com.cyrevik.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyrevik.app.domain.UserRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TOP_USER": conversations pinned to the top (UserRecord). The key is the time the
 * entry was pinned; a null time lets the database assign one.
 */
public class TopUserDao extends AbstractDao<UserRecord, Long> {

    public static final String TABLENAME = "TOP_USER";

    /** Properties of entity UserRecord, one per column. */
    public static class Properties {
        public final static Property Time = new Property(0, Long.class, "time", true, "TIME");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Is_group = new Property(2, int.class, "is_group", false, "IS_GROUP");
    }

    public TopUserDao(DaoConfig config) {
        super(config);
    }

    public TopUserDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TOP_USER\" (" +
                "\"TIME\" INTEGER PRIMARY KEY ," + // 0: time
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"IS_GROUP\" INTEGER NOT NULL );"); // 2: is_group
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOP_USER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserRecord entity) {
        stmt.clearBindings();
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(1, time);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
        stmt.bindLong(3, entity.getIs_group());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserRecord readEntity(Cursor cursor, int offset) {
        return new UserRecord(
                cursor.isNull(offset) ? null : cursor.getLong(offset), // time
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
                cursor.getInt(offset + 2)); // is_group
    }

    @Override
    public void readEntity(Cursor cursor, UserRecord entity, int offset) {
        entity.setTime(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIs_group(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserRecord entity, long rowId) {
        entity.setTime(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserRecord entity) {
        return entity != null ? entity.getTime() : null;
    }

    @Override
    public boolean hasKey(UserRecord entity) {
        return entity.getTime() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
