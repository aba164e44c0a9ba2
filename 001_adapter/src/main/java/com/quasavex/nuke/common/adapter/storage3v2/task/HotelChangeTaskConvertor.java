/*
 * Declares the conversions applied to hotel change tasks: a test for the retrieve-all case,
 * building change-query criteria from merged task groups, and turning one task into a fetch task
 * of either kind.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeCriterionDTO;

import java.util.List;
import java.util.Map;

public interface HotelChangeTaskConvertor {
    boolean isRetrieveAll(IHotelChangeTask hotelChangeTask);

    List<HotelChangeCriterionDTO> toCriterions(Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> tasks);

    IFetchTask toFetchAllTask(IHotelChangeTask hotelChangeTask);

    IFetchTask toFetchChangeTask(IHotelChangeTask hotelChangeTask);
}
