/*
 * Maps the RELATIONSHIP table, with a Long primary key in _id and a String NAME column, onto
 * ApplyBasicBean through ApplyBasicBeanDao; the base class calls newEntity to turn each row's id
 * and name into a bean.
 */
package com.mirito.wtkt.db;

import com.mirito.wtkt.bean.ApplyBasicBean;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class RelationshipDao extends ApplyBasicBeanDao<ApplyBasicBean> {

    public static final String TABLENAME = "RELATIONSHIP";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public RelationshipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected ApplyBasicBean newEntity(long id, String name) {
        return new ApplyBasicBean(id, name);
    }
}
