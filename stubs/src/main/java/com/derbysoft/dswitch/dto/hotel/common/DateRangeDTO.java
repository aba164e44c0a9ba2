/* Stand-in for the DerbySoft DSwitch Storage API's DateRangeDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.common;

public class DateRangeDTO {

    private String start;
    private String end;

    public DateRangeDTO() {
    }

    public DateRangeDTO(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
