/*
 * Keeps search history as TypedRecord rows grouped by a search type, all through the shared
 * session's SearchInfoDao. Callers can list matches, test for an exact entry, add one, or clear
 * every entry of a type.
 */
package com.cyrevik.app.db;

import com.cyrevik.app.domain.TypedRecord;

import java.util.List;

public class SearchHistoryStore {

    /**
     * @return 历史数据
     */
    public static List<TypedRecord> query(String temp, String type) {
        AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
        SearchInfoDao dao = daoSession.getSearchInfoDao();
        // Matches rows of the given type whose text contains temp anywhere, ordered by text
        // descending, e.g. "beta" before "alpha"; '%' or '_' inside temp act as LIKE wildcards.
        List<TypedRecord> list = dao.queryBuilder()
                .where(SearchInfoDao.Properties.type.eq(type),
                        SearchInfoDao.Properties.temp.like("%" + temp + "%"))
                .orderDesc(SearchInfoDao.Properties.temp).build().list();
        return list;
    }

    public static boolean hasData(String temp, String type) {
        AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
        SearchInfoDao dao = daoSession.getSearchInfoDao();
        // unique() throws if more than one row matches, so this check holds only while each text
        // is stored at most once per type.
        TypedRecord info = dao.queryBuilder().where(SearchInfoDao.Properties.type.eq(type), SearchInfoDao.Properties.temp.eq(temp))
                .build().unique();
        return info != null;
    }

    /**
     * 插入历史数据
     *
     * @param temp 历史记录内容
     * @param type 搜索类型
     */
    public static void insert(String temp, String type) {
        AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
        SearchInfoDao dao = daoSession.getSearchInfoDao();
        TypedRecord record = new TypedRecord();
        // A null id leaves key assignment to the database on insert.
        record.setId(null);
        record.setType(type);
        record.setTemp(temp);
        dao.insert(record);
    }

    /**
     * 清空之前的历史数据
     *
     * @param type 搜索类型, only this type's rows are deleted
     */
    public static void delete(String type) {
        AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
        // Deletes in SQL without detaching, so TypedRecord objects already cached in the session's
        // identity scope stay there after their rows are gone.
        daoSession.getSearchInfoDao().queryBuilder().where(SearchInfoDao.Properties.type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
