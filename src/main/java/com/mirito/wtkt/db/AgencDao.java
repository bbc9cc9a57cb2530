/*
 * DAO for the AGENC name table that yields AgencBean rows and adds a substring lookup by name.
 */
package com.mirito.wtkt.db;

import com.mirito.wtkt.bean.AgencBean;

import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 机构表：id 和名称
 */
public class AgencDao extends ApplyBasicBeanDao<AgencBean> {

    public static final String TABLENAME = "AGENC";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public AgencDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected AgencBean newEntity(long id, String name) {
        return new AgencBean(id, name);
    }

    /** 名称含有 name 的第一个机构的 id，没有时为 0 */
    public Long getIdByVagueName(String name) {
        List<AgencBean> list = queryBuilder().where(Properties.Name.like("%" + name + "%"))
                .orderAsc(Properties.Id).limit(1).list();
        return list.isEmpty() ? 0L : list.get(0).getId();
    }
}
