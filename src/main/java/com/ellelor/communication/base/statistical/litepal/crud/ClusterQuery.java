package com.ellelor.communication.base.statistical.litepal.crud;

import java.util.List;

/**
 * A query built from where(): conditions[0] is the WHERE clause, the rest its arguments.
 */
public class ClusterQuery {
    private final String[] conditions;
    private String limit;

    /**
     * Only DataSupport.where makes one; the array is kept as passed.
     */
    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery limit(int value) {
        // Without limit(), every matching row is returned, in id order.
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, limit);
    }
}
