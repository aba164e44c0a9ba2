/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OccupancyRate {

    private String currencyCode;
    private List<Rate> rates = new ArrayList<Rate>();

    public OccupancyRate() {
    }

    public OccupancyRate(String currencyCode, List<Rate> rates) {
        this.currencyCode = currencyCode;
        this.rates = rates;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public List<Rate> getRates() {
        return rates;
    }

    public void setRates(List<Rate> rates) {
        this.rates = rates;
    }

    private Set<Rate> rateSet() {
        return rates == null ? new HashSet<Rate>() : new HashSet<Rate>(rates);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OccupancyRate)) {
            return false;
        }
        OccupancyRate other = (OccupancyRate) o;
        return (currencyCode == null ? other.currencyCode == null : currencyCode.equals(other.currencyCode))
                && rateSet().equals(other.rateSet());
    }

    @Override
    public int hashCode() {
        return rateSet().hashCode() * 31 + (currencyCode == null ? 0 : currencyCode.hashCode());
    }

    @Override
    public String toString() {
        return currencyCode + rates;
    }
}
