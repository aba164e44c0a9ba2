/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OccupancyRate {

    private String currencyCode;
    private List<Rate> rates = new ArrayList<Rate>();

    public OccupancyRate(String currencyCode, List<Rate> rates) {
        this.currencyCode = currencyCode;
        this.rates = rates;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public List<Rate> getRates() {
        return rates;
    }

    public void putRate(Rate rate) {
        // one rate per guest count: a new rate replaces the one with the same guest count
        for (int i = 0; i < rates.size(); i++) {
            Integer guestCount = rates.get(i).getGuestCount();
            if (guestCount == null ? rate.getGuestCount() == null : guestCount.equals(rate.getGuestCount())) {
                rates.set(i, rate);
                return;
            }
        }
        rates.add(rate);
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

    private Set<Rate> rateSet() {
        return rates == null ? new HashSet<Rate>() : new HashSet<Rate>(rates);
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
