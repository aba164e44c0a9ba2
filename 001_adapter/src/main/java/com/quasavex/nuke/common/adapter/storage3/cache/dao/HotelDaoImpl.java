/*
 * Finds a hotel by matching the hotelCode property with equality in a Hibernate criteria query.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.dao;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class HotelDaoImpl extends BaseDaoSupport<Hotel> implements HotelDao {

    @Override
    public Hotel getHotelByCode(String hotelCode) {
        DetachedCriteria criteria = this.createDetachedCriteria().add(Restrictions.eq("hotelCode", hotelCode));
        // Expects at most one hotel for each code and casts that single result to Hotel.
        return (Hotel) this.findUniqueResultByCriteria(criteria);
    }
}
