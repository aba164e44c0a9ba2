/*
 * Manages a single entity kind, described by getEntityName and getEntityType, so get, put and
 * delete need only the map.
 */
package com.quasavex.nuke.common.module.rpc.management;

import java.util.HashMap;

/**
 * 用来支持同一种类型实体的管理
 */
public interface SingleEntityService {

    String getEntityName();

    Object getEntityType();

    Object get(HashMap id);

    Object put(HashMap entity);

    void delete(HashMap id);

}
