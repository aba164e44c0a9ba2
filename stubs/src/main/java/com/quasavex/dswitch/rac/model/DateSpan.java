/* Stand-in for the DSwitch RAC library's DateSpan, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.Date;
import java.util.Objects;

public class DateSpan {

    private Date startDate;
    private Date endDate;

    public DateSpan() {
    }

    public DateSpan(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DateSpan other = (DateSpan) o;
        return Objects.equals(startDate, other.startDate)
                && Objects.equals(endDate, other.endDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startDate, endDate);
    }

    @Override
    public String toString() {
        return "DateSpan{startDate=" + startDate + ", endDate=" + endDate + "}";
    }
}
