/* Stand-in for the DSwitch RAD library's DateSpan, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.model;

import java.util.Date;

public class DateSpan {

    private Date startDate;
    private Date endDate;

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
    public String toString() {
        return "DateSpan{startDate=" + startDate + ", endDate=" + endDate + "}";
    }
}
