/* Stand-in for the DerbySoft DSwitch Storage API's BaseByGuestAmtDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.common;

public class BaseByGuestAmtDTO {

    private Integer adult;
    private Double amountBeforeTax;
    private Double amountAfterTax;

    public Integer getAdult() {
        return adult;
    }

    public void setAdult(Integer adult) {
        this.adult = adult;
    }

    public Double getAmountBeforeTax() {
        return amountBeforeTax;
    }

    public void setAmountBeforeTax(Double amountBeforeTax) {
        this.amountBeforeTax = amountBeforeTax;
    }

    public Double getAmountAfterTax() {
        return amountAfterTax;
    }

    public void setAmountAfterTax(Double amountAfterTax) {
        this.amountAfterTax = amountAfterTax;
    }
}
