/*
 * A QueryService whose four methods all throw UnsupportedOperationException, so any call through
 * this implementation fails at once.
 */
package com.quasavex.nuke.common.module.rpc.query.impl;

import com.quasavex.nuke.common.module.rpc.query.Constraint;
import com.quasavex.nuke.common.module.rpc.query.GroupDescriptor;
import com.quasavex.nuke.common.module.rpc.query.QueryService;
import com.quasavex.nuke.common.module.rpc.query.ResultDescriptor;

import java.util.HashMap;
import java.util.List;

/**
 * 基于JDBC的查询服务，尚未实现，所有操作均不支持。
 */
public class JDBCQueryService implements QueryService {

    /**
     * Even listing entity names throws, so a caller cannot get an empty map from this service and
     * gets the exception instead.
     */
    @Override
    public HashMap<String, Object> getEntities() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<?> query(String entityName, Constraint constraint, ResultDescriptor resultDescriptor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(String entityName, Constraint constraint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<?> group(String entityName, Constraint constraint, GroupDescriptor dimension) {
        throw new UnsupportedOperationException();
    }

}
