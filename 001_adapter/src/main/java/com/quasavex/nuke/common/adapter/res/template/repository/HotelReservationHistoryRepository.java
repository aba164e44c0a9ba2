/*
 * CrudDao over hotel reservation history entities, with no queries of its own.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

public interface HotelReservationHistoryRepository<T extends HotelReservationHistoryEntity> extends CrudDao<T> {

}
