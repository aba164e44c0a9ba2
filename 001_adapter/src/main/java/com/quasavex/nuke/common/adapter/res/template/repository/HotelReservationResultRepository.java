/*
 * CrudDao for result entities that adds a list query by derby reservation id and a single lookup
 * by split derby reservation id.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;

public interface HotelReservationResultRepository<T extends HotelReservationResultEntity> extends CrudDao<T> {

	List<T> loadAll(String derbyReservationId);

	T findBySplitDerbyReservationId(String splitDerbyReservationId);

}
