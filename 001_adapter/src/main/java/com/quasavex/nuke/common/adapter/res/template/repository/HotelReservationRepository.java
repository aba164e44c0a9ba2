package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;
import java.util.Map;

public interface HotelReservationRepository<T extends HotelReservationEntity> extends CrudDao<T> {

	/**
	 * Splits of the reservation by split derby reservation id
	 */
	Map<String, T> loadAllAsMap(String derbyReservationId);

	/**
	 * Splits of the reservation that are not cancelled
	 */
	List<T> loadAllValid(String derbyReservationId);

	List<T> loadAll(String derbyReservationId);

	T findBySplitDerbyReservationId(String splitDerbyReservationId);

}
