/*
 * Binds one entity name at construction and passes it to the ORM on every save, query and delete,
 * creating a new ORM for each call.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Reads and writes the rows of one entity through the platform's ORM.
 */
public class SWCDataServiceHelper {
    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        // The new object is not tied to entityName; its entity comes only from the helper that
        // later saves it.
        return new DynamicObject();
    }

    public void save(DynamicObject[] dynamicObjects) {
        ORM.create().save(entityName, dynamicObjects);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return ORM.create().query(entityName, selectFields, filters);
    }

    public void deleteByFilter(QFilter[] filters) {
        ORM.create().delete(entityName, filters);
    }
}
