/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.Properties;
import java.util.Set;

public class RetrieveChangeCriteria {

    private String hotelCode;
    private String type;
    private Long since;
    private DateSpan dateSpan;
    private Set<Integer> losCandidates;
    private Set<String> roomTypeCodes;
    private Set<String> ratePlanCodes;
    private Set<String> requestCategories;
    private Properties properties;

    public String getProperty(String key) {
        return properties == null ? null : properties.getProperty(key);
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getSince() {
        return since;
    }

    public void setSince(Long since) {
        this.since = since;
    }

    public DateSpan getDateSpan() {
        return dateSpan;
    }

    public void setDateSpan(DateSpan dateSpan) {
        this.dateSpan = dateSpan;
    }

    public Set<Integer> getLosCandidates() {
        return losCandidates;
    }

    public void setLosCandidates(Set<Integer> losCandidates) {
        this.losCandidates = losCandidates;
    }

    public Set<String> getRoomTypeCodes() {
        return roomTypeCodes;
    }

    public void setRoomTypeCodes(Set<String> roomTypeCodes) {
        this.roomTypeCodes = roomTypeCodes;
    }

    public Set<String> getRatePlanCodes() {
        return ratePlanCodes;
    }

    public void setRatePlanCodes(Set<String> ratePlanCodes) {
        this.ratePlanCodes = ratePlanCodes;
    }

    public Set<String> getRequestCategories() {
        return requestCategories;
    }

    public void setRequestCategories(Set<String> requestCategories) {
        this.requestCategories = requestCategories;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "RetrieveChangeCriteria[" + hotelCode + " " + type + " since " + since + " " + dateSpan + "]";
    }
}
