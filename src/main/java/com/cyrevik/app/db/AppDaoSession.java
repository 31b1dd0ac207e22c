/*
 * Builds one greenDAO session over a single database, holding four DAOs that each work from a
 * private copy of their configuration. The constructor clones each shared DaoConfig, attaches an
 * identity scope of the requested type, creates the DAO on that copy and registers it under its
 * entity class. clear() empties those per-session identity caches, and the getters hand back the
 * DAOs built once in the constructor.
 */
package com.cyrevik.app.db;

import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.TypedRecord;
import com.cyrevik.app.domain.UserRecord;
import com.cyrevik.app.domain.User;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppDaoSession extends AbstractDaoSession {

    private final DaoConfig areaInfoConfig;
    private final DaoConfig searchInfoConfig;
    private final DaoConfig topUserConfig;
    private final DaoConfig userConfig;

    private final AreaInfoDao areaInfoDao;
    private final SearchInfoDao searchInfoDao;
    private final TopUserDao topUserDao;
    private final UserDao userDao;

    public AppDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session, so
        // another session built from the same map does not share cached entities; a map without
        // this key throws a NullPointerException here.
        areaInfoConfig = daoConfigMap.get(AreaInfoDao.class).clone();
        areaInfoConfig.initIdentityScope(type);

        searchInfoConfig = daoConfigMap.get(SearchInfoDao.class).clone();
        searchInfoConfig.initIdentityScope(type);

        topUserConfig = daoConfigMap.get(TopUserDao.class).clone();
        topUserConfig.initIdentityScope(type);

        userConfig = daoConfigMap.get(UserDao.class).clone();
        userConfig.initIdentityScope(type);

        areaInfoDao = new AreaInfoDao(areaInfoConfig, this);
        searchInfoDao = new SearchInfoDao(searchInfoConfig, this);
        topUserDao = new TopUserDao(topUserConfig, this);
        userDao = new UserDao(userConfig, this);

        // Each entity class maps to exactly one DAO, which lets base-class calls that take only an
        // entity, such as insert or delete, find the matching DAO.
        registerDao(RegionEntry.class, areaInfoDao);
        registerDao(TypedRecord.class, searchInfoDao);
        registerDao(UserRecord.class, topUserDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Drops cached entities from all four identity scopes so later loads read fresh rows; the rows
     * in the database are left as they are.
     */
    public void clear() {
        areaInfoConfig.getIdentityScope().clear();
        searchInfoConfig.getIdentityScope().clear();
        topUserConfig.getIdentityScope().clear();
        userConfig.getIdentityScope().clear();
    }

    public AreaInfoDao getAreaInfoDao() {
        return areaInfoDao;
    }

    public SearchInfoDao getSearchInfoDao() {
        return searchInfoDao;
    }

    public TopUserDao getTopUserDao() {
        return topUserDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
