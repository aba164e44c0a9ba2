/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.List;

/** An update of one room category (room type, rate plan) over a date span; base of RoomStay and SingleDailyUpdate. */
public abstract class CategoryUpdate implements Cloneable {

    private String roomTypeCode;
    private String ratePlanCode;
    private DateSpan dateSpan;

    public void setCategory(String roomTypeCode, String ratePlanCode) {
        this.roomTypeCode = roomTypeCode;
        this.ratePlanCode = ratePlanCode;
    }

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }

    public String getRatePlanCode() {
        return ratePlanCode;
    }

    public void setRatePlanCode(String ratePlanCode) {
        this.ratePlanCode = ratePlanCode;
    }

    public DateSpan getDateSpan() {
        return dateSpan;
    }

    public void setDateSpan(DateSpan dateSpan) {
        this.dateSpan = dateSpan;
    }

    /** What the update says about each day of its span; updates with equal content and category may be joined. */
    protected abstract List<Object> content();

    @Override
    public CategoryUpdate clone() {
        try {
            return (CategoryUpdate) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
