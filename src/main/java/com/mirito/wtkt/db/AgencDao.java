package com.mirito.wtkt.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirito.wtkt.bean.AgencBean;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 机构表：id 和名称
 */
public class AgencDao extends AbstractDao<AgencBean, Long> {

    public static final String TABLENAME = "AGENC";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public AgencDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT)");
    }

    /** 清空表 */
    public void truncateTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DELETE FROM \"" + TABLENAME + "\"");
    }

    /** 名称含有 name 的第一个机构的 id，没有时为 0 */
    public Long getIdByVagueName(String name) {
        List<AgencBean> list = queryBuilder().where(Properties.Name.like("%" + name + "%"))
                .orderAsc(Properties.Id).limit(1).list();
        return list.isEmpty() ? 0L : list.get(0).getId();
    }

    /** id 对应的名称，没有时为 null */
    public String getNameById(Long id) {
        AgencBean bean = load(id);
        return bean == null ? null : bean.getName();
    }

    @Override
    protected AgencBean readEntity(Cursor cursor, int offset) {
        return new AgencBean(cursor.getLong(offset), cursor.getString(offset + 1));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, AgencBean entity, int offset) {
        throw new UnsupportedOperationException("AgencBean has no name setter");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AgencBean entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
    }

    @Override
    protected Long updateKeyAfterInsert(AgencBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(AgencBean entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
