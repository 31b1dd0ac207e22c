/*
 * Lazily creates one process-wide manager that opens the writable "cyrevik-db" database through
 * DevOpenHelper and keeps a DaoMaster plus a current session for the store classes to share.
 */
package com.cyrevik.app.db;

import com.cyrevik.app.MYApplication;

public class DbManager {
    private static DbManager instance;
    private DaoMaster daoMaster;
    private AppDaoSession daoSession;

    public DbManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MYApplication.getInstance(), "cyrevik-db",
                null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession(); // creates a new session
    }

    public static DbManager getInstance() {
        if (null == instance) {
            instance = new DbManager();
        }
        return instance;
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public AppDaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Replaces the shared session, so later getDaoSession calls also return this new one with its
     * empty identity caches.
     */
    public AppDaoSession getNewDaoSession() {
        daoSession = daoMaster.newSession();
        return daoSession;
    }

}
