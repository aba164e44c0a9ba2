/*
 * Contract for managing entities chosen by entity name: get, put and delete work on one entity
 * given as a HashMap, while the batch methods take an ArrayList of such maps and return a List.
 */
package com.quasavex.nuke.common.module.rpc.management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通用的实体管理服务，按实体名对实体进行读取、保存、删除以及批量操作。
 */
public interface ManagementService {

    HashMap<String, Object> getEntities();

    Object get(String entityName, HashMap id);

    Object put(String entityName, HashMap entity);

    void delete(String entityName, HashMap id);

    List<Object> batchGet(String entityName, ArrayList<HashMap> ids);

    List<Object> batchPut(String entityName, ArrayList<HashMap> entities);

    void batchDelete(String entityName, ArrayList<HashMap> ids);

}
