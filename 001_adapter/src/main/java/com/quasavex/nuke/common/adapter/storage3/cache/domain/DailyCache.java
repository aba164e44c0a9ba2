/*
 * Maps one row of the daily_cache table: a hotel code and check-in date, plus a map from
 * RoomCategory to DailyCacheValue that Hibernate keeps in the single data_map column through a
 * custom user type. Equality and hashing use only the hotel code and check-in pair, not the
 * generated id or the map contents.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.domain;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.LocalDate;

@Entity
@Table(name = "daily_cache")
public class DailyCache {
    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "hotel_code", nullable = false)
    private String hotelCode;

    @Column(name = "check_in", nullable = false)
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentLocalDate")
    private LocalDate checkIn;

    /**
     * All per-category values for this hotel and date share this one column, converted by the
     * named user type with RoomCategory as key class and DailyCacheValue as value class; it starts
     * as an empty HashMap, so it is null only if setValues is given null.
     */
    @Column(name = "data_map")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
                    @Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.RoomCategory"),
                    @Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue") })
    private Map<RoomCategory, DailyCacheValue> values = Maps.newHashMap();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public LocalDate getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(LocalDate checkIn) {
        this.checkIn = checkIn;
    }

    public Map<RoomCategory, DailyCacheValue> getValues() {
        return values;
    }

    public void setValues(Map<RoomCategory, DailyCacheValue> values) {
        this.values = values;
    }

    /**
     * Hashes only checkIn and hotelCode, matching equals, so two instances with the same hotel and
     * date are equal even with different ids or maps; changing either field while the entity is
     * held in a hash set or used as a map key makes it unreachable there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((checkIn == null) ? 0 : checkIn.hashCode());
        result = prime * result + ((hotelCode == null) ? 0 : hotelCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DailyCache other = (DailyCache) obj;
        if (checkIn == null) {
            if (other.checkIn != null)
                return false;
        } else if (!checkIn.equals(other.checkIn))
            return false;
        if (hotelCode == null) {
            if (other.hotelCode != null)
                return false;
        } else if (!hotelCode.equals(other.hotelCode))
            return false;
        return true;
    }
}
