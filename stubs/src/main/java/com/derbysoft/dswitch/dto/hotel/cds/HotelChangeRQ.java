/* Stand-in for the DerbySoft DSwitch Storage API's HotelChangeRQ, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import java.util.List;

public class HotelChangeRQ {

    private List<HotelChangeCriterionDTO> hotelChangeCriteriaList;

    public List<HotelChangeCriterionDTO> getHotelChangeCriteriaList() {
        return hotelChangeCriteriaList;
    }

    public void setHotelChangeCriteriaList(List<HotelChangeCriterionDTO> hotelChangeCriteriaList) {
        this.hotelChangeCriteriaList = hotelChangeCriteriaList;
    }
}
