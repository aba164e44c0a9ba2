/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

import java.math.BigDecimal;
import java.util.Arrays;

public class Rate {

    private BigDecimal amountBeforeTax;
    private BigDecimal amountAfterTax;
    private Integer guestCount;

    public Rate(BigDecimal amountBeforeTax, BigDecimal amountAfterTax, Integer guestCount) {
        this.amountBeforeTax = amountBeforeTax;
        this.amountAfterTax = amountAfterTax;
        this.guestCount = guestCount;
    }

    public BigDecimal getAmountBeforeTax() {
        return amountBeforeTax;
    }

    public BigDecimal getAmountAfterTax() {
        return amountAfterTax;
    }

    public Integer getGuestCount() {
        return guestCount;
    }

    private Object[] values() {
        // compareTo-equal amounts (1.0 and 1.00) are one rate
        return new Object[] { amountBeforeTax == null ? null : amountBeforeTax.stripTrailingZeros(),
                amountAfterTax == null ? null : amountAfterTax.stripTrailingZeros(), guestCount };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rate && Arrays.equals(values(), ((Rate) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        return "Rate[" + amountBeforeTax + "/" + amountAfterTax + " x" + guestCount + "]";
    }
}
