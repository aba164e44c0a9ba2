/* Stand-in for the DerbySoft DSwitch Storage API's OccupancyRateDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

public class OccupancyRateDTO {

    private Integer adult;
    private Integer child;
    private Double amountBeforeTax;
    private Double amountAfterTax;

    public Integer getAdult() {
        return adult;
    }

    public void setAdult(Integer adult) {
        this.adult = adult;
    }

    public Integer getChild() {
        return child;
    }

    public void setChild(Integer child) {
        this.child = child;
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
