/*
 * Holds one DAO per local table, each built from a copy of the config that DaoMaster registered,
 * and exposes them through getters. The copy gives each session its own identity scope setting
 * while the master's configs stay untouched.
 */
package com.mirito.wtkt.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 本地表的 DAO
 */
public class DaoSession extends AbstractDaoSession {

    private final AgencDao agencDao;
    private final MaritalsDao maritalsDao;
    private final EducationsDao educationsDao;
    private final CompanyTypesDao companyTypesDao;
    private final RelativesDao relativesDao;
    private final RelationshipDao relationshipDao;
    private final IncomeDao incomeDao;
    private final ProvinceDao provinceDao;
    private final ProvinceCityDao provinceCityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The database handle goes to the base session before any DAO is created.
        super(db);
        // Each DAO receives this session; a class missing from the map makes config throw a
        // NullPointerException, so a DAO added here must also be registered in DaoMaster.
        agencDao = new AgencDao(config(daoConfigMap, AgencDao.class, type), this);
        maritalsDao = new MaritalsDao(config(daoConfigMap, MaritalsDao.class, type), this);
        educationsDao = new EducationsDao(config(daoConfigMap, EducationsDao.class, type), this);
        companyTypesDao = new CompanyTypesDao(config(daoConfigMap, CompanyTypesDao.class, type), this);
        relativesDao = new RelativesDao(config(daoConfigMap, RelativesDao.class, type), this);
        relationshipDao = new RelationshipDao(config(daoConfigMap, RelationshipDao.class, type), this);
        incomeDao = new IncomeDao(config(daoConfigMap, IncomeDao.class, type), this);
        provinceDao = new ProvinceDao(config(daoConfigMap, ProvinceDao.class, type), this);
        provinceCityDao = new ProvinceCityDao(config(daoConfigMap, ProvinceCityDao.class, type), this);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloned so that initIdentityScope changes only this session's copy; with
        // IdentityScopeType.None no entity cache is kept.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    /**
     * The getters return the instances built in the constructor, so every caller within one
     * session shares the same DAO.
     */
    public AgencDao getAgencDao() {
        return agencDao;
    }

    public MaritalsDao getMaritalsDao() {
        return maritalsDao;
    }

    public EducationsDao getEducationsDao() {
        return educationsDao;
    }

    public CompanyTypesDao getCompanyTypesDao() {
        return companyTypesDao;
    }

    public RelativesDao getRelativesDao() {
        return relativesDao;
    }

    public RelationshipDao getRelationshipDao() {
        return relationshipDao;
    }

    public IncomeDao getIncomeDao() {
        return incomeDao;
    }

    public ProvinceDao getProvinceDao() {
        return provinceDao;
    }

    public ProvinceCityDao getProvinceCityDao() {
        return provinceCityDao;
    }
}
