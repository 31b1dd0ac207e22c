package com.cyrevik.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyrevik.app.domain.RegionEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AREA_INFO": provinces, cities and counties (RegionEntry). deep is 1 for a
 * province, 2 for a city and 3 for a county; superior holds the code of the parent region.
 */
public class AreaInfoDao extends AbstractDao<RegionEntry, Long> {

    public static final String TABLENAME = "AREA_INFO";

    /**
     * Properties of entity RegionEntry, one per column. greenDAO reads every public static Property
     * declared here as a column, so the other names callers use live in PropertyAliases.
     */
    public static class Properties implements PropertyAliases {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Superior = new Property(3, String.class, "superior", false, "SUPERIOR");
        public final static Property Deep = new Property(4, String.class, "deep", false, "DEEP");
        public final static Property Index = new Property(5, String.class, "index", false, "INDEX");
    }

    /**
     * Lower-case names of the same columns, used by most callers, and Level, which callers use
     * with the deep values (1 province, 2 city). Inherited by Properties, so they are not counted
     * as extra columns.
     */
    interface PropertyAliases {
        Property id = Properties.Id;
        Property code = Properties.Code;
        Property name = Properties.Name;
        Property superior = Properties.Superior;
        Property deep = Properties.Deep;
        Property Level = Properties.Deep;
    }

    public AreaInfoDao(DaoConfig config) {
        super(config);
    }

    public AreaInfoDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AREA_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"NAME\" TEXT," + // 2: name
                "\"SUPERIOR\" TEXT," + // 3: superior
                "\"DEEP\" TEXT," + // 4: deep
                "\"INDEX\" TEXT);"); // 5: index
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREA_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RegionEntry entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getCode());
        bindString(stmt, 3, entity.getName());
        bindString(stmt, 4, entity.getSuperior());
        bindString(stmt, 5, entity.getDeep());
        bindString(stmt, 6, entity.getIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RegionEntry entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** Binds a text column; a null value stays unbound, which stores NULL. */
    static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /** Reads a text column; NULL gives null. */
    static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public RegionEntry readEntity(Cursor cursor, int offset) {
        return new RegionEntry(
                readKey(cursor, offset), // id
                readString(cursor, offset + 1), // code
                readString(cursor, offset + 2), // name
                readString(cursor, offset + 3), // superior
                readString(cursor, offset + 4), // deep
                readString(cursor, offset + 5)); // index
    }

    @Override
    public void readEntity(Cursor cursor, RegionEntry entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setCode(readString(cursor, offset + 1));
        entity.setName(readString(cursor, offset + 2));
        entity.setSuperior(readString(cursor, offset + 3));
        entity.setDeep(readString(cursor, offset + 4));
        entity.setIndex(readString(cursor, offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(RegionEntry entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RegionEntry entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RegionEntry entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
