/*
 * Contract for reading and saving reservation domain records: every split under one reservation
 * ID, a single split by its own ID, and batch save.
 */
package com.quasavex.nuke.common.adapter.rac.domain.dao;

import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.Collection;
import java.util.List;

public interface ReservationDomainDao<T extends ReservationDomain> extends CrudDao<T> {

	List<T> getReservationDomains(String reservationId);

	void persistent(Collection<T> reservationDomain);

	T getReservationDomain(String splitReservationId);

}
