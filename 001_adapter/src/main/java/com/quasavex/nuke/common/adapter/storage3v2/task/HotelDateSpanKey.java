/*
 * Value key made of a hotel code and start and end day offsets. Equals and hashCode use all three
 * fields and treat null as an ordinary value, so keys built from equal fields land in the same
 * hash bucket and group together.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task;

/**
 * A hotel with a date span given as day offsets from today; groups hotel change tasks.
 */
public class HotelDateSpanKey {

    private String hotelCode;

    private Integer startDay;

    private Integer endDay;

    public HotelDateSpanKey(String hotelCode, Integer startDay, Integer endDay) {
        this.hotelCode = hotelCode;
        this.startDay = startDay;
        this.endDay = endDay;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public Integer getStartDay() {
        return startDay;
    }

    public Integer getEndDay() {
        return endDay;
    }

    @Override
    public int hashCode() {
        // The fields are combined with the multiplier 31, and a null field adds 0; with all three
        // fields null the result is ((1*31)*31)*31 = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((hotelCode == null) ? 0 : hotelCode.hashCode());
        result = prime * result + ((startDay == null) ? 0 : startDay.hashCode());
        result = prime * result + ((endDay == null) ? 0 : endDay.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain HotelDateSpanKey, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass())
            return false;
        HotelDateSpanKey other = (HotelDateSpanKey) obj;
        return eq(hotelCode, other.hotelCode) && eq(startDay, other.startDay) && eq(endDay, other.endDay);
    }

    /**
     * Two nulls count as equal and null against non-null as unequal; Integers compare by value, so
     * separately boxed 5s match.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "HotelDateSpanKey [hotelCode=" + hotelCode + ", startDay=" + startDay + ", endDay=" + endDay + "]";
    }
}
