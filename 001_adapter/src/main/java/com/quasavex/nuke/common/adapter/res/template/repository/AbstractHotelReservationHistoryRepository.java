/*
 * Generic Hibernate DAO base for reservation history entities, adding nothing beyond what
 * BaseDaoSupport supplies.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

public class AbstractHotelReservationHistoryRepository<T extends HotelReservationHistoryEntity>
	extends BaseDaoSupport<T>
	implements HotelReservationHistoryRepository<T> {

}
