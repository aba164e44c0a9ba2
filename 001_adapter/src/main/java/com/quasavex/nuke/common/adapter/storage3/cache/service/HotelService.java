/*
 * Declares loading all hotels, saving or updating one, and looking one up by its hotel code.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.service;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;

import java.util.List;

public interface HotelService {

	public List<Hotel> loadAllHotels();

	public void saveOrUpdateHotel(Hotel hotel);

	public Hotel getHotelByCode(String hotelCode);
}
