/*
 * Shared greenDAO mapping for two-column tables of id and name, so each subclass only names its
 * table and builds its entity type. Rows are read into new objects through newEntity and written
 * by binding id and name to statement positions 1 and 2. Those positions match the _id and NAME
 * columns that createTable makes.
 */
package com.mirito.wtkt.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirito.wtkt.bean.ApplyBasicBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 名称表（_id, NAME）的 DAO；每张表一个子类，子类给出 TABLENAME 和 Properties
 */
public abstract class ApplyBasicBeanDao<T extends ApplyBasicBean> extends AbstractDao<T, Long> {

    public ApplyBasicBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Needed because ApplyBasicBean has no name setter, so a row can only become an object through
     * a constructor.
     */
    protected abstract T newEntity(long id, String name);

    static void createTable(SQLiteDatabase db, String tablename) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + tablename + "\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT)");
    }

    /** 清空表 */
    public void truncateTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DELETE FROM \"" + getTablename() + "\"");
    }

    /** id 对应的名称，没有时为 null */
    public String getNameById(Long id) {
        T bean = load(id);
        return bean == null ? null : bean.getName();
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        return newEntity(cursor.getLong(offset), cursor.getString(offset + 1));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        // Refilling an existing object, as greenDAO's refresh does, therefore fails for these
        // tables.
        throw new UnsupportedOperationException("the entity has no name setter");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        stmt.clearBindings();
        // A null id is left unbound, so SQLite stores NULL in the INTEGER PRIMARY KEY and assigns
        // the next row id itself.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
    }

    @Override
    protected Long updateKeyAfterInsert(T entity, long rowId) {
        // Writes that assigned row id back so the object can be loaded or updated by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(T entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
