/*
 * Gives per-session access to the HealthInfo table. Each session clones the master's HealthInfoDao
 * config and gives it its own identity scope of the requested type, so cached entities are not
 * shared between sessions. The DAO is registered for HealthInfo so that session-level calls find
 * it.
 */
package com.dorsalia.btms.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final HealthInfoDao healthInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        DaoConfig healthInfoDaoConfig = daoConfigMap.get(HealthInfoDao.class).clone();
        healthInfoDaoConfig.initIdentityScope(type);
        healthInfoDao = new HealthInfoDao(healthInfoDaoConfig, this);
        registerDao(HealthInfo.class, healthInfoDao);
    }

    public HealthInfoDao getHealthInfoDao() {
        return healthInfoDao;
    }
}
