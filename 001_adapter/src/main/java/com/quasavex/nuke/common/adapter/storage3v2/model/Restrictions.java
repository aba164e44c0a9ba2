/*
 * Daily restrictions of a room category, as nine nullable values with getters and setters. Both
 * equals and hashCode are driven by the array from values(). A field added here must also be added
 * there, or it will be ignored by equality.
 */
package com.quasavex.nuke.common.adapter.storage3v2.model;

import java.util.Arrays;

/**
 * Daily restrictions of a room category; a null value means "not given".
 */
public class Restrictions {

    /**
     * Stay and advance limits are Integer rather than int, so "not given" (null) stays distinct
     * from zero.
     */
    private Integer minStayThrough;

    private Integer maxStayThrough;

    private Integer minStayArrival;

    private Integer maxStayArrival;

    private Integer minAdvanceDay;

    private Integer maxAdvanceDay;

    /**
     * The three flags are Boolean, so null, false and true are three distinct states; under
     * equals, null is not equal to false.
     */
    private Boolean close;

    private Boolean closeToArrival;

    private Boolean closeToDeparture;

    public Integer getMinStayThrough() {
        return minStayThrough;
    }

    public void setMinStayThrough(Integer minStayThrough) {
        this.minStayThrough = minStayThrough;
    }

    public Integer getMaxStayThrough() {
        return maxStayThrough;
    }

    public void setMaxStayThrough(Integer maxStayThrough) {
        this.maxStayThrough = maxStayThrough;
    }

    public Integer getMinStayArrival() {
        return minStayArrival;
    }

    public void setMinStayArrival(Integer minStayArrival) {
        this.minStayArrival = minStayArrival;
    }

    public Integer getMaxStayArrival() {
        return maxStayArrival;
    }

    public void setMaxStayArrival(Integer maxStayArrival) {
        this.maxStayArrival = maxStayArrival;
    }

    public Integer getMinAdvanceDay() {
        return minAdvanceDay;
    }

    public void setMinAdvanceDay(Integer minAdvanceDay) {
        this.minAdvanceDay = minAdvanceDay;
    }

    public Integer getMaxAdvanceDay() {
        return maxAdvanceDay;
    }

    public void setMaxAdvanceDay(Integer maxAdvanceDay) {
        this.maxAdvanceDay = maxAdvanceDay;
    }

    public Boolean getClose() {
        return close;
    }

    public void setClose(Boolean close) {
        this.close = close;
    }

    public Boolean getCloseToArrival() {
        return closeToArrival;
    }

    public void setCloseToArrival(Boolean closeToArrival) {
        this.closeToArrival = closeToArrival;
    }

    public Boolean getCloseToDeparture() {
        return closeToDeparture;
    }

    public void setCloseToDeparture(Boolean closeToDeparture) {
        this.closeToDeparture = closeToDeparture;
    }

    /**
     * Walks values() in array order with the usual 31-based formula, so a null field adds 0 at its
     * position.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        for (Object value : values()) {
            result = prime * result + ((value == null) ? 0 : value.hashCode());
        }
        return result;
    }

    /**
     * Arrays.equals compares position by position and treats null safely, so two restrictions with
     * all fields null are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        return Arrays.equals(values(), ((Restrictions) obj).values());
    }

    /**
     * Builds a new array on each call. The element order is shared by hashCode and equals and must
     * stay the same in both.
     */
    private Object[] values() {
        return new Object[] { minStayThrough, maxStayThrough, minStayArrival, maxStayArrival, minAdvanceDay,
                maxAdvanceDay, close, closeToArrival, closeToDeparture };
    }

    @Override
    public String toString() {
        return "Restrictions [minStayThrough=" + minStayThrough + ", maxStayThrough=" + maxStayThrough
                + ", minStayArrival=" + minStayArrival + ", maxStayArrival=" + maxStayArrival + ", minAdvanceDay="
                + minAdvanceDay + ", maxAdvanceDay=" + maxAdvanceDay + ", close=" + close + ", closeToArrival="
                + closeToArrival + ", closeToDeparture=" + closeToDeparture + "]";
    }
}
