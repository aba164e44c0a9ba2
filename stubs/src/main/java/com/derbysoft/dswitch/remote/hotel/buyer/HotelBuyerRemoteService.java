/* Stand-in for the DerbySoft DSwitch Storage API's HotelBuyerRemoteService, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.buyer;

import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailStatusChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailStatusChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelDailyRateChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelDailyRateChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelInventoryChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelInventoryChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelLOSRateChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelLOSRateChangeResponse;

/** The buyer side of the Storage service: hotel changes, availability and rate/restriction changes. */
public interface HotelBuyerRemoteService {

    HotelChangeResponse getHotelChange(HotelChangeRequest request);

    HotelAvailResponse getAvailability(HotelAvailRequest request);

    HotelLOSRateChangeResponse getLOSRateChange(HotelLOSRateChangeRequest request);

    HotelInventoryChangeResponse getInventoryChange(HotelInventoryChangeRequest request);

    HotelDailyRateChangeResponse getDailyRateChange(HotelDailyRateChangeRequest request);

    HotelAvailStatusChangeResponse getAvailStatusChange(HotelAvailStatusChangeRequest request);
}
