/*
 * Declares generic MongoDB data access: fetch by id, save or update, delete, and list all
 * entities.
 */
package com.quasavex.nuke.common.module.mongo.dao;

import java.util.List;

/**
 * MongoDB CRUD operation
 *
 */
public interface CrudDao<T> {

    public T get(Object id);

    public void saveOrUpdate(T t);

    public void delete(T t);

    public List<T> queryAll();

}
