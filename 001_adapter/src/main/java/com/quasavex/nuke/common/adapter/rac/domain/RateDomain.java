/*
 * Embeddable pair of amounts with a currency, used for a reservation total and for each daily rate
 * of a room stay. It converts from and to the RAC Rate model and compares amounts by numeric value
 * rather than by scale, so 10.5 and 10.50 count as equal.
 */
package com.quasavex.nuke.common.adapter.rac.domain;

import com.quasavex.dswitch.rac.model.Rate;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.ObjectUtils;

@Embeddable
public class RateDomain implements Serializable {

    private static final long serialVersionUID = 6409271561232784620L;

    @Column(name = "amount_before_tax", precision = 19, scale = 4)
    private BigDecimal amountBeforeTax;

    @Column(name = "amount_after_tax", precision = 19, scale = 4)
    private BigDecimal amountAfterTax;

    @Column(name = "currency_code", length = 8)
    private String currencyCode;

    protected RateDomain() {
    }

    /**
     * RateListConverter uses this to rebuild rates read from text; any argument may be null.
     */
    public RateDomain(BigDecimal amountBeforeTax, BigDecimal amountAfterTax, String currencyCode) {
        this.amountBeforeTax = amountBeforeTax;
        this.amountAfterTax = amountAfterTax;
        this.currencyCode = currencyCode;
    }

    public RateDomain(Rate rate) {
        // A null rate leaves all three fields null.
        if (rate != null) {
            this.amountBeforeTax = rate.getAmountBeforeTax();
            this.amountAfterTax = rate.getAmountAfterTax();
            this.currencyCode = rate.getCurrencyCode();
        }
    }

    public BigDecimal getAmountBeforeTax() {
        return amountBeforeTax;
    }

    public BigDecimal getAmountAfterTax() {
        return amountAfterTax;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Rate toRACTotal() {
        // The arguments go to the Rate constructor in the order currency, after-tax amount,
        // before-tax amount.
        return new Rate(currencyCode, amountAfterTax, amountBeforeTax);
    }

    private static boolean same(BigDecimal a, BigDecimal b) {
        // Null equals only null; otherwise compareTo ignores scale, so 2.0 and 2.00 match where
        // BigDecimal.equals would not.
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // stripTrailingZeros gives 10.50 and 10.5 the same unscaled value and scale before
        // hashing, matching the scale-blind equals.
        result = prime * result + ((amountBeforeTax == null) ? 0 : amountBeforeTax.stripTrailingZeros().hashCode());
        result = prime * result + ((amountAfterTax == null) ? 0 : amountAfterTax.stripTrailingZeros().hashCode());
        result = prime * result + ((currencyCode == null) ? 0 : currencyCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        RateDomain other = (RateDomain) obj;
        return same(amountBeforeTax, other.amountBeforeTax) && same(amountAfterTax, other.amountAfterTax)
               && ObjectUtils.equals(currencyCode, other.currencyCode);
    }

    @Override
    public String toString() {
        return "RateDomain [amountBeforeTax=" + amountBeforeTax + ", amountAfterTax=" + amountAfterTax + ", currencyCode="
               + currencyCode + "]";
    }

}
