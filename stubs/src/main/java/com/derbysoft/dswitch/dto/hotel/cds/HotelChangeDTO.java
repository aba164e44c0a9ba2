/* Stand-in for the DerbySoft DSwitch Storage API's HotelChangeDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

public class HotelChangeDTO {

    private String hotelCode;
    private boolean availStatusHasChanged;
    private boolean rateHasChanged;
    private boolean inventoryHasChanged;

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public boolean getAvailStatusHasChanged() {
        return availStatusHasChanged;
    }

    public void setAvailStatusHasChanged(boolean availStatusHasChanged) {
        this.availStatusHasChanged = availStatusHasChanged;
    }

    public boolean getRateHasChanged() {
        return rateHasChanged;
    }

    public void setRateHasChanged(boolean rateHasChanged) {
        this.rateHasChanged = rateHasChanged;
    }

    public boolean getInventoryHasChanged() {
        return inventoryHasChanged;
    }

    public void setInventoryHasChanged(boolean inventoryHasChanged) {
        this.inventoryHasChanged = inventoryHasChanged;
    }
}
