/*
 * Holds one persisted availability snapshot that a cache layer reads and writes through JPA. A row
 * is identified in practice by hotel code, check-in date and length of stay, though no unique
 * constraint on them is declared here. The per-category results are serialized into a single
 * column by a custom Hibernate user type, so the whole map is written and read as one value rather
 * than as child rows.
 */
package com.quasavex.nuke.common.adapter.ari.avail.cache.domain;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.LocalDate;

/**
 * Cached availability of one hotel for one stay (check-in, LOS): per room category the allotment and the daily rates
 * of each occupancy.
 */
@Entity
@Table(name = "availability_cache")
public class AvailabilityCache {
    /**
     * Assigned by the database identity column on insert, so it stays null on a new instance until
     * it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "hotel_code", nullable = false, length = 128)
    private String hotelCode;

    @Column(name = "check_in", nullable = false)
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentLocalDate")
    private LocalDate checkIn;

    @Column(name = "los", nullable = false)
    private int los;

    /**
     * Boxed so a stored row may hold no timestamp, but the setter takes a primitive long, so code
     * can set a value and never clear it back to null.
     */
    @Column(name = "timestamp")
    private Long timestamp;

    /**
     * The user type is told the key and value classes so it can rebuild typed entries when reading
     * the column back. The map starts empty, so a new entity returns an empty map rather than null
     * unless null is passed to the setter.
     */
    @Column(name = "availabilities")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
                    @Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.RoomCategory"),
                    @Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue") })
    private Map<RoomCategory, RoomCategoryValue> availabilities = Maps.newHashMap();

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

    public int getLos() {
        return los;
    }

    public void setLos(int los) {
        this.los = los;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the live map, so entries put into it change what this entity will persist.
     */
    public Map<RoomCategory, RoomCategoryValue> getAvailabilities() {
        return availabilities;
    }

    /**
     * Replaces the reference outright; a null argument makes the getter return null afterwards.
     */
    public void setAvailabilities(Map<RoomCategory, RoomCategoryValue> availabilities) {
        this.availabilities = availabilities;
    }
}
