/*
 * Generic create, read, update and delete contract for one entity type, with lookups by Long id
 * and a listing of all entities.
 */
package com.quasavex.nuke.common.module.hibernate.dao;

import java.util.List;

public interface CrudDao<T> {

  public void save(T entity);

  public void update(T entity);

  public void saveOrUpdate(T entity);

  public void delete(T entity);

  public T getById(Long id);

  public T loadById(Long id);

  /**
   * Query all entity
   */
  public List<T> queryAll();
}
