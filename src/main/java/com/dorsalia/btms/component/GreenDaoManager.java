/*
 * Process-wide singleton that opens the healths-db SQLite database through greenDAO and wraps the
 * HealthInfo table. Nearly every operation goes through getHealthInfoDao, which replaces the
 * shared mDaoSession with a new session on each call, so entities never come from an earlier
 * session's identity cache. The insert methods first look up an existing row by a natural key
 * (actualtime plus type, or recordId plus type) and copy its id onto the incoming entity before
 * insertOrReplace. That way a repeated reading overwrites the stored row instead of adding a
 * duplicate.
 */
package com.dorsalia.btms.component;

import android.text.TextUtils;

import com.dorsalia.btms.BaseApplication;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.model.DaoMaster;
import com.dorsalia.btms.model.DaoSession;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.model.HealthInfoDao;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.query.QueryBuilder;

public class GreenDaoManager {
    private static GreenDaoManager mInstance;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private int MAX_SIZE = 200;

    private GreenDaoManager() {
        if (mInstance == null) {
            // DevOpenHelper drops and recreates all tables when the schema version changes, so
            // stored records do not survive a schema upgrade.
            DaoMaster.DevOpenHelper devOpenHelper =
                    new DaoMaster.DevOpenHelper(BaseApplication.getAppContext(), "healths-db");
            Database db = devOpenHelper.getWritableDb();
            mDaoMaster = new DaoMaster(db);
            mDaoSession = mDaoMaster.newSession();
        }

    }

    /**
     * The first caller builds the instance under the class lock; later calls return the existing
     * one without locking.
     */
    public static GreenDaoManager getInstance() {
        // 双重检查加锁
        if (mInstance == null) {
            synchronized (GreenDaoManager.class) {
                if (mInstance == null) {
                    mInstance = new GreenDaoManager();
                }

            }

        }

        return mInstance;
    }

    /**
     * Returns false for a null argument or when the DAO throws; true only means that no exception
     * occurred.
     */
    public boolean delete(HealthInfo healthInfo) {
        if (healthInfo == null) {
            return false;
        }
        try {
            getHealthInfoDao().delete(healthInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public void deleteAll() {
        getHealthInfoDao().deleteAll();
    }

    public DaoMaster getDaoMaster() {
        return mDaoMaster;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public HealthInfoDao getHealthInfoDao() {
        // Every call opens a new session on the same database, so objects returned by different
        // calls are distinct instances even when they come from the same row.
        DaoSession daoSession = getNewSession();
        return daoSession.getHealthInfoDao();
    }

    /**
     * 获取新的session
     */
    public DaoSession getNewSession() {
        mDaoSession = mDaoMaster.newSession();
        return mDaoSession;
    }

    public int getTotalSize() {
        return queryAll(false).size();
    }

    public void insert(HealthInfo healthInfo) {
        int type = healthInfo.getType();
        Long actualtime = healthInfo.getActualtime();
        HealthInfo health = null;
        try {
            QueryBuilder<HealthInfo> query = getHealthInfoDao().queryBuilder();
            query.where(HealthInfoDao.Properties.Actualtime.eq(actualtime),
                    HealthInfoDao.Properties.Type.eq(type));
            // limit(1) keeps unique() from throwing when several rows share the key; any query
            // failure is swallowed, and the entity is then inserted as given.
            health = query.limit(1).unique();
        } catch (Exception ex) {

        }
        if (health != null) {
            // Example: a stored row with id 5, actualtime 1000 and type 3 hands id 5 to a new
            // type-3 reading at 1000, so insertOrReplace overwrites row 5.
            healthInfo.setId(health.getId());
        }

        getHealthInfoDao().insertOrReplace(healthInfo);
    }

    public void insert(List<HealthInfo> lists) {
        for (HealthInfo healthInfo : lists) {
            insert(healthInfo);
        }
    }

    public void insertNewSpiro(HealthInfo healthInfo) {
        int type = healthInfo.getType();
        String recordid = healthInfo.getRecordId();

        HealthInfo health = null;
        try {
            QueryBuilder<HealthInfo> query = getHealthInfoDao().queryBuilder();
            query.where(HealthInfoDao.Properties.RecordId.eq(recordid),
                    HealthInfoDao.Properties.Type.eq(type));
            health = query.limit(1).unique();
        } catch (Exception ex) {

        }
        if (health != null) {
            // When a match exists, the stored testresult always replaces the incoming one, so this
            // method cannot change a saved result.
            healthInfo.setTestresult(health.getTestresult());
            healthInfo.setId(health.getId());
        }
        getHealthInfoDao().insertOrReplace(healthInfo);
    }

    /** 同步删除 **/
    public void insertNewSpiroForDelete(HealthInfo health) {
        if (health == null) return;

        HealthInfo healthInfo = null;
        try {
            Long id = health.getId();
            // A positive id is tried first; only when it finds no row does the lookup fall back to
            // recordId plus type. That fallback has no limit, so several matching rows make
            // unique() throw, which is caught and skips the save.
            if (id != null && id > 0) {
                healthInfo = getHealthInfoDao().load(id);
            }

            if (healthInfo == null) {
                int type = health.getType();
                String recordid = health.getRecordId();

                QueryBuilder<HealthInfo> query = getHealthInfoDao().queryBuilder();
                query.where(HealthInfoDao.Properties.RecordId.eq(recordid),
                        HealthInfoDao.Properties.Type.eq(type));
                healthInfo = query.unique();
            }
            if (healthInfo != null) {
                health.setId(healthInfo.getId());
                // Unlike insertNewSpiro, the incoming testresult wins unless it is empty.
                if (TextUtils.isEmpty(health.getTestresult())) {
                    health.setTestresult(healthInfo.getTestresult());
                }
            }
            getHealthInfoDao().insertOrReplace(health);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 按类型和状态查询 **/
    public List<HealthInfo> query(String type, String state, boolean orderById) {
        QueryBuilder<HealthInfo> dao = getHealthInfoDao().queryBuilder();
        // Null or empty filters are left out, which is how queryAll matches every row by passing
        // empty strings; orderById true returns the highest id first.
        if (!TextUtils.isEmpty(type)) {
            dao.where(HealthInfoDao.Properties.Type.eq(type));
        }

        if (!TextUtils.isEmpty(state)) {
            dao.where(HealthInfoDao.Properties.Status.eq(state));
        }

        if (orderById) {
            dao.orderDesc(HealthInfoDao.Properties.Id);
        }

        return dao.list();
    }

    /** 查询所有的 **/
    public List<HealthInfo> queryAll(boolean orderById) {
        return query("", "",
                orderById);
    }

    public List<HealthInfo> queryListSend(String groupId) {
        QueryBuilder<HealthInfo> query = getHealthInfoDao()
                .queryBuilder();

        query.where(
                HealthInfoDao.Properties.Status.eq(Constants.STATUS_PENDING),
                HealthInfoDao.Properties.GroupId.eq(groupId)).orderAsc(
                HealthInfoDao.Properties.Id);

        return query.list();
    }

    /** 通过recordId查找校验是否已经存在  **/
    public HealthInfo queryOneByRecordId(String recordId) {
        QueryBuilder<HealthInfo> query = getHealthInfoDao()
                .queryBuilder();

        // When several rows share the recordId, the lowest id wins; the result is null when none
        // match.
        query.where(HealthInfoDao.Properties.RecordId.eq(recordId))
                .orderAsc(HealthInfoDao.Properties.Id).limit(1);

        return query.unique();
    }

    /**
     * 只查询1条待发送的记录
     **/
    public HealthInfo queryUniqueSend() {
        QueryBuilder<HealthInfo> query = getHealthInfoDao()
                .queryBuilder();

        query.where(HealthInfoDao.Properties.Status.eq(Constants.STATUS_PENDING))
                .orderDesc(HealthInfoDao.Properties.Id).limit(1);

        return query.unique();
    }

    public <T> T runInTx(RunnableWithResult<T> runnable) {
        T result = null;
        if (runnable == null) {
            return result;
        }

        // Only the two runInTx overloads lock on this; the other methods do not, so they can run
        // while a transaction is open.
        synchronized (this) {
            AbstractDaoSession mDaoSession = getNewSession();
            // A lambda cannot assign a local variable, so the result passes through this
            // one-element array; if the work throws, the transaction is rolled back and the
            // exception propagates.
            final Object[] results = new Object[1];
            mDaoSession.runInTx(() -> {
                results[0] = runnable.run();
            });
            result = (T) results[0];

        }
        return result;
    }

    public void runInTx(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        synchronized (this) {
            AbstractDaoSession mDaoSession = getNewSession();
            mDaoSession.runInTx(runnable);
        }
    }

    public interface RunnableWithResult<T> {
        T run();
    }


}
