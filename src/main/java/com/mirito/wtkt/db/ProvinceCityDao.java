/*
 * greenDAO mapping for the PROVINCE_CITY table, where each row is a city with its province id and
 * name. Rows are read by column position 0 to 3 into ProvinceCityBean through its constructor and
 * written by binding the same four positions. getCityArray turns one province's rows into id and
 * name pairs, so they fit the same list type the name tables produce.
 */
package com.mirito.wtkt.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirito.wtkt.bean.ApplyBasicBean;
import com.mirito.wtkt.bean.ProvinceCityBean;

import java.util.ArrayList;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 城市表：城市 id、名称和所在省
 */
public class ProvinceCityDao extends AbstractDao<ProvinceCityBean, Long> {

    public static final String TABLENAME = "PROVINCE_CITY";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Primitive long to match the NOT NULL column; ordinal 2 must stay in line with the
         * offsets in readEntity and bindValues.
         */
        public final static Property ProvinceId = new Property(2, long.class, "provinceId", false, "PROVINCE_ID");
        public final static Property ProvinceName = new Property(3, String.class, "provinceName", false, "PROVINCE_NAME");
    }

    public ProvinceCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT,"
                + " \"PROVINCE_ID\" INTEGER NOT NULL, \"PROVINCE_NAME\" TEXT)");
    }

    /** 清空表 */
    public void truncateTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DELETE FROM \"" + TABLENAME + "\"");
    }

    public ProvinceCityBean getProvinceCityBean(Long cityId) {
        // Returns null when no city has that id.
        return load(cityId);
    }

    /** 省里的城市，按 id 排序 */
    public ArrayList<ApplyBasicBean> getCityArray(Long provinceId) {
        ArrayList<ApplyBasicBean> cities = new ArrayList<>();
        for (ProvinceCityBean city : queryBuilder().where(Properties.ProvinceId.eq(provinceId))
                .orderAsc(Properties.Id).list()) {
            cities.add(new ApplyBasicBean(city.getId(), city.getName()));
        }
        return cities;
    }

    @Override
    protected ProvinceCityBean readEntity(Cursor cursor, int offset) {
        return new ProvinceCityBean(cursor.getLong(offset), cursor.getString(offset + 1),
                cursor.getLong(offset + 2), cursor.getString(offset + 3));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, ProvinceCityBean entity, int offset) {
        // Only the constructor can set the name fields, so refilling an existing object is not
        // supported.
        throw new UnsupportedOperationException("ProvinceCityBean has no name setters");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProvinceCityBean entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        // Always bound, since the getter returns a primitive that defaults to 0, which keeps the
        // NOT NULL column satisfied.
        stmt.bindLong(3, entity.getProvinceId());
        if (entity.getProvinceName() != null) {
            stmt.bindString(4, entity.getProvinceName());
        }
    }

    @Override
    protected Long updateKeyAfterInsert(ProvinceCityBean entity, long rowId) {
        // Stores the row id SQLite assigned when the id was left unbound.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ProvinceCityBean entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
