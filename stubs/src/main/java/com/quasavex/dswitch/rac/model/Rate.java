/* Stand-in for the DSwitch RAC library's Rate, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.math.BigDecimal;

public class Rate {

    private String currencyCode;
    private BigDecimal amountAfterTax;
    private BigDecimal amountBeforeTax;

    public Rate() {
    }

    public Rate(String currencyCode, BigDecimal amountAfterTax, BigDecimal amountBeforeTax) {
        this.currencyCode = currencyCode;
        this.amountAfterTax = amountAfterTax;
        this.amountBeforeTax = amountBeforeTax;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public BigDecimal getAmountAfterTax() {
        return amountAfterTax;
    }

    public void setAmountAfterTax(BigDecimal amountAfterTax) {
        this.amountAfterTax = amountAfterTax;
    }

    public BigDecimal getAmountBeforeTax() {
        return amountBeforeTax;
    }

    public void setAmountBeforeTax(BigDecimal amountBeforeTax) {
        this.amountBeforeTax = amountBeforeTax;
    }

    @Override
    public String toString() {
        return "Rate{currencyCode=" + currencyCode + ", amountAfterTax=" + amountAfterTax + ", amountBeforeTax=" + amountBeforeTax + "}";
    }
}
