/*
 * Has the same operations as QueryService but no entityName parameter, because the entity is fixed
 * by getEntityName and getEntityType.
 */
package com.quasavex.nuke.common.module.rpc.query;

import java.util.List;

/**
 * 针对同一种类型实体的查询服务
 */
public interface SingleQueryService {

    String getEntityName();

    Object getEntityType();

    List<?> query(Constraint constraint, ResultDescriptor resultDescriptor);

    int delete(Constraint constraint);

    List<?> group(Constraint constraint, GroupDescriptor dimension);
}
