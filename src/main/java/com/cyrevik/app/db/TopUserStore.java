/*
 * Wraps the shared session's TopUserDao to read UserRecord rows into a map by user name, and to
 * save or delete one row, a batch, or all rows.
 */
package com.cyrevik.app.db;

import android.annotation.SuppressLint;

import com.cyrevik.app.domain.UserRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopUserStore {

    @SuppressLint("DefaultLocale")
    public static Map<String, UserRecord> getTopUserList() {
        // Keyed by user name; if two rows share a name, the one later in the query result wins,
        // and a null name is accepted as a HashMap key.
        Map<String, UserRecord> map = new HashMap<String, UserRecord>();
        AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
        TopUserDao dao = daoSession.getTopUserDao();
        List<UserRecord> list = dao.queryBuilder().build().list();
        for (UserRecord user : list) {
            map.put(user.getUserName(), user);
        }
        return map;
    }

    public static void saveTopUser(UserRecord user) {
        AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
        TopUserDao dao = daoSession.getTopUserDao();
        // Insert-or-replace lets a record whose key already exists overwrite that row instead of
        // failing.
        dao.insertOrReplace(user);
    }

    public static void saveTopUserList(List<UserRecord> users) {
        // A null or empty list skips the database; the batch uses plain insert in one transaction,
        // so a key already present makes it fail where saveTopUser would replace.
        if (users != null && !users.isEmpty()) {
            AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
            TopUserDao dao = daoSession.getTopUserDao();
            dao.insertInTx(users);
        }
    }

    public static void deleteTopUser(UserRecord user) {
        AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
        TopUserDao dao = daoSession.getTopUserDao();
        dao.delete(user);
    }

    public static void deleteAll() {
        AppDaoSession daoSession = DbManager.getInstance().getDaoSession();
        TopUserDao dao = daoSession.getTopUserDao();
        dao.deleteAll();
    }

}
