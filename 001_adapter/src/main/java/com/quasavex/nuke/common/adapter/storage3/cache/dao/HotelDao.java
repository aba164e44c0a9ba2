/*
 * Data access for Hotel entities that adds a lookup by hotel code to the CRUD operations.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.dao;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

public interface HotelDao extends CrudDao<Hotel> {

    Hotel getHotelByCode(String hotelCode);
}
