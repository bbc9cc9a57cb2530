/*
 * Registers the local DAOs with greenDAO, creates their tables and opens sessions on an existing
 * database. The name tables share one schema, built in a loop over NAME_TABLES, while the city
 * table has its own layout. A session can only be made for DAO classes registered in the
 * constructor, since DaoSession reads each one's config from the map filled here.
 */
package com.mirito.wtkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 本地数据库：申请资料的选项、省市和机构名称，都是从服务器下载的副本
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;
    private static final String[] NAME_TABLES = {AgencDao.TABLENAME, MaritalsDao.TABLENAME, EducationsDao.TABLENAME,
            CompanyTypesDao.TABLENAME, RelativesDao.TABLENAME, RelationshipDao.TABLENAME,
            IncomeDao.TABLENAME, ProvinceDao.TABLENAME};

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AgencDao.class);
        registerDaoClass(MaritalsDao.class);
        registerDaoClass(EducationsDao.class);
        registerDaoClass(CompanyTypesDao.class);
        registerDaoClass(RelativesDao.class);
        registerDaoClass(RelationshipDao.class);
        registerDaoClass(IncomeDao.class);
        registerDaoClass(ProvinceDao.class);
        registerDaoClass(ProvinceCityDao.class);
    }

    public static void createAllTables(SQLiteDatabase db) {
        for (String table : NAME_TABLES) {
            ApplyBasicBeanDao.createTable(db, table);
        }
        ProvinceCityDao.createTable(db);
    }

    /**
     * No identity scope, so each load returns a fresh object instead of a cached one.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.None, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** 建表 */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every create statement uses IF NOT EXISTS, so an upgrade keeps the existing tables
            // and only adds missing ones.
            onCreate(db);
        }
    }
}
