/*
 * Mutable value holder for stay-length limits, counted on arrival and through the stay,
 * advance-day bounds and three close flags. equals and hashCode compare all nine fields, so two
 * instances with the same values are equal and hash alike. getMinLos and getMaxLos with their
 * setters are a second name for the through-stay fields, not separate values.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.domain;

public class Restrictions {

    /**
     * Only the nine-argument constructor and these fields' own setters assign the arrival limits;
     * the seven-argument constructor leaves them null.
     */
    private Integer minStayArrivalLos;
    private Integer maxStayArrivalLos;
    private Integer minStayThroughLos;
    private Integer maxStayThroughLos;
    private Integer minAdvDay;
    private Integer maxAdvDay;
    /**
     * The flags start false for the no-argument constructor, but the other constructors and the
     * setters store whatever they receive, null included, and equals treats null as different from
     * false.
     */
    private Boolean close = false;
    private Boolean closeArrival = false;
    private Boolean closeDeparture = false;

    public Restrictions() {

    }

    /**
     * minLos and maxLos go into the through-stay fields, the same ones getMinLos and getMaxLos
     * read; an instance built here equals a nine-argument one only if that one received null for
     * both arrival limits.
     */
    public Restrictions(Integer minLos, Integer maxLos, Integer minAdvDay, Integer maxAdvDay, Boolean close, Boolean closeArrival, Boolean closeDeparture) {
        this.minStayThroughLos = minLos;
        this.maxStayThroughLos = maxLos;
        this.minAdvDay = minAdvDay;
        this.maxAdvDay = maxAdvDay;
        this.close = close;
        this.closeArrival = closeArrival;
        this.closeDeparture = closeDeparture;
    }
    
    /**
     * Argument order is arrival min, arrival max, through min, through max, then advance-day
     * bounds and flags; all six limits are Integer, so swapping two of them still compiles.
     */
    public Restrictions(Integer minStayArrivalLos,Integer maxStayArrivalLos,Integer minStayThroughLos,Integer maxStayThroughLos, Integer minAdvDay, Integer maxAdvDay, Boolean close, Boolean closeArrival, Boolean closeDeparture) {
        this.minStayArrivalLos = minStayArrivalLos;
        this.maxStayArrivalLos = maxStayArrivalLos;
        this.minStayThroughLos = minStayThroughLos;
        this.maxStayThroughLos = maxStayThroughLos;
        this.minAdvDay = minAdvDay;
        this.maxAdvDay = maxAdvDay;
        this.close = close;
        this.closeArrival = closeArrival;
        this.closeDeparture = closeDeparture;
    }

    /**
     * Reads minStayThroughLos, so setMinLos and setMinStayThroughLos change the same value.
     */
    public Integer getMinLos() {
        return this.minStayThroughLos;
    }

    public void setMinLos(Integer minLos) {
        this.minStayThroughLos = minLos;
    }

    /**
     * Reads maxStayThroughLos, so setMaxLos and setMaxStayThroughLos change the same value.
     */
    public Integer getMaxLos() {
        return maxStayThroughLos;
    }

    public void setMaxLos(Integer maxLos) {
        this.maxStayThroughLos = maxLos;
    }

    public Integer getMinStayArrivalLos() {
        return minStayArrivalLos;
    }

    public void setMinStayArrivalLos(Integer minStayArrivalLos) {
        this.minStayArrivalLos = minStayArrivalLos;
    }

    public Integer getMaxStayArrivalLos() {
        return maxStayArrivalLos;
    }

    public void setMaxStayArrivalLos(Integer maxStayArrivalLos) {
        this.maxStayArrivalLos = maxStayArrivalLos;
    }

    public Integer getMinStayThroughLos() {
        return minStayThroughLos;
    }

    public void setMinStayThroughLos(Integer minStayThroughLos) {
        this.minStayThroughLos = minStayThroughLos;
    }

    public Integer getMaxStayThroughLos() {
        return maxStayThroughLos;
    }

    public void setMaxStayThroughLos(Integer maxStayThroughLos) {
        this.maxStayThroughLos = maxStayThroughLos;
    }

    public Integer getMinAdvDay() {
        return minAdvDay;
    }

    public void setMinAdvDay(Integer minAdvDay) {
        this.minAdvDay = minAdvDay;
    }

    public Integer getMaxAdvDay() {
        return maxAdvDay;
    }

    public void setMaxAdvDay(Integer maxAdvDay) {
        this.maxAdvDay = maxAdvDay;
    }

    public Boolean getClose() {
        return close;
    }

    public void setClose(Boolean close) {
        this.close = close;
    }

    public Boolean getCloseArrival() {
        return closeArrival;
    }

    public void setCloseArrival(Boolean closeArrival) {
        this.closeArrival = closeArrival;
    }

    public Boolean getCloseDeparture() {
        return closeDeparture;
    }

    public void setCloseDeparture(Boolean closeDeparture) {
        this.closeDeparture = closeDeparture;
    }

    @Override
    public int hashCode() {
        // Each field adds 0 when null, else its own hash, folded with the multiplier 31; it uses
        // the same nine fields as equals, so equal instances always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((close == null) ? 0 : close.hashCode());
        result = prime * result + ((closeArrival == null) ? 0 : closeArrival.hashCode());
        result = prime * result + ((closeDeparture == null) ? 0 : closeDeparture.hashCode());
        result = prime * result + ((maxAdvDay == null) ? 0 : maxAdvDay.hashCode());
        result = prime * result + ((maxStayArrivalLos == null) ? 0 : maxStayArrivalLos.hashCode());
        result = prime * result + ((maxStayThroughLos == null) ? 0 : maxStayThroughLos.hashCode());
        result = prime * result + ((minAdvDay == null) ? 0 : minAdvDay.hashCode());
        result = prime * result + ((minStayArrivalLos == null) ? 0 : minStayArrivalLos.hashCode());
        result = prime * result + ((minStayThroughLos == null) ? 0 : minStayThroughLos.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference is equal at once; the getClass comparison means an instance of a subclass
        // never equals a plain Restrictions.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Restrictions other = (Restrictions)obj;
        // For each field: both null matches, only one null fails, otherwise equals decides, which
        // compares boxed values such as two separate Integer 200s as equal.
        if (close == null) {
            if (other.close != null)
                return false;
        } else if (!close.equals(other.close))
            return false;
        if (closeArrival == null) {
            if (other.closeArrival != null)
                return false;
        } else if (!closeArrival.equals(other.closeArrival))
            return false;
        if (closeDeparture == null) {
            if (other.closeDeparture != null)
                return false;
        } else if (!closeDeparture.equals(other.closeDeparture))
            return false;
        if (maxAdvDay == null) {
            if (other.maxAdvDay != null)
                return false;
        } else if (!maxAdvDay.equals(other.maxAdvDay))
            return false;
        if (maxStayArrivalLos == null) {
            if (other.maxStayArrivalLos != null)
                return false;
        } else if (!maxStayArrivalLos.equals(other.maxStayArrivalLos))
            return false;
        if (maxStayThroughLos == null) {
            if (other.maxStayThroughLos != null)
                return false;
        } else if (!maxStayThroughLos.equals(other.maxStayThroughLos))
            return false;
        if (minAdvDay == null) {
            if (other.minAdvDay != null)
                return false;
        } else if (!minAdvDay.equals(other.minAdvDay))
            return false;
        if (minStayArrivalLos == null) {
            if (other.minStayArrivalLos != null)
                return false;
        } else if (!minStayArrivalLos.equals(other.minStayArrivalLos))
            return false;
        if (minStayThroughLos == null) {
            if (other.minStayThroughLos != null)
                return false;
        } else if (!minStayThroughLos.equals(other.minStayThroughLos))
            return false;
        // All nine fields matched.
        return true;
    }

}
