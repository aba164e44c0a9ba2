/*
 * Query contract chosen by entity name: query shapes its results with a ResultDescriptor, delete
 * returns an int, and group takes a GroupDescriptor.
 */
package com.quasavex.nuke.common.module.rpc.query;

import java.util.HashMap;
import java.util.List;

/**
 * 按实体名进行查询、删除和分组的服务。
 */
public interface QueryService {

    HashMap<String, Object> getEntities();

    List<?> query(String entityName, Constraint constraint, ResultDescriptor resultDescriptor);

    int delete(String entityName, Constraint constraint);

    List<?> group(String entityName, Constraint constraint, GroupDescriptor dimension);
}
