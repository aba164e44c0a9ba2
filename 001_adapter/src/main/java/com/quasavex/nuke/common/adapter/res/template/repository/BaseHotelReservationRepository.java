/*
 * Concrete Spring repository bean for plain reservation entities, using the generic base's queries
 * unchanged.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import org.springframework.stereotype.Repository;

@Repository
public class BaseHotelReservationRepository
	extends AbstractHotelReservationRepository<HotelReservationEntity>
	implements HotelReservationRepository<HotelReservationEntity> {

}
