/*
 * Declares a fetch of hotel change results from a list of criteria, which together make up one
 * request.
 */
package com.quasavex.nuke.common.adapter.storage3v2.proxy;

import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeCriterionDTO;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeRS;

import java.util.List;

public interface HotelChangeService {
    HotelChangeRS getHotelChange(List<HotelChangeCriterionDTO> criteria);
}
