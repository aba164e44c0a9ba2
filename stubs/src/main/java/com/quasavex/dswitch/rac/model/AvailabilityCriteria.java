/* Stand-in for the DSwitch RAC library's AvailabilityCriteria, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

public class AvailabilityCriteria {

    private HotelSearchCriteria criteria;
    private DateSpan stayDateSpan;
    private Integer roomCount;
    private GuestCount guestCount;

    public HotelSearchCriteria getCriteria() {
        return criteria;
    }

    public void setCriteria(HotelSearchCriteria criteria) {
        this.criteria = criteria;
    }

    public DateSpan getStayDateSpan() {
        return stayDateSpan;
    }

    public void setStayDateSpan(DateSpan stayDateSpan) {
        this.stayDateSpan = stayDateSpan;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public GuestCount getGuestCount() {
        return guestCount;
    }

    public void setGuestCount(GuestCount guestCount) {
        this.guestCount = guestCount;
    }
}
