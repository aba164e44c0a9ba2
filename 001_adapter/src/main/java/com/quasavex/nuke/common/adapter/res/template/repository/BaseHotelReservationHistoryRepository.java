/*
 * Concrete Spring repository bean for plain reservation history entities, inheriting all its
 * behaviour from the generic history base.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import org.springframework.stereotype.Repository;

@Repository
public class BaseHotelReservationHistoryRepository
	extends AbstractHotelReservationHistoryRepository<HotelReservationHistoryEntity>
	implements HotelReservationHistoryRepository<HotelReservationHistoryEntity> {

}
