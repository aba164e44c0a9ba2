/* Stand-in for the DerbySoft DSwitch Storage API's HotelAvailRS, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.avail;

public class HotelAvailRS {
}
