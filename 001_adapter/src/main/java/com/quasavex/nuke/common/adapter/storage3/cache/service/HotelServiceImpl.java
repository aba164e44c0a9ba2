/*
 * Implements hotel access as plain delegation to HotelDao, with each call wrapped in a Spring
 * transaction plus tracing and timing annotations. Both lookups run in read-only transactions,
 * while saveOrUpdateHotel uses a read-write one. Nothing is added beyond what the DAO returns.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.service;

import com.quasavex.nuke.common.adapter.storage3.cache.dao.HotelDao;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("hotelService")
public class HotelServiceImpl implements HotelService {

	@Autowired
	private HotelDao hotelDao;

	@Override
	@Transactional(readOnly = true)
	@TraceWatch
	@PerfDuration(action = "query", target = "Mysql")
	public List<Hotel> loadAllHotels() {
		return hotelDao.queryAll();
	}

	@Override
	@Transactional
	@TraceWatch
	@PerfDuration(action = "persist", target = "Mysql")
	public void saveOrUpdateHotel(Hotel hotel) {
		hotelDao.saveOrUpdate(hotel);
	}

	@Override
	@Transactional(readOnly = true)
	@TraceWatch
	@PerfDuration(action = "query", target = "Mysql")
	public Hotel getHotelByCode(String hotelCode) {
		return hotelDao.getHotelByCode(hotelCode);
	}

	/**
	 * Lets the DAO be set directly instead of through field autowiring.
	 */
	public void setHotelDao(HotelDao hotelDao) {
		this.hotelDao = hotelDao;
	}
}
